/*
 * Draws a list row with a two-line text label and, at its right end, a trend icon chosen by
 * iconIndex and a smiley chosen by secondIconIndex. The bottom cell background is painted on every
 * draw, whatever the inherited iconType. onMeasure and onLayout take twice the DiagBetter width
 * plus 25 px from the label, and onDraw sizes and places both icons from DiagBetter's dimensions.
 * Both setText and onMeasure pass the label to FormatUtils.fitTextLines with 2 and 14.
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
import com.fennenex.lib.FormatUtils;

/**
 * A row view that contains up-to 2 lines of text and two icons.
 */
public final class TwoLineIconTextRow extends BaseItemView {
	
	private TextView textView;
	private Context context;
	
	/**
	 * Both indexes start at 0, so a row whose setters were never called draws the first trend icon
	 * and the first smiley; a value outside the switch cases in onDraw draws no icon.
	 */
	private int iconIndex;
	private int secondIconIndex;
	
	/**
	 * Static and shared by every instance; onDraw sets the fields it uses on each draw.
	 */
	private final static Rect bitmapSrcRect = new Rect(0, 0, 0, 0);
	private final static Rect textDstRect = new Rect(0, 0, 0, 0);
	
	private final static Rect iconSrcRect = new Rect(0, 0, 0, 0);
	private final static Rect iconDstRect = new Rect(0, 0, 0, 0);
	 
	private final static Rect secondIconSrcRect = new Rect(0, 0, 0, 0);
	private final static Rect secondIconDstRect = new Rect(0, 0, 0, 0);
	
	/**
     * Create a new view and initialize the text label inside the view.
	 */
	public TwoLineIconTextRow(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);

		textView = new TextView(context);
		textView.setPadding(PaddingDimens.paddingLarge, 0, 5, 0);
		textView.setTextColor(Color.LTGRAY);
		textView.setTextSize(14);
		textView.setTypeface(typeface);
		textView.setLines(2);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		addView(textView);
	}
	
	/**
	 * Set a new icon (first icon) for the view.
	 */
	public final void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}
	
	/**
     * Set the text in the view.
	 */
	public final void setText(String text) {
		textView.setText(text);
		FormatUtils.fitTextLines(textView, 2, 14);
	}
	
	/**
	 * Set a new icon (second icon) for the view.
	 */
	public final void setSecondIconIndex(int iconIndex) {
		this.secondIconIndex = iconIndex;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// Only the bottom part is supported.
		Bitmap canvasBitmap = BitmapCache.getBlackCellBottomBlank();
		
		int bitmapWidth = getWidth() - PaddingDimens.paddingSmall * 2;
		int bitmapLeft = PaddingDimens.paddingSmall;
		
		bitmapSrcRect.right = canvasBitmap.getWidth();
		bitmapSrcRect.bottom = canvasBitmap.getHeight();

		textDstRect.left = bitmapLeft;
		textDstRect.right = bitmapWidth + bitmapLeft;
		textDstRect.bottom = getHeight();

		canvas.drawBitmap(canvasBitmap, bitmapSrcRect, textDstRect, null);
		
		// Draw small first icon.
		
		Bitmap iconBitmap = BitmapCache.getDiagBetter();
		
		int iconLeft = getWidth() - iconBitmap.getWidth() * 2 - 25;
		int iconTop = getHeight() - iconBitmap.getHeight();
		int iconWidth;
		int iconHeight;
		
		// iconTop first holds the spare height. If the icon is taller than the row, it becomes a
		// square 4 px smaller than the row at top 2: a 20 px row gives 16 × 16. Otherwise it keeps
		// its size and is centred: a 40 px row and a 30 px icon give 10 / 2 = 5.
		if (iconTop < 0) {
			iconWidth = getHeight() - 4;
			iconHeight = getHeight() - 4;
			iconTop = 2;
		} else {
			iconWidth = iconBitmap.getWidth();
			iconHeight = iconBitmap.getHeight();
			iconTop /= 2;
		}
		
		// Source and destination get the same width and height, so each icon is drawn 1:1 from the
		// top-left of its bitmap.
		iconSrcRect.right = iconWidth;
		iconSrcRect.bottom = iconHeight;

		iconDstRect.left = iconLeft;
		iconDstRect.top = iconTop;
		iconDstRect.right = iconLeft + iconWidth;
		iconDstRect.bottom = iconTop + iconHeight;

		switch (iconIndex) {
		case 0:
			canvas.drawBitmap(BitmapCache.getDiagBetter(), iconSrcRect, iconDstRect, null);
			break;
		case 1:
			canvas.drawBitmap(BitmapCache.getDiagSame(), iconSrcRect, iconDstRect, null);
			break;
		case 2:
			canvas.drawBitmap(BitmapCache.getDiagWorse(), iconSrcRect, iconDstRect, null);
			break;
		case 3:
			canvas.drawBitmap(BitmapCache.getDiagUnknown(), iconSrcRect, iconDstRect, null);
			break;
		}
		
		// Draw small second icon.
		
		iconLeft += BitmapCache.getDiagBetter().getWidth() + 5;
		
		// iconLeft has just moved one icon width plus 5 px to the right, so the pair ends 20 px
		// from the right edge: (width − 2w − 25) + w + 5 + w = width − 20.
		secondIconSrcRect.right = iconWidth;
		secondIconSrcRect.bottom = iconHeight;

		secondIconDstRect.left = iconLeft;
		secondIconDstRect.top = iconTop;
		secondIconDstRect.right = iconLeft + iconWidth;
		secondIconDstRect.bottom = iconTop + iconHeight;

		switch (secondIconIndex) {
		case 0:
			canvas.drawBitmap(BitmapCache.getSmileyVeryGood(), secondIconSrcRect, secondIconDstRect, null);
			break;
		case 1:
			canvas.drawBitmap(BitmapCache.getSmileyGood(), secondIconSrcRect, secondIconDstRect, null);
			break;
		case 2:
			canvas.drawBitmap(BitmapCache.getSmileySatisfactory(), secondIconSrcRect, secondIconDstRect, null);
			break;
		case 3:
			canvas.drawBitmap(BitmapCache.getSmileyBad(), secondIconSrcRect, secondIconDstRect, null);
			break;
		case 4:
			canvas.drawBitmap(BitmapCache.getSmileyUnknown(), secondIconSrcRect, secondIconDstRect, null);
			break;
		}
	}

	/**
	 * The label is laid out again only when the size changed; it spans the full height and ends
	 * where the first icon starts, e.g. 320 − 2 × 24 − 25 = 247 for a 24 px icon.
	 */
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			int width = right - left;
			// The width of both icons and their spacing is deducted from the
			// width of the text view.
			int textLabelWidth = width - BitmapCache.getDiagBetter().getWidth() * 2 - 25;
			textView.layout(0, 0, textLabelWidth, bottom - top);
		}
	}
	
	/**
	 * The spec sizes become the row size whatever the mode, and fitTextLines runs only after the
	 * label has its reduced width and has been measured.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The width of both icons and their spacing is deducted from the
		// width of the text view.
		int textLabelWidth = width - BitmapCache.getDiagBetter().getWidth() * 2 - 25;
		
		textView.setWidth(textLabelWidth);
		textView.setHeight(height);
		
		textView.measure(textLabelWidth, height);
		FormatUtils.fitTextLines(textView, 2, 14);
		
		setMeasuredDimension(width, height);
	}
}
