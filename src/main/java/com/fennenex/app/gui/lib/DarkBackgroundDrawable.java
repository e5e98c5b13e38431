/*
 * Fills the canvas with fine vertical stripes, one pixel each, alternating opaque 0x0f0f0f gray
 * and black. The pixel array is static and shared by every instance. It is rebuilt only when the
 * canvas holds more pixels than the array, and its rows are made by copying the first row down.
 */
package com.fennenex.app.gui.lib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public final class DarkBackgroundDrawable extends Drawable {

    private static int[] pixelBuffer;

    @Override
    public final void draw(final Canvas canvas) {
        if (DarkBackgroundDrawable.pixelBuffer == null || DarkBackgroundDrawable.pixelBuffer.length < canvas.getWidth() * canvas.getHeight()) {
            DarkBackgroundDrawable.pixelBuffer = new int[canvas.getWidth() * canvas.getHeight()];

            for (int i = 0; i < canvas.getWidth();) {
                DarkBackgroundDrawable.pixelBuffer[i++] = 0xff0f0f0f;
                DarkBackgroundDrawable.pixelBuffer[i++] = 0xff000000;
            }

            for (int i = 1; i < canvas.getHeight(); i++) {
                System.arraycopy(DarkBackgroundDrawable.pixelBuffer, 0, DarkBackgroundDrawable.pixelBuffer, canvas.getWidth() * i, canvas.getWidth());
            }
        }

        // The canvas width also serves as the row stride, so the buffer is read as rows of that
        // width.
        canvas.drawBitmap(DarkBackgroundDrawable.pixelBuffer, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight(), false, null);
    }

    @Override
    public final int getOpacity() {
        // -1 is PixelFormat.OPAQUE, which matches the fully opaque pixels drawn.
        return -1;
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
    }
}
