/*
 * A Button that paints its own background through NavButtonDrawable and keeps a pressed flag that
 * the drawable reads. The edge, middle and pressed bitmaps, their source rects and the destination
 * rects are static. They are decoded once, when the class loads, from the context that
 * ContextHolder returns, and every instance shares them. Each instance keeps its own content
 * bitmaps and content rects.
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

public final class NavButton extends Button implements View.OnTouchListener {
    /**
     * Five density-independent pixels, truncated: density 1.5 gives 7 and density 2 gives 10.
     */
    static final int edgePx = (int) (5 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    static Bitmap leftBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_left);
    static Bitmap rightBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_right);
    static Bitmap leftPressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_left_pressed);
    static Bitmap rightPressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_right_pressed);
    static Bitmap middleBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_middle);
    static Bitmap middlePressedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.gray_round_rect_navigation_button_middle_pressed);

    /**
     * Sized from the pressed bitmaps, but the unpressed bitmaps are drawn through these same
     * rects.
     */
    static Rect leftSrcRect = new Rect(0, 0, leftPressedBitmap.getWidth(), leftPressedBitmap.getHeight());
    static Rect middleSrcRect = new Rect(0, 0, middlePressedBitmap.getWidth(), middlePressedBitmap.getHeight());
    static Rect rightSrcRect = new Rect(0, 0, rightPressedBitmap.getWidth(), rightPressedBitmap.getHeight());

    static Rect leftDstRect = new Rect(0, 0, 0, 0);
    static Rect middleDstRect = new Rect(0, 0, 0, 0);
    static Rect rightDstRect = new Rect(0, 0, 0, 0);

    Rect contentSrcRect = new Rect(0, 0, 0, 0);
    Rect contentDstRect = new Rect(0, 0, 0, 0);

    Bitmap contentBitmap = null;
    Bitmap pressedContentBitmap = null;

    boolean pressed = false;

    public NavButton(Context context) {
        super(context);
        setBackgroundDrawable(new NavButtonDrawable(this));
        setOnTouchListener(this);
    }

    /**
     * A null bitmap leaves contentSrcRect at the previous image's size.
     */
    public final void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;

        if (contentBitmap != null) {
            contentSrcRect.right = contentBitmap.getWidth();
            contentSrcRect.bottom = contentBitmap.getHeight();
        }
    }

    /**
     * contentSrcRect is not updated here, so the pressed image is drawn through the rect taken
     * from the normal content bitmap.
     */
    public final void setPressedContentBitmap(Bitmap contentBitmap) {
        pressedContentBitmap = contentBitmap;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN presses the button. On ACTION_MOVE, a point outside 0..width by 0..height
        // (for example x=120 on a 100 px wide button) releases it, and a point back inside presses
        // it again.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setPressed(true);
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
            if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
                if (pressed)
                    setPressed(false);
            }
            else {
                if (pressed == false)
                    setPressed(true);
            }

        // Returning false lets every event, these included, reach the Button's own touch handling,
        // so clicks still fire.
        return false;
    }

    @Override
    public final void setPressed(boolean isPressed) {
        // The flag is set before super.setPressed so the drawable sees it, and invalidate redraws
        // because the drawable draws from this flag rather than from view state.
        pressed = isPressed;
        super.setPressed(isPressed);
        invalidate();
    }
}
