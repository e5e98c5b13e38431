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
import com.fennenex.lib.SettingsStore;

/**
 * A simple row view that contains 2 text labels. The left label is always bigger than the right label.
 */
public final class DualLabelRow extends BaseItemView {
	
	/**
	 * The left label takes 60 % of the width and the right label the remaining 40 %, set again on
	 * every measure and layout pass.
	 */
	private TextView leftLabel;
	private TextView rightLabel;
	private Context context;
	
	/**
	 * Stays false in this class, so setPressed never changes the press state or the left label
	 * color unless this flag is turned on.
	 */
	private boolean pressEnabled = false;
	
	/**
	 * Shared by every instance and only safe while all drawing runs on the UI thread; left and top
	 * stay 0, so the whole bitmap is the source.
	 */
	private static final Rect sourceRect = new Rect(0, 0, 0, 0);
	private static final Rect destRect = new Rect(0, 0, 0, 0);
	
	/**
     * Create a new view and initialize the two text labels inside the view.
	 */
	public DualLabelRow(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);

		leftLabel = new TextView(context);
		leftLabel.setPadding(PaddingDimens.paddingLarge, 0, 5, 0);
		leftLabel.setTextColor(Color.LTGRAY);
		leftLabel.setTextSize(14);
		leftLabel.setTypeface(typeface);
		leftLabel.setSingleLine();
		leftLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		rightLabel = new TextView(context);
		rightLabel.setPadding(0, 0, PaddingDimens.paddingLarge, 0);
		rightLabel.setTextColor(SettingsStore.getInstance(context).getFontColor());
		rightLabel.setTextSize(14);
		rightLabel.setTypeface(typeface);
		rightLabel.setSingleLine();
		rightLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		addView(leftLabel);
		addView(rightLabel);
	}
	
	/**
     * Set the text in the left label.
	 */
	public final void setLeftText(String text) {
		leftLabel.setText(text);
		FormatUtils.shrinkTextSize(leftLabel, leftLabel.getWidth(), 14.0f);
	}
	
	/**
     * Set the text in the right label.
	 */
	public final void setRightText(String text) {
		rightLabel.setText(text);
		FormatUtils.shrinkTextSize(rightLabel, rightLabel.getWidth(), 14.0f);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		Bitmap canvasBitmap = null;
		// Only iconType 2 and 3 get a background; any other value draws nothing.
		if (iconType == 2) {
			canvasBitmap = BitmapCache.getBlackCellMiddleBlank();
		} else if (iconType == 3) {
			canvasBitmap = BitmapCache.getBlackCellBottomBlank();
		}
		
		if (canvasBitmap != null) {
			// The background is inset by paddingSmall on both sides, e.g. width 320 with
			// paddingSmall 5 gives a 310 px wide stretch starting at x = 5.
			int bitmapWidth = getWidth() - PaddingDimens.paddingSmall * 2;
			int bitmapLeft = PaddingDimens.paddingSmall;
			
			sourceRect.right = canvasBitmap.getWidth();
			sourceRect.bottom = canvasBitmap.getHeight();

			destRect.left = bitmapLeft;
			destRect.right = bitmapWidth + bitmapLeft;
			destRect.bottom = getHeight();

			canvas.drawBitmap(canvasBitmap, sourceRect, destRect, null);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are only repositioned when the bounds change, so text set later is shrunk in
		// the setters and not here.
		if (changed) {
			int width = right - left;
			// Integer math, e.g. width 320 gives 192 px on the left and 128 px on the right.
			int leftLabelWidth = width * 3/5;
			leftLabel.layout(0, 0, leftLabelWidth, bottom - top);
			rightLabel.layout(leftLabelWidth, 0, right - left, bottom - top);
			// Shrink the text size on the left to make it fit in the label's width.
			FormatUtils.shrinkTextSize(leftLabel, leftLabel.getWidth(), 14.0f);
			// Shrink the text size on the right to make it fit in the label's width.
			FormatUtils.shrinkTextSize(rightLabel, rightLabel.getWidth(), 14.0f);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The left label has 60 % of the view's width.
		int leftLabelWidth = width * 3/5;
		
		// Shrink the text of both labels to their current widths.
		FormatUtils.shrinkTextSize(leftLabel, leftLabel.getWidth(), 14.0f);
		// Runs before the new widths are set below, so it uses the widths from the previous
		// layout, which are 0 on the first pass.
		FormatUtils.shrinkTextSize(rightLabel, rightLabel.getWidth(), 14.0f);
		
		leftLabel.setWidth(leftLabelWidth);
		leftLabel.setHeight(height);
		rightLabel.setWidth(width - leftLabelWidth);
		rightLabel.setHeight(height);
		
		leftLabel.measure(leftLabelWidth, height);
		rightLabel.measure(width - leftLabelWidth, height);
		
		setMeasuredDimension(width, height);
	}

	@Override
	public final void setPressed(boolean pressed) {
		// Returns early when the state is unchanged, so the label color is not reset on repeated
		// calls.
		if ((pressed && this.pressed) || (!pressed && !this.pressed)) {
			// Do nothing, the view already has this state.
		} else {
			if (pressEnabled) {
				// Only the left label changes its color with the press state.
				if (pressed) {
					this.pressed = pressed;
					super.setPressed(pressed);
					leftLabel.setTextColor(Color.WHITE);
				} else {
					this.pressed = pressed;
					super.setPressed(pressed);
					// Releasing restores the configured font color, not the LTGRAY set in the
					// constructor.
					leftLabel.setTextColor(SettingsStore.getInstance(context).getFontColor());
				}
			}
		}
	}
}
