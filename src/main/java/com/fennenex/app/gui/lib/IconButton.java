/*
 * Button with a transparent background that draws the shared info bitmap as a centered square, 25
 * dp on a side, or the smaller view side when that is under 25 dp.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Button;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;

public final class IconButton extends Button {

	public static final int iconSizePx = (int) (25f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	private static final Rect sourceRect = new Rect(0, 0, BitmapCache
			.getInfoButton().getWidth(), BitmapCache.getInfoButton()
			.getHeight());

	private static final Rect targetRect = new Rect(0, 0, 0, 0);

	public IconButton(final Context context) {
		super(context);
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		final Bitmap b = BitmapCache.getInfoButton();

		int w = -1;

		// With density 2 (icon 50 px) and a 100 x 20 view, only the height is under 50, so w = 20
		// and the icon is drawn 20 x 20 at left 40, top 0.
		if (getWidth() < iconSizePx) {
			w = getWidth();
		}
		if (getHeight() < iconSizePx) {
			if (getHeight() < w || w == -1) {
				w = getHeight();
			}
		}

		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;

		if (w == -1) {
			left = (getWidth() - iconSizePx) / 2;
			top = (getHeight() - iconSizePx) / 2;
			width = iconSizePx;
			height = iconSizePx;
		} else {
			left = (getWidth() - w) / 2;
			top = (getHeight() - w) / 2;
			width = w;
			height = w;
		}

		targetRect.left = left;
		targetRect.top = top;
		targetRect.right = left + width;
		targetRect.bottom = top + height;

		canvas.drawBitmap(b, sourceRect, targetRect, null);
	}
}
