package com.fennenex.app.gui.lib.items;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * List selector that draws nothing: the rows draw their own pressed state in setPressed.
 */
public final class SelectorDrawable extends Drawable {

    /**
     * Draws nothing, so the list paints no highlight over a row that shows its own pressed state.
     */
    @Override
    public final void draw(final Canvas canvas) {
    }

    @Override
    public final int getOpacity() {
        // Reports that it covers nothing beneath it.
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Alpha and colour filter are ignored, as nothing is drawn.
     */
    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
    }
}
