/*
 * Lays out a scrollable table: a fixed-width left column of DetailPanel in one vertical scroll,
 * and a RecordGrid in a vertical scroll nested inside a horizontal scroll. The two vertical
 * scrolls report to this class, which scrolls the other one to the same position, so rows stay
 * aligned. Grid width is the page count from PageHost times tabHeight, and both panels are made at
 * least as tall as the view. Horizontal selection events are passed on to the listener given
 * through setScrollListener, which must be set before such events arrive.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.gui.lib.ObservedHorizontalScrollView;
import com.fennenex.app.gui.lib.ObservedScrollView;
import com.fennenex.app.gui.lib.SelectionListener;
import com.fennenex.app.gui.lib.ValueChangeListener;
import com.fennenex.lib.DisplaySettings;

public final class TimetableLayout extends ViewGroup implements
		ValueChangeListener, SelectionListener {

	private RecordGrid contentView = null;
	private ObservedScrollView contentScroll = null;
	private ObservedScrollView leftScroll = null;
	private DetailPanel leftColumn = null;
	private ObservedHorizontalScrollView horizontalScroll = null;
	private Context context = null;
	private PageHost callback = null;
	private boolean compact = false;
	private SelectionListener listener;

	public TimetableLayout(Context c, PageHost cb, boolean c2) {
		super(c);

		context = c;
		callback = cb;
		compact = c2;

		setBackgroundColor(0xFF808080);

		// Passing this makes onValueChanged hear every vertical scroll of the left column.
		leftScroll = new ObservedScrollView(context, this);
		leftScroll.setVerticalScrollBarEnabled(false);
		leftScroll.setHorizontalFadingEdgeEnabled(false);
		leftScroll.setVerticalFadingEdgeEnabled(false);
		leftScroll.setSmoothScrollingEnabled(true);
		leftScroll.setFocusable(true);
		leftColumn = new DetailPanel(context, compact);
		leftColumn.setFocusable(true);
		leftScroll.addView(leftColumn);

		contentScroll = new ObservedScrollView(context, this);
		contentScroll.setVerticalScrollBarEnabled(false);
		contentScroll.setHorizontalFadingEdgeEnabled(false);
		contentScroll.setVerticalFadingEdgeEnabled(false);
		contentScroll.setSmoothScrollingEnabled(true);
		contentScroll.setFocusable(false);

		horizontalScroll = new ObservedHorizontalScrollView(context, this);
		horizontalScroll.setHorizontalScrollBarEnabled(false);
		horizontalScroll.setHorizontalFadingEdgeEnabled(false);
		horizontalScroll.setVerticalFadingEdgeEnabled(false);
		horizontalScroll.setSmoothScrollingEnabled(true);
		horizontalScroll.setFocusable(false);

		// The grid sits inside contentScroll, which sits inside horizontalScroll, so the grid
		// scrolls both ways while the left column scrolls only vertically.
		contentView = new RecordGrid(context, callback, compact);
		contentScroll.addView(contentView);
		horizontalScroll.addView(contentScroll);

		contentScroll.setAlwaysDrawnWithCacheEnabled(true);
		contentScroll.setDrawingCacheEnabled(true);
		horizontalScroll.setAlwaysDrawnWithCacheEnabled(true);
		horizontalScroll.setDrawingCacheEnabled(true);
		leftScroll.setAlwaysDrawnWithCacheEnabled(true);
		leftScroll.setDrawingCacheEnabled(true);
		contentView.setDrawingCacheEnabled(true);
		leftColumn.setDrawingCacheEnabled(true);

		addView(leftScroll);
		addView(horizontalScroll);
	}

	/**
	 * The left strip is buttonHeight - 1 wide and the horizontal scroll starts at buttonHeight,
	 * one pixel down, leaving a one-pixel gap in the grey background. Panel height is the larger
	 * of rows times spacing and the view height, e.g. 12 rows of 48 give 576 against a 400 view,
	 * so 576.
	 */
	private void layoutChildren(int top, int right, int bottom) {
		int count = callback.getPageCount();
		
		leftScroll.layout(0, 0, ButtonDimens.buttonHeight - 1, bottom - top);
		horizontalScroll.layout(ButtonDimens.buttonHeight, 1, right, bottom - top);
		// Grid width grows with the page count, e.g. 10 pages of tabHeight 60 give 600.
		contentScroll.layout(0, 0, count * ButtonDimens.tabHeight, bottom - top);

		int height = leftColumn.getVisibleCount() * ButtonDimens.defaultSpacing;
		if (height < bottom - top) {
			height = bottom - top;
		}
		leftColumn.layout(0, 0, ButtonDimens.buttonHeight - 1, height);

		contentView.layout(0, 0, count * ButtonDimens.tabHeight, height);
	}

	public final void resetScroll() {
		contentScroll.scrollTo(0, 0);
		horizontalScroll.scrollTo(0, 0);
		leftScroll.scrollTo(0, 0);
	}

	public final void setScrollListener(SelectionListener l) {
		listener = l;
	}

	@Override
	public final void onSelectionChanged(ObservedHorizontalScrollView his, int index) {
		listener.onSelectionChanged(his, index);
	}

	/**
	 * Mirrors a vertical scroll of either pane onto the other; events from any other view are
	 * ignored.
	 */
	@Override
	public final void onValueChanged(ObservedScrollView view, int value) {
		if (view == contentScroll) {
			leftScroll.scrollVerticalTo(value);
		} else if (view == leftScroll) {
			contentScroll.scrollVerticalTo(value);
		}
	}

	/**
	 * Removing and re-adding puts the horizontal scroll last among the children, so it is drawn
	 * above the left column.
	 */
	public final void bringHorizontalToFront() {
		removeView(horizontalScroll);
		addView(horizontalScroll);
	}

	/**
	 * Both panels always refresh, but the children are laid out again only when tips or auto-save
	 * is on in DisplaySettings.
	 */
	public final void refresh() {
		boolean refreshView = DisplaySettings.getInstance().isShowTips()
				|| DisplaySettings.getInstance().isAutoSave() ? true : false;

		contentView.refresh();
		leftColumn.refresh();

		if (refreshView) {
			int b = getBottom();
			int t = getTop();
			int l = getLeft();
			int r = getRight();
			layoutChildren(t, r, b);
		}
	}

	public final ObservedHorizontalScrollView getHorizontalScroll() {
		return horizontalScroll;
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(t, r, b);
	}

	/**
	 * Measures each child with the same sizes layoutChildren gives it, including the panel height
	 * raised to at least the view height.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = callback.getPageCount();
		
		leftScroll.measure(ButtonDimens.buttonHeight - 1, height);
		horizontalScroll.measure(width - ButtonDimens.buttonHeight, height);
		contentScroll.measure(count * ButtonDimens.tabHeight, height);

		int leftHeight = leftColumn.getVisibleCount() * ButtonDimens.defaultSpacing;
		if (leftHeight < height) {
			leftHeight = height;
		}
		leftColumn.measure(ButtonDimens.buttonHeight - 1, leftHeight);
		
		contentView.measure(count * ButtonDimens.tabHeight, leftHeight);		

		setMeasuredDimension(width, height);
	}
}
