/*
 * A settings row with a SeekBar of 16 steps and two labels. The upper half holds topLabel in the
 * left third and the bar to its right; the lower half holds bottomLabel across the full width.
 * Callers wire a listener and read or set progress through the row. Text setters shrink the label
 * text to its current width, and onDraw always draws the same background bitmap, whatever the
 * inherited iconType.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

public final class SeekBarRow extends BaseItemView {
	/* Reusable stuff */
	private static final Rect srcRect = new Rect(0, 0, 0, 0);
	private static final Rect dstRect = new Rect(0, 0, 0, 0);

	/**
	 * Public so callers can style or read the labels directly, as well as through setTopText and
	 * setBottomText.
	 */
	public TextView topLabel;
	public TextView bottomLabel;
	private SeekBar seekBar;
	private Context context;

	public SeekBarRow(Context parent) {
		super(parent);
		this.context = parent;

		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.topLabel = new TextView(parent);
		this.topLabel.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
		this.topLabel.setTextColor(SettingsStore.getInstance(parent).getFontColor());
		this.topLabel.setTextSize(16.0f);
		this.topLabel.setTypeface(typeface);
		this.topLabel.setSingleLine();
		this.topLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		this.bottomLabel = new TextView(parent);
		this.bottomLabel.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
		this.bottomLabel.setTextColor(SettingsStore.getInstance(parent).getFontColor());
		this.bottomLabel.setTextSize(16.0f);
		this.bottomLabel.setTypeface(typeface);
		this.bottomLabel.setSingleLine();
		this.bottomLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		this.seekBar = new SeekBar(parent);
		// Progress runs from 0 to 15.
		this.seekBar.setMax(15);

		// Added first, so both labels are drawn over the bar where they overlap.
		this.addView(this.seekBar);
		this.addView(this.topLabel);
		this.addView(this.bottomLabel);
	}

	public final int getProgress() {
		return(this.seekBar.getProgress());
	}
	
	public final void setProgress(int progress) {
		this.seekBar.setProgress(progress);
	}
	
	public final void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
		this.seekBar.setOnSeekBarChangeListener(listener);
	}

	// The settings pages set the cell position (setIconType) under this name.
	public final void setLabelMode(int position) {
		setIconType(position);
	}

	public final void setTopText(String text) {
		this.topLabel.setText(text);
		// Shrinks from 16 sp against the width from the last layout; before any layout that width
		// may not reflect the final size.
		FormatUtils.shrinkTextSize(this.topLabel, this.topLabel.getWidth(), 16.0f);
	}

	public final void setBottomText(String text) {
		this.bottomLabel.setText(text);
		FormatUtils.shrinkTextSize(this.bottomLabel, this.bottomLabel.getWidth(), 16.0f);
	}
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// spacer keeps the bar clear of the right edge.
			int spacer = PaddingDimens.paddingLarge;
			// e.g. a 100 px tall, 300 px wide row gives labelHeight 50 and labelWidth 100.
			int labelHeight = (b - t) / 2;
			int labelWidth = (r - l) / 3;

			/* TopLabel */
			this.topLabel.layout(0, 0, labelWidth, labelHeight);
			FormatUtils.shrinkTextSize(this.topLabel, this.topLabel.getWidth(), 16.0f);
			// Fixes the label's width and height after layout so later measure passes keep these
			// sizes.
			this.topLabel.setWidth(labelWidth);
			this.topLabel.setHeight(labelHeight);
			
			/* BottomLabel */
			this.bottomLabel.layout(0, labelHeight, r - l, b - t);
			FormatUtils.shrinkTextSize(this.bottomLabel, this.bottomLabel.getWidth(), 16.0f);
			this.bottomLabel.setWidth(r - l);
			this.bottomLabel.setHeight(labelHeight);

			/* SeekBar */
			int seekHeight = (labelHeight * 3) / 4;
			int seekOffset = (labelHeight - seekHeight) / 2;
			// Horizontally the bar runs from labelWidth to the row width minus spacer, e.g. 100 to
			// 300 - paddingLarge.
			this.seekBar.layout(labelWidth, seekOffset, labelWidth + ((r - l) - labelWidth - spacer), seekHeight + seekOffset);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int spacer = PaddingDimens.paddingLarge;
		int labelWidth = width / 3;

		/* TopLabel */
		FormatUtils.shrinkTextSize(this.topLabel, this.topLabel.getWidth(), 16.0f);
		this.topLabel.setWidth(labelWidth);
		this.topLabel.setHeight(height / 2);
		this.topLabel.measure(labelWidth, height / 2);
		
		/* BottomLabel */
		FormatUtils.shrinkTextSize(this.bottomLabel, this.bottomLabel.getWidth(), 16.0f);
		this.bottomLabel.setWidth(width);
		this.bottomLabel.setHeight(height / 2);
		this.bottomLabel.measure(labelWidth, height / 2);
		
		/* SeekBar */
		int seekWidth = (width - labelWidth - spacer);
		int seekHeight = (height / 2);
		this.seekBar.measure(seekWidth, seekHeight);
		
		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Configure bitmap */
		Bitmap image = null;
		// The background does not depend on iconType, so setLabelMode has no effect on drawing
		// here.
		image = BitmapCache.getTrendBlackCellBottomBlank();
		
		if (image != null) {
			/* Calculate bounds */
			int width = this.getWidth() - (PaddingDimens.paddingSmall * 2);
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
}
