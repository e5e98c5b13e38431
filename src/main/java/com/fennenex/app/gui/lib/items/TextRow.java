/*
 * A settings row showing one line of text, shrunk to fit the row width. While pressed, the text
 * turns white; on release it returns to the stored font colour. onDraw stretches a cell background
 * picked by the inherited iconType, or draws none for other values. The optional className
 * overrides the class name that accessibility reports and marks the row focusable.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

public final class TextRow extends BaseItemView {
	/* Reusable stuff */
	private static final Rect srcRect = new Rect(0, 0, 0, 0);
	private static final Rect dstRect = new Rect(0, 0, 0, 0);

	/**
	 * Null unless the two-argument constructor is used; only a non-null value changes the
	 * accessibility node info.
	 */
	private String className;
	private TextView label;
	private Context context;

	public TextRow(Context parent) {
		super(parent);
		this.className = null;
		this.context = parent;

		this.setBackgroundColor(Color.TRANSPARENT);

		this.label = new TextView(parent);
		this.label.setPadding(PaddingDimens.paddingLarge, 0, PaddingDimens.paddingLarge, 0);
		this.label.setTextColor(SettingsStore.getInstance(parent).getFontColor());
		this.label.setTextSize(16.0f);
		this.label.setTypeface(typeface);
		this.label.setSingleLine();
		this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		this.addView(this.label);
	}

	/**
	 * Builds the same label as the one-argument constructor and adds an accessibility class name.
	 */
	public TextRow(Context parent, String className) {
		super(parent);
		this.context = parent;
		this.className = className;

		this.setBackgroundColor(Color.TRANSPARENT);

		this.label = new TextView(parent);
		this.label.setPadding(PaddingDimens.paddingLarge, 0, PaddingDimens.paddingLarge, 0);
		this.label.setTextColor(SettingsStore.getInstance(parent).getFontColor());
		this.label.setTextSize(16.0f);
		this.label.setTypeface(typeface);
		this.label.setSingleLine();
		this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		this.addView(this.label);
	}

	public final String getText() {
		return (this.label.getText().toString());
	}
	
	public final void setText(String text) {
		this.label.setText(text);
		// Shrinks from 16 sp against the label's current width, so text set before layout is
		// shrunk again when onLayout runs.
		FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 16.0f);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The label fills the whole row and its text is refitted only when the bounds change.
		if (changed) {
			/* Label */
			this.label.layout(0, 0, r - l, b - t);
			FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 16.0f);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		/* Label */
		FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 16.0f);
		this.label.setWidth(width);
		this.label.setHeight(height);
		this.label.measure(width, height);

		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Configure bitmap */
		Bitmap image = null;
		// iconType 1 to 4 select top, middle, bottom and single-cell backgrounds; any other value
		// leaves the row without a background.
		if (this.iconType == 1)
			image = BitmapCache.getBlackCellTopBlank();
		else if (this.iconType == 2)
			image = BitmapCache.getBlackCellMiddleBlank();
		else if (this.iconType == 3)
			image = BitmapCache.getBlackCellBottomBlank();
		else if (this.iconType == 4)
			image = BitmapCache.getBlackCellTopAndBottom();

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

	@Override
	public final void setPressed(boolean pressed) {
		// Acts only on a change of the inherited pressed flag; a press turns the label white and a
		// release reads the font colour from SettingsStore again.
		if ((pressed && (this.pressed == false)) || ((pressed == false) && (this.pressed))) {
			if (pressed) {
				this.pressed = pressed;
				super.setPressed(pressed);
				this.label.setTextColor(Color.WHITE);
			} else {
				this.pressed = pressed;
				super.setPressed(pressed);
				this.label.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
		}
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);

		// Without a className, the node keeps the class name and focusability set by the
		// superclass.
		if (this.className != null) {
			info.setClassName(this.className);
			info.setFocusable(true);
		}
	}
}
