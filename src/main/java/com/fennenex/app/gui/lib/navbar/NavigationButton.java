/*
 * Builds a button that draws a three-slice background: a fixed-width left cap, a stretched middle
 * and a fixed-width right cap, via NavigationButtonDrawable. The button keeps its own pressedState
 * flag, which the drawable reads to choose pressed or normal bitmaps. Its touch listener keeps
 * that flag in step as the finger moves in and out of the button. All bitmaps and rects are
 * static, decoded or created once at class load and shared by every instance.
 */
package com.fennenex.app.gui.lib.navbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fennenex.lib.ContextHolder;
import com.meldevio.fennenex.app.R;

public final class NavigationButton extends Button implements View.OnTouchListener {
    /**
     * This is the cap width, 5 dp in pixels; for example, a density of 2.0 gives 10.
     */
    static final int padding = (int) (5 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    public NavigationButton(final Context context) {
        super(context);
        this.setBackgroundDrawable(new NavigationButtonDrawable(this));
        this.setOnTouchListener(this);
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Only DOWN and MOVE are handled here. The other actions pass through unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move outside 0..width by 0..height clears the pressed look, and moving back inside
            // restores it. setPressed is called only when the state actually changes.
            if (event.getX() < 0 || event.getY() < 0 || event.getX() > this.getWidth() || event.getY() > this.getHeight()) {
                if (this.pressedState) {
                    this.setPressed(false);
                }
            } else if (!this.pressedState) {
                this.setPressed(true);
            }
        }

        // Returning false lets Button's own touch handling run as well, so clicks and the release
        // of the press on up still happen.
        return false;
    }

    /**
     * The flag is stored before super and then invalidate is called, because the drawable redraws
     * from pressedState rather than from drawable state.
     */
    @Override
    public final void setPressed(final boolean v) {
        this.pressedState = v;
        super.setPressed(v);
        this.invalidate();
    }

    boolean pressedState = false;
    static Bitmap leftNormalBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_left);
    static Bitmap rightNormalBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_right);
    static Bitmap leftPressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_left_pressed);
    static Bitmap rightPressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_right_pressed);
    static Bitmap middleBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_middle);
    static Bitmap middlePressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.blue_round_rect_navigation_button_middle_pressed);

    /**
     * The source rects are sized from the pressed bitmaps but are also used for the normal ones,
     * so each normal slice has to match its pressed slice in size.
     */
    static Rect leftBounds = new Rect(0, 0, leftPressedBitmap.getWidth(), leftPressedBitmap.getHeight());
    static Rect middleBounds = new Rect(0, 0, middlePressedBitmap.getWidth(), middlePressedBitmap.getHeight());
    static Rect rightBounds = new Rect(0, 0, rightPressedBitmap.getWidth(), rightPressedBitmap.getHeight());
    static Rect leftDrawBounds = new Rect(0, 0, 0, 0);
    static Rect middleDrawBounds = new Rect(0, 0, 0, 0);
    static Rect rightDrawBounds = new Rect(0, 0, 0, 0);

}
