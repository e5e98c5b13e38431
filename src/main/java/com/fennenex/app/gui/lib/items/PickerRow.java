/*
 * A settings row with a label on the left half and a ValueSelectorView on the right. The selected
 * index is read and written straight through to the picker. Layout gives the label half the width
 * less 10 px and places the picker from 5 px before the midpoint to 5 px before the right edge,
 * centred vertically on ListDimens.listIconSize. onDraw stretches a cell background chosen by the
 * inherited iconType.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.config.PaddingDimens;
import com.fennenex.app.gui.lib.SelectorButton;
import com.fennenex.app.gui.lib.ValueSelectorView;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;

public final class PickerRow extends BaseItemView {
	/* Reusable stuff */
	private static final Rect srcRect = new Rect(0, 0, 0, 0);
	private static final Rect dstRect = new Rect(0, 0, 0, 0);

	private TextView label;
	private ValueSelectorView picker;
	private Context context;

	/**
	 * values is passed to the picker unchanged; getValue and setValue work on indexes into it.
	 */
	public PickerRow(Context parent, String[] values) {
		super(parent);
		this.context = parent;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.label = new TextView(parent);
		this.label.setPadding(PaddingDimens.paddingLarge, 0, 5, 0);
		this.label.setTextColor(Color.LTGRAY);
		this.label.setTextSize(14.0f);
		this.label.setTypeface(typeface);
		this.label.setSingleLine();
		this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		this.picker = new ValueSelectorView(parent, values);
		
		// Children draw in the order added, so the label is drawn after the picker.
		this.addView(this.picker);
		this.addView(this.label);
	}

	public final int getValue() {
		return(picker.getSelectedIndex());
	}
	
	public final void setValue(int value) {
		picker.setSelectedIndex(value);
	}
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			/* Label */
			int labelWidth = (r - l) / 2;
			this.label.layout(0, 0, labelWidth - 10, b - t);
			FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 14.0f);

			/* Picker */
			int centerOffset = (ListDimens.listIconSize - SelectorButton.defaultSize) / 2;
			this.picker.layout(labelWidth - 5, centerOffset, (r - l) - 5, centerOffset + SelectorButton.defaultSize);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int labelWidth = width / 2;
		
		/* Label */
		FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 14.0f);
		this.label.setWidth(labelWidth - 10);
		this.label.setHeight(height);
		this.label.measure(labelWidth - 10, height);

		/* Picker */
		this.picker.measure(labelWidth, SelectorButton.defaultSize);
		
		// Takes the full spec size in both dimensions, whatever the children measured.
		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Configure bitmap */		
		Bitmap image = null;
		// iconType 1 to 4 select top, middle, bottom and single-cell backgrounds.
		if (this.iconType == 1)
			image = BitmapCache.getBlackCellTopBlank();
		else if (this.iconType == 2)
			image = BitmapCache.getBlackCellMiddleBlank();
		else if (this.iconType == 3)
			image = BitmapCache.getBlackCellBottomBlank();
		else if (this.iconType == 4)
			image = BitmapCache.getBlackCellTopAndBottom();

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
