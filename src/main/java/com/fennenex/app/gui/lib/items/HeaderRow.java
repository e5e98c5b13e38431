/*
 * A section header for the settings list: a white title over a stretched header bitmap. The title
 * fills the whole row in both measure and layout, and onDraw draws the background inset
 * horizontally by paddingSmall on each side.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;

public final class HeaderRow extends ViewGroup {
	/**
	 * Static, so every header shares one typeface instance.
	 */
	private static Typeface typeface = Typeface.create("Helvetica", Typeface.NORMAL);

	/* Reusable stuff */
	private static final Rect srcRect = new Rect(0, 0, 0, 0);
	private static final Rect dstRect = new Rect(0, 0, 0, 0);

	private TextView title;

	public HeaderRow(Context parent) {
		super(parent);

		this.setBackgroundColor(Color.TRANSPARENT);

		this.title = new TextView(parent);
		this.title.setPadding(PaddingDimens.paddingEnd, 0, 0, 0);
		this.title.setTextColor(Color.WHITE);
		this.title.setTextSize(17.0f);
		this.title.setTypeface(typeface);
		this.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		this.addView(this.title);
	}

	public final void setTitle(String title) {
		this.title.setText(title);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Laid out on every pass, not only when bounds change, so the title always matches the row
		// size.
		this.title.layout(0, 0, r - l, b - t);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		this.title.setWidth(width);
		this.title.setHeight(height);
		this.title.measure(width, height);

		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Load bitmap */
		Bitmap image = BitmapCache.getBlackCellHeader();

		/* Calculate bounds */
		int width = this.getWidth() - (PaddingDimens.paddingSmall * 2);
		// With paddingSmall p, the background spans from p to width - p and from 0 to the full row
		// height.
		int xOffset = PaddingDimens.paddingSmall;

		srcRect.right = image.getWidth();
		srcRect.bottom = image.getHeight();
		dstRect.left = xOffset;
		dstRect.right = xOffset + width;
		dstRect.bottom = this.getHeight();

		/* Draw */
		canvas.drawBitmap(image, srcRect, dstRect, null);
	}
}
