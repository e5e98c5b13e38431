package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.meldevio.fennenex.app.R;

/**
 * navigation bar with a paging indicator
 *
 */
public final class NavigationBarView extends ViewGroup {

    /**
     * height of the navigation bar
     */
    public static final int NAV_BAR_HEIGHT = (int) (44.0F * ContextHolder
            .getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * default height of the navigation bar
     */
    public static final int DEFAULT_BAR_HEIGHT = NAV_BAR_HEIGHT;

    /**
     * navigation bar bitmap
     */
    private static final Bitmap navigationBarBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_bar);

    /**
     * navigation bar bitmap source rectangle
     */
    private static final Rect bitmapSourceRect = new Rect(0, 0,
            navigationBarBitmap.getWidth(), navigationBarBitmap.getHeight());

    /**
     * navigation bar bitmap destination rectangle
     */
    private static final Rect bitmapDestRect = new Rect(0, 0, 0, 0);

    /**
     * paging indicator bitmap source rectangle
     */
    private static final Rect indicatorSourceRect = new Rect(0, 0,
            BitmapCache.getPagingBitmap(0).getWidth(),
            BitmapCache.getPagingBitmap(0).getHeight());

    /**
     * paging indicator bitmap destination rectangle
     */
    private static final Rect indicatorDestRect = new Rect(0, 0, 0,
            BitmapCache.getPagingBitmap(0).getHeight());

    /**
     * currently selected page
     */
    private int selectedIndex = 0;

    /**
     * x position of the paging indicator
     */
    private int indicatorX = 0;

    /**
     * @param context
     *            activity context
     */
    public NavigationBarView(final Context context) {
        super(context);

        // A background is set so that onDraw is called for this ViewGroup.
        setBackgroundColor(Color.WHITE); // white background
    }

    /**
     * Select the paging indicator corresponding to the next page.
     *
     */
    public void showNextPage() {
        // There is no bounds check here; StatisticController keeps the index in the range 0 to 5.
        selectedIndex++;

        invalidate();
    }

    /**
     * Select the paging indicator corresponding to the previous page.
     *
     */
    public void showPreviousPage() {
        selectedIndex--;

        invalidate();
    }

    /**
     * draw the view
     */
    @Override
    public void onDraw(final Canvas canvas) {
        if (canvas == null) {
            return;
        }

        super.onDraw(canvas);

        // navigation bar background
        bitmapDestRect.right = getWidth();
        bitmapDestRect.bottom = getHeight();

        // The background bitmap is stretched to the full size of the bar.
        canvas.drawBitmap(navigationBarBitmap, bitmapSourceRect, bitmapDestRect,
                null);

        // page indicator
        indicatorDestRect.left = indicatorX;
        indicatorDestRect.right = indicatorX
                + BitmapCache.getPagingBitmap(0).getWidth();

        // Paging bitmap 0 is assumed to have the same size as the others, since its width and
        // height are used for every index.
        canvas.drawBitmap(BitmapCache.getPagingBitmap(selectedIndex),
                indicatorSourceRect, indicatorDestRect, null);
    }

    /**
     * Layout the view
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        // Centres the indicator horizontally in the bar.
        indicatorX = (r - l - BitmapCache.getPagingBitmap(0).getWidth()) / 2;
    }

    /**
     * Measure the view
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
