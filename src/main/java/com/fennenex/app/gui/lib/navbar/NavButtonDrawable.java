/*
 * Paints a NavButton's background and content image from the owner's fields and the NavButton
 * statics. The clip bounds are cut into a left slice edgePx wide, a middle that stretches, and a
 * right slice edgePx wide. The pressed flag picks which of the two bitmap sets fills them. A
 * content image is then centred on the button, taking the pressed image first while pressed and
 * the normal image otherwise.
 */
package com.fennenex.app.gui.lib.navbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class NavButtonDrawable extends Drawable {
	final NavButton owner;

	NavButtonDrawable(NavButton button) {
		owner = button;
	}

	@Override
	public final void draw(Canvas canvas) {
		// Slices follow the canvas clip rather than getBounds: with a clip 0..100 wide and edgePx
		// 10, the slices span 0..10, 10..90 and 90..100.
		Rect clipBounds = canvas.getClipBounds();

		NavButton.leftDstRect.left = clipBounds.left;
		NavButton.leftDstRect.top = clipBounds.top;
		NavButton.leftDstRect.right = clipBounds.left + NavButton.edgePx;
		NavButton.leftDstRect.bottom = clipBounds.bottom;

		NavButton.middleDstRect.left = NavButton.leftDstRect.right;
		NavButton.middleDstRect.top = clipBounds.top;
		NavButton.middleDstRect.right = clipBounds.right - NavButton.edgePx;
		NavButton.middleDstRect.bottom = clipBounds.bottom;

		NavButton.rightDstRect.left = NavButton.middleDstRect.right;
		NavButton.rightDstRect.top = clipBounds.top;
		NavButton.rightDstRect.right = clipBounds.right;
		NavButton.rightDstRect.bottom = clipBounds.bottom;

		if (owner.pressed) {
			canvas.drawBitmap(NavButton.leftPressedBitmap, NavButton.leftSrcRect, NavButton.leftDstRect, null);
			canvas.drawBitmap(NavButton.middlePressedBitmap, NavButton.middleSrcRect, NavButton.middleDstRect, null);
			canvas.drawBitmap(NavButton.rightPressedBitmap, NavButton.rightSrcRect, NavButton.rightDstRect, null);

			if (owner.pressedContentBitmap != null) {
				// Centring uses the view size rather than the clip, with integer division: a 100
				// px wide button and a 40 px image give leftPos 30, and an image wider than the
				// button gets a negative offset.
				int leftPos = (owner.getWidth() - owner.pressedContentBitmap.getWidth()) / 2;
				int topPos = (owner.getHeight() - owner.pressedContentBitmap.getHeight()) / 2;
				owner.contentDstRect.left = leftPos;
				owner.contentDstRect.top = topPos;
				owner.contentDstRect.right = leftPos + owner.pressedContentBitmap.getWidth();
				owner.contentDstRect.bottom = topPos + owner.pressedContentBitmap.getHeight();

				canvas.drawBitmap(owner.pressedContentBitmap, owner.contentSrcRect, owner.contentDstRect, null);
			}
			else if (owner.contentBitmap != null) {
				int leftPos = (owner.getWidth() - owner.contentBitmap.getWidth()) / 2;
				int topPos = (owner.getHeight() - owner.contentBitmap.getHeight()) / 2;
				owner.contentDstRect.left = leftPos;
				owner.contentDstRect.top = topPos;
				owner.contentDstRect.right = leftPos + owner.contentBitmap.getWidth();
				owner.contentDstRect.bottom = topPos + owner.contentBitmap.getHeight();

				canvas.drawBitmap(owner.contentBitmap, owner.contentSrcRect, owner.contentDstRect, null);
			}
		}
		else {
			canvas.drawBitmap(NavButton.leftBitmap, NavButton.leftSrcRect, NavButton.leftDstRect, null);
			canvas.drawBitmap(NavButton.middleBitmap, NavButton.middleSrcRect, NavButton.middleDstRect, null);
			canvas.drawBitmap(NavButton.rightBitmap, NavButton.rightSrcRect, NavButton.rightDstRect, null);

			if (owner.contentBitmap != null) {
				int leftPos = (owner.getWidth() - owner.contentBitmap.getWidth()) / 2;
				int topPos = (owner.getHeight() - owner.contentBitmap.getHeight()) / 2;
				owner.contentDstRect.left = leftPos;
				owner.contentDstRect.top = topPos;
				owner.contentDstRect.right = leftPos + owner.contentBitmap.getWidth();
				owner.contentDstRect.bottom = topPos + owner.contentBitmap.getHeight();

				canvas.drawBitmap(owner.contentBitmap, owner.contentSrcRect, owner.contentDstRect, null);
			}
		}
	}

	/**
	 * Opacity is reported as unknown, and setAlpha and setColorFilter do nothing, so alpha and
	 * colour filters set on this drawable have no effect.
	 */
	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
