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
 * A simple row view that contains up-to 3 lines of text and two icons.
 */
public final class ThreeLineIconTextRow extends BaseItemView {
	
	/**
	 * The text view holds at most 3 lines, and its width leaves room for two icons on the right.
	 */
	private TextView textView;
	private Context context;
	
	private int iconIndex;
	private int secondIconIndex;
	
	/**
	 * These static rects are shared by all instances; each draw rewrites them before use, so
	 * drawing must stay on one thread.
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
	public ThreeLineIconTextRow(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);

		textView = new TextView(context);
		textView.setPadding(PaddingDimens.paddingLarge, 0, 5, 0);
		textView.setTextColor(Color.LTGRAY);
		textView.setTextSize(14);
		textView.setTypeface(typeface);
		// The line count here must match the 3 passed to fitTextLines in setText and onMeasure.
		textView.setLines(3);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		addView(textView);
	}
	
	/**
	 * Set a new icon (first icon) for the view. The different icons are defined in {@link BitmapCache}.
	 */
	public final void setIconIndex(int iconIndex) {
		// Takes effect on the next draw only; no invalidate is requested here.
		this.iconIndex = iconIndex;
	}
	
	/**
     * Set the text in the view.
	 */
	public final void setText(String text) {
		textView.setText(text);
		FormatUtils.fitTextLines(textView, 3, 14);
	}
	
	/**
	 * Set a new icon (second icon) for the view. The different icons are defined in {@link BitmapCache}.
	 */
	public final void setSecondIconIndex(int iconIndex) {
		this.secondIconIndex = iconIndex;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		// Only the bottom part is supported.
		Bitmap canvasBitmap = BitmapCache.getTrendBlackCellBottomBlank();
		
		int bitmapWidth = getWidth() - PaddingDimens.paddingSmall * 2;
		int bitmapLeft = PaddingDimens.paddingSmall;
		
		bitmapSrcRect.right = canvasBitmap.getWidth();
		bitmapSrcRect.bottom = canvasBitmap.getHeight();

		textDstRect.left = bitmapLeft;
		textDstRect.right = bitmapWidth + bitmapLeft;
		textDstRect.bottom = getHeight();

		// This background is always drawn, whatever iconType is.
		canvas.drawBitmap(canvasBitmap, bitmapSrcRect, textDstRect, null);
		
		// Draw the first icon.
		
		Bitmap iconBitmap = BitmapCache.getDiagBetter();
		
		// Both icons are sized from the "better" diagram bitmap, so every icon must share its
		// size; e.g. width 320 with a 30 px icon gives iconLeft = 320 - 60 - 25 = 235.
		int iconLeft = getWidth() - iconBitmap.getWidth() * 2 - 25;
		int iconTop = getHeight() - iconBitmap.getHeight();
		int iconWidth;
		int iconHeight;
		
		// If the icon is taller than the row, it is squeezed to a square of height - 4 with a 2 px
		// top margin. The source rect then also shrinks, so only the top-left part of the bitmap
		// is drawn.
		if (iconTop < 0) {
			iconWidth = getHeight() - 4;
			iconHeight = getHeight() - 4;
			iconTop = 2;
		} else {
			iconWidth = iconBitmap.getWidth();
			iconHeight = iconBitmap.getHeight();
			// iconTop holds the spare height here, so halving it centers the icon; e.g. height 50
			// with a 30 px icon gives top 10.
			iconTop /= 2;
		}
		
		iconSrcRect.right = iconWidth;
		iconSrcRect.bottom = iconHeight;

		iconDstRect.left = iconLeft;
		iconDstRect.top = iconTop;
		iconDstRect.right = iconLeft + iconWidth;
		iconDstRect.bottom = iconTop + iconHeight;

		// Index values outside 0..3 leave the first icon slot empty.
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
		
		// Draw the second icon to the right of the first one.
		
		iconLeft += BitmapCache.getDiagBetter().getWidth() + 5;
		
		secondIconSrcRect.right = iconWidth;
		secondIconSrcRect.bottom = iconHeight;

		secondIconDstRect.left = iconLeft;
		secondIconDstRect.top = iconTop;
		secondIconDstRect.right = iconLeft + iconWidth;
		secondIconDstRect.bottom = iconTop + iconHeight;

		// Index values outside 0..4 leave the second icon slot empty.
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
		// Runs after measure so the fitting sees the new width.
		FormatUtils.fitTextLines(textView, 3, 14);
		
		setMeasuredDimension(width, height);
	}
}
