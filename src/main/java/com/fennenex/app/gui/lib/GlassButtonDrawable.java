/*
 * Draws the owning GlassButton's three slices into the canvas clip bounds, choosing the pressed or
 * normal bitmaps from the owner's pressed field at each draw.
 */
package com.fennenex.app.gui.lib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class GlassButtonDrawable extends Drawable {

    final GlassButton owner;

    GlassButtonDrawable(final GlassButton owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Slices follow the clip bounds, not the drawable's bounds. For a clip 200 wide starting
        // at 0 with a 16 px cap, the left slice spans 0-16, the middle 16-184 and the right
        // 184-200, all at full height.
        final Rect bounds = canvas.getClipBounds();
        GlassButton.leftDstRect.left = bounds.left;
        GlassButton.leftDstRect.top = bounds.top;
        GlassButton.leftDstRect.right = bounds.left + GlassButton.capWidth;
        GlassButton.leftDstRect.bottom = bounds.bottom;
        GlassButton.middleDstRect.left = GlassButton.leftDstRect.right;
        GlassButton.middleDstRect.top = bounds.top;
        GlassButton.middleDstRect.right = bounds.right - GlassButton.capWidth;
        GlassButton.middleDstRect.bottom = bounds.bottom;
        GlassButton.rightDstRect.left = GlassButton.middleDstRect.right;
        GlassButton.rightDstRect.top = bounds.top;
        GlassButton.rightDstRect.right = bounds.right;
        GlassButton.rightDstRect.bottom = bounds.bottom;

        // Both branches use the same source and destination rectangles; only the bitmaps differ.
        if (this.owner.pressed) {
            canvas.drawBitmap(GlassButton.leftSelectedBitmap, GlassButton.leftSrcRect, GlassButton.leftDstRect, null);
            canvas.drawBitmap(GlassButton.middleSelectedBitmap, GlassButton.middleSrcRect, GlassButton.middleDstRect, null);
            canvas.drawBitmap(GlassButton.rightSelectedBitmap, GlassButton.rightSrcRect, GlassButton.rightDstRect, null);
        } else {
            canvas.drawBitmap(GlassButton.leftBitmap, GlassButton.leftSrcRect, GlassButton.leftDstRect, null);
            canvas.drawBitmap(GlassButton.middleBitmap, GlassButton.middleSrcRect, GlassButton.middleDstRect, null);
            canvas.drawBitmap(GlassButton.rightBitmap, GlassButton.rightSrcRect, GlassButton.rightDstRect, null);
        }
    }

    @Override
    public final int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {

    }
}
