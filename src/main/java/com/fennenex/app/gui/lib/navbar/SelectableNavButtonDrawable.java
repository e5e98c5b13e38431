/*
 * Paints a SelectableNavButton from its fields and the class statics. The clip bounds are split
 * into fixed edgePx edges and a stretched middle. Pressed wins over selected: while pressed, the
 * pressed bitmaps are drawn with the pressed image, or else the normal one. Otherwise the normal
 * background gets the selected image when selected, or the content image when not. Selection
 * changes only the centred image, never the background.
 */
package com.fennenex.app.gui.lib.navbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class SelectableNavButtonDrawable extends Drawable {
	final SelectableNavButton button;

	SelectableNavButtonDrawable(SelectableNavButton button) {
		this.button = button;
	}

	@Override
	public final void draw(Canvas canvas) {
		// With a clip 0..60 wide and edgePx 7, the slices are 0..7, 7..53 and 53..60.
		Rect clipBounds = canvas.getClipBounds();

		SelectableNavButton.leftDstRect.left = clipBounds.left;
		SelectableNavButton.leftDstRect.top = clipBounds.top;
		SelectableNavButton.leftDstRect.right = clipBounds.left
						+ SelectableNavButton.edgePx;
		SelectableNavButton.leftDstRect.bottom = clipBounds.bottom;

		SelectableNavButton.middleDstRect.left = SelectableNavButton.leftDstRect.right;
		SelectableNavButton.middleDstRect.top = clipBounds.top;
		SelectableNavButton.middleDstRect.right = clipBounds.right
						- SelectableNavButton.edgePx;
		SelectableNavButton.middleDstRect.bottom = clipBounds.bottom;

		SelectableNavButton.rightDstRect.left = SelectableNavButton.middleDstRect.right;
		SelectableNavButton.rightDstRect.top = clipBounds.top;
		SelectableNavButton.rightDstRect.right = clipBounds.right;
		SelectableNavButton.rightDstRect.bottom = clipBounds.bottom;

		// Pressed is tested first, so a selected button being touched shows the pressed look.
		if (button.pressed) {
			canvas.drawBitmap(SelectableNavButton.leftPressedBitmap,
							SelectableNavButton.leftSrcRect,
							SelectableNavButton.leftDstRect, null);
			canvas.drawBitmap(SelectableNavButton.middlePressedBitmap,
							SelectableNavButton.middleSrcRect,
							SelectableNavButton.middleDstRect, null);
			canvas.drawBitmap(SelectableNavButton.rightPressedBitmap,
							SelectableNavButton.rightSrcRect,
							SelectableNavButton.rightDstRect, null);

			if (button.pressedContentBitmap != null) {
				// Integer division centres the image on the view size: a width of 45 and a 20 px
				// image give (45-20)/2 = 12, leaving 13 on the right.
				int leftPos = (button.getWidth() - button.pressedContentBitmap
						.getWidth()) / 2;
				int topPos = (button.getHeight() - button.pressedContentBitmap
						.getHeight()) / 2;
				button.contentDstRect.left = leftPos;
				button.contentDstRect.top = topPos;
				button.contentDstRect.right = leftPos
						+ button.pressedContentBitmap.getWidth();
				button.contentDstRect.bottom = topPos
						+ button.pressedContentBitmap.getHeight();

				canvas.drawBitmap(button.pressedContentBitmap,
						button.contentSrcRect, button.contentDstRect, null);
			} else if (button.contentBitmap != null) {
				int leftPos = (button.getWidth() - button.contentBitmap
						.getWidth()) / 2;
				int topPos = (button.getHeight() - button.contentBitmap
						.getHeight()) / 2;
				button.contentDstRect.left = leftPos;
				button.contentDstRect.top = topPos;
				button.contentDstRect.right = leftPos
						+ button.contentBitmap.getWidth();
				button.contentDstRect.bottom = topPos
						+ button.contentBitmap.getHeight();

				canvas.drawBitmap(button.contentBitmap,
						button.contentSrcRect, button.contentDstRect, null);
			}
		} else {
			// The background is the same whether or not the button is selected.
			canvas.drawBitmap(SelectableNavButton.leftBitmap,
							SelectableNavButton.leftSrcRect,
							SelectableNavButton.leftDstRect, null);
			canvas.drawBitmap(SelectableNavButton.middleBitmap,
							SelectableNavButton.middleSrcRect,
							SelectableNavButton.middleDstRect, null);
			canvas.drawBitmap(SelectableNavButton.rightBitmap,
							SelectableNavButton.rightSrcRect,
							SelectableNavButton.rightDstRect, null);

			if (button.selected) {
				// There is no fallback here: a selected button with no selected image draws only
				// its background.
				if (button.selectedContentBitmap != null) {
					int leftPos = (button.getWidth() - button.selectedContentBitmap
							.getWidth()) / 2;
					int topPos = (button.getHeight() - button.selectedContentBitmap
							.getHeight()) / 2;
					button.contentDstRect.left = leftPos;
					button.contentDstRect.top = topPos;
					button.contentDstRect.right = leftPos
							+ button.selectedContentBitmap.getWidth();
					button.contentDstRect.bottom = topPos
							+ button.selectedContentBitmap.getHeight();

					// As with the pressed image, the source rect is the one sized from the normal
					// content bitmap.
					canvas.drawBitmap(button.selectedContentBitmap,
							button.contentSrcRect, button.contentDstRect, null);
				}
			} else if (button.contentBitmap != null) {
				int leftPos = (button.getWidth() - button.contentBitmap
						.getWidth()) / 2;
				int topPos = (button.getHeight() - button.contentBitmap
						.getHeight()) / 2;
				button.contentDstRect.left = leftPos;
				button.contentDstRect.top = topPos;
				button.contentDstRect.right = leftPos
						+ button.contentBitmap.getWidth();
				button.contentDstRect.bottom = topPos
						+ button.contentBitmap.getHeight();

				canvas.drawBitmap(button.contentBitmap,
						button.contentSrcRect, button.contentDstRect, null);
			}
		}
	}

	/**
	 * Opacity is reported as unknown, and setAlpha and setColorFilter do nothing, so alpha and
	 * colour filters set on this drawable are ignored.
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
