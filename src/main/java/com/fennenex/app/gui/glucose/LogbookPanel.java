package com.fennenex.app.gui.glucose;

import android.view.View;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.gui.lib.ObservedHorizontalScrollView;
import com.fennenex.app.gui.lib.ObservedScrollView;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.SelectionListener;
import com.fennenex.app.gui.lib.ValueChangeListener;
import com.fennenex.app.gui.tab.LogbookActivity;
import com.fennenex.lib.DisplaySettings;

/**
 * Scroll container for the logbook page.
 *
 * Layout structure:
 * <pre>
 * PickerLayout (this)
 * +-- horizontalScroll (right of the left column, wraps topScroll)
 * |   +-- topScroll (vertical)
 * |       +-- DayStrip (pageRow - one column per page)
 * +-- bottomScroll (vertical, left column)
 *     +-- GlucoseView (bottomContent)
 * </pre>
 *
 * Keeps the vertical scroll positions of the left column and the page grid
 * in sync.
 */
public final class LogbookPanel extends PickerLayout implements ValueChangeListener, SelectionListener {

  private ObservedHorizontalScrollView horizontalScroll;
  private ObservedScrollView topScroll;
  private DayStrip pageRow;
  private ObservedScrollView bottomScroll;
  private GlucoseView bottomContent;
  private PageHost pageHost;
  private SelectionListener listener;
  private LogbookActivity activity;

  /**
   * Constructor.
   *
   * @param activity Parent activity
   * @param pageHost Provides the pages
   */
  public LogbookPanel(LogbookActivity activity, PageHost pageHost) {
    super(activity);
    setBackgroundColor(0xFF808080);
    this.activity = activity;
    this.pageHost = pageHost;

    // Left column: vertical container with the GlucoseView
    bottomScroll = new ObservedScrollView(this.activity, this);
    bottomScroll.setVerticalScrollBarEnabled(false);
    bottomScroll.setHorizontalFadingEdgeEnabled(false);
    bottomScroll.setVerticalFadingEdgeEnabled(false);
    bottomScroll.setSmoothScrollingEnabled(true);
    bottomScroll.setFocusable(false);

    bottomContent = new GlucoseView(activity);
    bottomContent.setFadingEdgeLength(0);
    bottomContent.setVerticalFadingEdgeEnabled(false);
    bottomContent.setHorizontalFadingEdgeEnabled(false);
    bottomContent.setId(1);
    bottomContent.setFocusable(true);
    bottomScroll.addView(bottomContent);
    bottomScroll.setFocusable(false);

    // Vertical container for the page grid
    topScroll = new ObservedScrollView(this.activity, this);
    topScroll.setVerticalScrollBarEnabled(false);
    topScroll.setHorizontalFadingEdgeEnabled(false);
    topScroll.setVerticalFadingEdgeEnabled(false);
    topScroll.setSmoothScrollingEnabled(true);
    topScroll.setFocusable(false);

    // Horizontal container wrapping topScroll
    horizontalScroll = new ObservedHorizontalScrollView(activity, this);
    horizontalScroll.setBackgroundColor(0xFF707070);
    horizontalScroll.setHorizontalFadingEdgeEnabled(false);
    horizontalScroll.setVerticalFadingEdgeEnabled(false);
    horizontalScroll.setHorizontalScrollBarEnabled(false);
    horizontalScroll.setSmoothScrollingEnabled(true);
    horizontalScroll.setFocusable(false);

    // Page grid
    pageRow = new DayStrip(activity, this.pageHost);
    topScroll.addView(pageRow);
    horizontalScroll.addView(topScroll);

    topScroll.setAlwaysDrawnWithCacheEnabled(true);
    topScroll.setDrawingCacheEnabled(true);
    horizontalScroll.setAlwaysDrawnWithCacheEnabled(true);
    horizontalScroll.setDrawingCacheEnabled(true);
    bottomScroll.setAlwaysDrawnWithCacheEnabled(true);
    bottomScroll.setDrawingCacheEnabled(true);
    pageRow.setDrawingCacheEnabled(true);
    bottomContent.setDrawingCacheEnabled(true);

    // Children are drawn in insertion order, so the left column draws after the page strip.
    addView(horizontalScroll);
    addView(bottomScroll);
  }

