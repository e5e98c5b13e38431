package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;

/**
 * Class for a button which can be selected
 */
public final class SelectorButton extends Button {

    /**
     * The standard size of the selector button
     */
    public static final int defaultSize = (int) (30 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * The source rectangle for painting the bitmap of the button
     */
    private static final Rect srcRect = new Rect(0, 0, 0, 0);

    /**
     * The destination rectangle for painting the bitmap of the button
     */
    private static final Rect dstRect = new Rect(0, 0, 0, 0);

    /**
     * Paint to paint the text
     */
    private static final Paint paint = new Paint();

    /**
     * The horizontal position of the text
     */
    private float textX;

    /**
     * Segment type
     */
    private int type = -1;

    /**
     * Selected flag
     */
    private boolean selected = false;

    /**
     * Constructor to create an instance
     *
     * @param context The application context
     * @param type    The segment type: 0 for left, 2 for right, any other value for middle
     */
    public SelectorButton(Context context, int type) {
        // The type is kept unchanged for the button's life and only picks the background bitmap.
        super(context);
        this.type = type;
    }

    /**
     * Set or clear the selection state
     *
     * @param isSelected The new selection state
     */
    public final void setSegmentSelected(boolean isSelected) {
        this.selected = isSelected;
        // Invalidating makes onDraw swap to the selected or plain bitmap on the next draw.
        this.invalidate();
    }

    /**
     * Get the current selection state
     *
     * @return True if the button is selected and false if not
     */
    public final boolean isSegmentSelected() {
        return selected;
    }

    /**
     * Overwritten onDraw() method of the super View class
     *
     * @param canvas The canvas which has to paint this instance
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // paint the background
        Bitmap bitmap;
        if (type == 0) {
            // left button
            if (selected) {
                bitmap = BitmapCache.getSegmentedCtrlLeftSelected();
            } else {
                bitmap = BitmapCache.getSegmentedCtrlLeft();
            }
        } else if (type == 2) {
            // right button
            if (selected) {
                bitmap = BitmapCache.getSegmentedCtrlRightSelected();
            } else {
                bitmap = BitmapCache.getSegmentedCtrlRight();
            }
        } else {
            // the middle button
            if (selected) {
                bitmap = BitmapCache.getSegmentedCtrlMiddleSelected();
            } else {
                bitmap = BitmapCache.getSegmentedCtrlMiddle();
            }
        }
        // The shared static rectangles keep their left and top at 0, so the whole bitmap is
        // stretched onto the whole button; they are safe to share only because drawing happens on
        // the UI thread.
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);

        // paint the text into the center
        String s = getText().toString();
        // The static paint is shared by all buttons, so it is reset before each use to drop
        // settings from the previous one.
        paint.reset();
        paint.setAntiAlias(true);
        // The width of "x" is measured at the default text size before the real size is set and
        // serves as a rough baseline offset below the vertical center.
        float a = paint.measureText("x");
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // textX is only set in onSizeChanged, so before the first size change the text is drawn at
        // x 0.
        canvas.drawText(s, textX, (getHeight() / 2 + a), paint);
    }

    /**
     * Overwritten onSizeChanged() method of the super View class
     *
     * @param w    New width
     * @param h    New height
     * @param oldW Old width
     * @param oldH Old height
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // the text is centered horizontally in the button
        this.textX = w * 0.5f;
    }
}
