/*
 * Draws a list row with a two-line text label on the left and a disclosure arrow at its right end,
 * over a cell background bitmap chosen from the inherited iconType. onMeasure and onLayout both
 * narrow the label by the arrow's width plus paddingEnd, so the text stops short of the arrow.
 * onDraw paints the background first and then the arrow, and setPressed switches the label between
 * white and the configured font colour.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.SettingsStore;

/**
 * A simple row view that contains 1 text label and a disclosure arrow.
 */
public final class TextWithBadgeRow extends BaseItemView {
	
	private TextView textView;
	private Context context;

	/**
	 * These rectangles are static and shared by every row; onDraw sets each field it uses before
	 * drawing, so no row's values carry over to another.
	 */
	private final static Rect textRect = new Rect();
	private final static Rect textDstRect = new Rect();
	/**
	 * Sized once, when the class is initialised, to the whole arrow bitmap; the destination gets
	 * the same size, so the arrow is drawn unscaled.
	 */
	private final static Rect badgeSrcRect = new Rect(0, 0, BitmapCache.getDisclosureArrow().getWidth(), BitmapCache.getDisclosureArrow().getHeight());
	private final static Rect badgeDstRect = new Rect();

	/**
	 * Create a new view and initialize the text label inside the view.
	 */
	public TextWithBadgeRow(Context context) {
		super(context);
		this.context = context;

		setBackgroundColor(Color.TRANSPARENT);

		textView = new TextView(context);
		textView.setPadding(PaddingDimens.paddingLarge, 0, 0, 0);
		textView.setTextColor(SettingsStore.getInstance(context).getFontColor());
		textView.setTextSize(13);
		textView.setTypeface(typeface);
		textView.setLines(2);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		addView(textView);
	}

	/**
	 * Set a new text in the view.
	 */
	public final void setText(String text) {
		textView.setText(text);
		// The text also becomes the content description, so accessibility services read the same
		// words that are shown.
		textView.setContentDescription(text);
	}

	/**
	 * An iconType outside 1 to 4 draws nothing here, and the arrow is drawn only together with a
	 * background, so such rows show their text alone.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		Bitmap canvasBitmap = null;
		if (iconType == 1) {
			canvasBitmap = BitmapCache.getBlackCellTopBlank();
		} else if (iconType == 2) {
			canvasBitmap = BitmapCache.getBlackCellMiddleBlank();
		} else if (iconType == 3) {
			canvasBitmap = BitmapCache.getBlackCellBottomBlank();
		} else if (iconType == 4) {
			canvasBitmap = BitmapCache.getBlackCellTopAndBottom();
		}

		if (canvasBitmap != null) {
			int bitmapWidth = getWidth() - PaddingDimens.paddingSmall * 2;
			int bitmapLeft = PaddingDimens.paddingSmall;

			textRect.left = 0;
			textRect.right = canvasBitmap.getWidth();
			textRect.top = 0;
			textRect.bottom = canvasBitmap.getHeight();

			textDstRect.left = bitmapLeft;
			textDstRect.right = bitmapWidth + bitmapLeft;
			textDstRect.top = 0;
			textDstRect.bottom = getHeight();

			canvas.drawBitmap(canvasBitmap, textRect, textDstRect, null);

			// Draw disclosure arrow at the end of the row.
			
			// The arrow is centered vertically (rounded) and inset from the
			// right edge by paddingEnd.
			Bitmap badgeBitmap = BitmapCache.getDisclosureArrow();
			
			int badgeLeft = getWidth() - badgeBitmap.getWidth() - PaddingDimens.paddingEnd;
			// For a 50 px row and a 21 px arrow: (29 / 2.0) + 0.5 = 15.0, so the arrow's top is
			// 15.
			int badgeTop = (int) (((getHeight() - badgeBitmap.getHeight()) / 2.0f) + 0.5f);

			badgeDstRect.left = badgeLeft;
			badgeDstRect.top = badgeTop;
			badgeDstRect.right = badgeLeft + badgeBitmap.getWidth();
			badgeDstRect.bottom = badgeTop + badgeBitmap.getHeight();

			canvas.drawBitmap(badgeBitmap, badgeSrcRect, badgeDstRect, null);
		}
	}

	/**
	 * The label is placed only when the size changed; it takes the full height and the width left
	 * of the arrow, e.g. 320 − 12 − 10 = 298 for a 12 px arrow and a paddingEnd of 10.
	 */
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			int width = right - left;
			int textLabelWidth = width - BitmapCache.getDisclosureArrow().getWidth() - PaddingDimens.paddingEnd;
			textView.layout(0, 0, textLabelWidth, bottom - top);
		}
	}

	/**
	 * The spec sizes are taken as the row size whatever the spec mode, and the label gets the same
	 * reduced width that onLayout uses.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int textLabelWidth = width - BitmapCache.getDisclosureArrow().getWidth() - PaddingDimens.paddingEnd;

		textView.setWidth(textLabelWidth);
		textView.setHeight(height);

		textView.measure(textLabelWidth, height);
		
		setMeasuredDimension(width, height);
	}

	@Override
	public final void setPressed(boolean pressed) {
		// Repeated calls with the current state leave the colour alone; on a change, the field and
		// the superclass state are set before the label colour switches.
		if ((pressed && this.pressed) || (!pressed && !this.pressed)) {
			// Do nothing, the view already has this state.
		} else {
			if (pressed) {
				this.pressed = pressed;
				super.setPressed(pressed);
				textView.setTextColor(Color.WHITE);
			} else {
				this.pressed = pressed;
				super.setPressed(pressed);
				textView.setTextColor(SettingsStore.getInstance(context).getFontColor());
			}
		}
	}
}
