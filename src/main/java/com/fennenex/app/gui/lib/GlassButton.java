/*
 * A Button painted as a three-slice glass image: fixed-width end caps and a stretched middle, with
 * a separate set of bitmaps for the pressed look. The touch listener keeps the pressed field in
 * step with the finger, and GlassButtonDrawable reads that field on each draw. Bitmaps and
 * destination rectangles are static, so every instance shares them.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fennenex.lib.ContextHolder;
import com.meldevio.fennenex.app.R;

public final class GlassButton extends Button implements View.OnTouchListener {

    /**
     * Cap width of 8 dp in pixels; at density 2.0 that is 16.
     */
    final static int capWidth = (int) (8.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    final static Bitmap leftBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_left);
    final static Bitmap rightBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_right);
    final static Bitmap leftSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_left_selected);
    final static Bitmap rightSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_right_selected);
    static Bitmap middleBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_middle);
    static Bitmap middleSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.blue_glass_button_middle_selected);
    /**
     * Source rectangles are sized from the pressed bitmaps but also used for the normal ones, so
     * each normal/pressed pair is expected to share dimensions.
     */
    static Rect leftSrcRect = new Rect(0, 0, GlassButton.leftSelectedBitmap.getWidth(), GlassButton.leftSelectedBitmap.getHeight());
    static Rect middleSrcRect = new Rect(0, 0, GlassButton.middleSelectedBitmap.getWidth(), GlassButton.middleSelectedBitmap.getHeight());
    static Rect rightSrcRect = new Rect(0, 0, GlassButton.rightSelectedBitmap.getWidth(), GlassButton.rightSelectedBitmap.getHeight());
    /**
     * Scratch rectangles rewritten by every draw of any instance, so drawing must stay on one
     * thread.
     */
    static Rect leftDstRect = new Rect(0, 0, 0, 0);
    static Rect middleDstRect = new Rect(0, 0, 0, 0);
    static Rect rightDstRect = new Rect(0, 0, 0, 0);
    boolean pressed = false;

    public GlassButton(final Context context) {
        super(context);
        setBackgroundDrawable(new GlassButtonDrawable(this));
        setOnTouchListener(this);
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging outside the view's bounds drops the pressed look, and coming back inside
            // restores it.
            if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
                if (this.pressed) {
                    setPressed(false);
                }
            } else {
                if (!this.pressed) {
                    setPressed(true);
                }
            }
        }

        // Returning false lets Button's own touch handling run as well, so clicks still fire.
        return false;
    }

    @Override
    public final void setPressed(final boolean value) {
        this.pressed = value;
        super.setPressed(value);
        invalidate();
    }
}
