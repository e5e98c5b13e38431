/*
 * Paints the owning NavigationButton's background as left, middle and right bitmap slices filling
 * the canvas clip bounds, picking pressed or normal bitmaps from the owner's pressedState. It
 * writes into the static draw rects on NavigationButton, which all buttons share.
 */
package com.fennenex.app.gui.lib.navbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class NavigationButtonDrawable extends Drawable {
    final NavigationButton owner;

    NavigationButtonDrawable(final NavigationButton host) {
        super();
        this.owner = host;
    }

    @Override
    public final void draw(final Canvas paper) {
        // Caps are padding pixels wide and the middle stretches. For example, with a clip of 0 to
        // 100 and a padding of 10, the slices are 0–10, 10–90 and 90–100.
        Rect rect = paper.getClipBounds();
        NavigationButton.leftDrawBounds.left = rect.left;
        NavigationButton.leftDrawBounds.top = rect.top;
        NavigationButton.leftDrawBounds.right = rect.left + NavigationButton.padding;
        NavigationButton.leftDrawBounds.bottom = rect.bottom;
        NavigationButton.middleDrawBounds.left = NavigationButton.leftDrawBounds.right;
        NavigationButton.middleDrawBounds.top = rect.top;
        NavigationButton.middleDrawBounds.right = rect.right - NavigationButton.padding;
        NavigationButton.middleDrawBounds.bottom = rect.bottom;
        NavigationButton.rightDrawBounds.left = NavigationButton.middleDrawBounds.right;
        NavigationButton.rightDrawBounds.top = rect.top;
        NavigationButton.rightDrawBounds.right = rect.right;
        NavigationButton.rightDrawBounds.bottom = rect.bottom;

        if (this.owner.pressedState) {
            paper.drawBitmap(NavigationButton.leftPressedBitmap, NavigationButton.leftBounds, NavigationButton.leftDrawBounds, null);
            paper.drawBitmap(NavigationButton.middlePressedBitmap, NavigationButton.middleBounds, NavigationButton.middleDrawBounds, null);
            paper.drawBitmap(NavigationButton.rightPressedBitmap, NavigationButton.rightBounds, NavigationButton.rightDrawBounds, null);
        } else {
            paper.drawBitmap(NavigationButton.leftNormalBitmap, NavigationButton.leftBounds, NavigationButton.leftDrawBounds, null);
            paper.drawBitmap(NavigationButton.middleBitmap, NavigationButton.middleBounds, NavigationButton.middleDrawBounds, null);
            paper.drawBitmap(NavigationButton.rightNormalBitmap, NavigationButton.rightBounds, NavigationButton.rightDrawBounds, null);
        }
    }

    /**
     * 0 is PixelFormat.UNKNOWN. setAlpha and setColorFilter ignore their arguments.
     */
    @Override
    public final int getOpacity() {
        return 0;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }
}