  /**
   * Positions the two regions of the panel. The horizontal scroll is offset
   * by the width of the left column from the left edge.
   */
  private void layoutChildren(int left, int top, int right, int bottom) {
    int pageCount = pageHost.getPageCount();
    // The horizontal scroll starts right of the left column, at buttonHeight, and takes the rest
    // of the width.
    horizontalScroll.layout(ButtonDimens.buttonHeight, 0, right - left, bottom - top);
    // Full content height is the header plus six rows. For example, with header 40 and row 50 it
    // is 340. visibleHeight caps this at the panel height, so with a 300 px panel it is 300.
    int contentHeight = ButtonDimens.iconSize + ButtonDimens.rowHeight * 6;
    int visibleHeight = bottom - top < contentHeight ? bottom - top : contentHeight;
    // Starting at y 1 and ending one pixel short of buttonHeight leaves a one-pixel strip where
    // the panel's gray background shows.
    bottomScroll.layout(0, 1, ButtonDimens.buttonHeight - 1, visibleHeight);
    // The grid is tabHeight wide per page. For example, 5 pages of 120 px give 600 px to
    // scroll horizontally.
    topScroll.layout(0, 0, ButtonDimens.tabHeight * pageCount, visibleHeight - 1);
    // The content is stretched to at least the panel height minus 1, so the grid and the left
    // column fill the visible area when six rows are shorter than the panel.
    if (contentHeight < bottom - top - 1) {
      contentHeight = bottom - top - 1;
    }
    bottomContent.layout(0, 0, ButtonDimens.buttonHeight - 1, contentHeight);
    pageRow.layout(0, 0, pageCount * ButtonDimens.tabHeight, contentHeight);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    layoutChildren(left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    int width = View.MeasureSpec.getSize(widthSpec);
    int height = View.MeasureSpec.getSize(heightSpec);
    int pageCount = pageHost.getPageCount();
    horizontalScroll.measure(width - ButtonDimens.buttonHeight, height);
    bottomScroll.measure(ButtonDimens.buttonHeight - 1, height - 1);
    topScroll.measure(ButtonDimens.tabHeight * pageCount, height - 1);
    // This matches the content height in layoutChildren: six rows plus the header, but at least
    // height minus 1.
    int contentHeight = ButtonDimens.rowHeight * 6 + ButtonDimens.iconSize;
    if (contentHeight < height - 1) {
      contentHeight = height - 1;
    }
    bottomContent.measure(ButtonDimens.buttonHeight - 1, contentHeight);
    pageRow.measure(pageCount * ButtonDimens.tabHeight, contentHeight);
    setMeasuredDimension(width, height);
  }

  @Override
  public void release() {
    // Nothing to release.
  }

  /** Returns the horizontal scroll container (wraps the page grid). */
  public ObservedHorizontalScrollView getHorizontalScroll() {
    return horizontalScroll;
  }

  /** Registers the listener that receives selection changes of the horizontal scroll. */
  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSelectionChanged(ObservedHorizontalScrollView scrollView, int position) {
    // setListener must have been called before the horizontal scroll reports a selection, because
    // the call is made on the stored listener without a check.
    listener.onSelectionChanged(scrollView, position);
  }

  @Override
  public void refresh() {
    // The children are laid out again here only when the dark theme is active.
    boolean darkTheme = DisplaySettings.getInstance().isDarkTheme();
    pageRow.refresh();
    bottomContent.refresh();
    if (darkTheme) {
      int bottom = getBottom();
      int top = getTop();
      int left = getLeft();
      int right = getRight();
      layoutChildren(left, top, right, bottom);
    }
  }

  /** Raises the horizontal scroll strip to the front of the Z-order. */
  public void reloadContent() {
    // Re-adding the view puts it last in the child list, so it draws above the left column.
    removeView(horizontalScroll);
    addView(horizontalScroll);
  }

  /**
   * This returns all three containers to their origin, both horizontally and vertically.
   */
  public void resetScroll() {
    horizontalScroll.scrollTo(0, 0);
    topScroll.scrollTo(0, 0);
    bottomScroll.scrollTo(0, 0);
  }

  /** Synchronizes vertical scrolling between the page grid and the left column. */
  @Override
  public void onValueChanged(ObservedScrollView scrollView, int position) {
    // Whichever vertical container moved, the other is set to the same offset, keeping rows
    // aligned with their headers.
    if (scrollView == topScroll) {
      bottomScroll.scrollVerticalTo(position);
    } else if (scrollView == bottomScroll) {
      topScroll.scrollVerticalTo(position);
    }
  }
}
