/*
 * Horizontal scroll view that reports changes of its x offset to a SelectionListener and ignores
 * gestures with more than one pointer. scrollProgrammatically raises a flag before scrolling so
 * that onScrollChanged skips the callback, while scrollHorizontalTo scrolls without the flag.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservedHorizontalScrollView extends HorizontalScrollView {

  protected SelectionListener scrollListener;

  protected boolean programmaticScroll = false;

  public ObservedHorizontalScrollView(final Context context,
      final SelectionListener scrollListener) {
    super(context);
    this.scrollListener = scrollListener;
  }

  public final void scrollHorizontalTo(final int x) {
    scrollTo(x, 0);
  }

  public final void scrollProgrammatically(final int x) {
    // Set before scrollTo because the scroll calls onScrollChanged at once, and that call must see
    // the flag to skip the listener.
    programmaticScroll = true;
    scrollTo(x, 0);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    // Multi-touch events are neither intercepted nor consumed here.
    if (ev.getPointerCount() > 1) {
      return false;
    } else {
      final int pointerIndex = ev.findPointerIndex(0);
      // no pointer with id 0: intercept the event
      if (pointerIndex < 0) {
        return true;
      } else {
        return super.onInterceptTouchEvent(ev);
      }
    }
  }

  @Override
  protected void onScrollChanged(final int l, final int t, final int oldl,
      final int oldt) {
    // if current x scroll position has changed and the scroll event was not
    // triggered programmatically
    if (oldl != l && programmaticScroll == false) {
      scrollListener.onSelectionChanged(this, l);
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    if (ev.getPointerCount() > 1) {
      return false;
    } else {
      return super.onTouchEvent(ev);
    }
  }

  @Override
  public void scrollTo(final int x, final int y) {
    super.scrollTo(x, y);
  }
}
