package com.fennenex.app.gui.chart;

import android.content.Context;
import android.view.MotionEvent;

import com.fennenex.app.gui.lib.ObservedHorizontalScrollView;
import com.fennenex.app.gui.lib.SelectionListener;

/**
 * horizontal scroll view that leaves touches to its graph while it selects
 *
 */
public final class ScrollGuardView extends ObservedHorizontalScrollView {

    /**
     * @param activity
     *            activity context
     * @param selectionListener
     *            listener that is told about scrolling
     */
    public ScrollGuardView(final Context activity,
            final SelectionListener selectionListener) {
        super(activity, selectionListener);
    }

    /**
     * no interception while the graph selects
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The first child is cast without a check, so it must be a GraphView.
        if (((GraphView) getChildAt(0)).isSelecting()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * report horizontal scrolling
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl,
            final int oldt) {
        int xPosition = l;
        // Only horizontal changes are reported; the listener receives the new x offset.
        if (oldl != xPosition) {
            scrollListener.onSelectionChanged(this, xPosition);
        }
    }

    /**
     * pass the touch events to the graph while it selects
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (getChildAt(0) instanceof GraphView) {
            if (((GraphView) getChildAt(0)).isSelecting()) {
                // While the graph selects, it gets the events and this view does not scroll.
                getChildAt(0).onTouchEvent(event);
                return false;
            }
        }

        // not multitouch events
        if (event.getPointerCount() > 1) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
