/*
 * A selectable nav button that tracks its pressed look during a touch: it is pressed on touch
 * down, released when a move leaves its bounds and pressed again when the move returns inside.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.gui.lib.navbar.SelectableNavButton;

public final class ToggleButton extends SelectableNavButton {
    /**
     * Mirrors the last value passed to setPressed, so onTouch changes state only when the touch
     * crosses the edge.
     */
    private boolean pressed2;

    public ToggleButton(Context context) {
        super(context);
        pressed2 = false;
        setOnTouchListener(this);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; returning false lets the view's own touch
        // handling run as well.
        if (motionEvent.getAction() == 0) {
            setPressed(true);
        } else if (motionEvent.getAction() == 2) {
            if (motionEvent.getX() < 0.0F || motionEvent.getY() < 0.0F
                    || motionEvent.getX() > (float) getWidth()
                    || motionEvent.getY() > (float) getHeight()) {
                if (pressed2) {
                    setPressed(false);
                }
            } else if (!pressed2) {
                setPressed(true);
            }
        }
        return false;
    }

    @Override
    public final void setPressed(boolean pressed) {
        // Redraws after each change so the pressed image shows at once.
        pressed2 = pressed;
        super.setPressed(pressed);
        invalidate();
    }
}
