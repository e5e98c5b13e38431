/*
 * A settings-list row with a single-line label and a tick image that toggles with selection.
 * setSelected stores the checked state, recolours the label and redraws. onDraw stretches a cell
 * background chosen by the inherited iconType across the row, then draws the tick at the right
 * edge only while checked. pressPending and nextChecked let accessibility report the state a
 * pending press will produce rather than the current one.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.meldevio.fennenex.app.R;

public final class CheckRow extends BaseItemView {
	/**
	 * Decoded once when the class loads, through whatever context ContextHolder returns, so every
	 * row shares one bitmap; its width also sets how much room the label leaves on the right.
	 */
	private static final Bitmap tickBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
			R.drawable.green_tick);
	/**
	 * Covers the whole tick bitmap and is used as the source rectangle, so the full image is drawn
	 * into tickRect without cropping.
	 */
	private static final Rect tickDstRect = new Rect(0, 0, tickBitmap.getWidth(), tickBitmap.getHeight());

	public TextView label;
	private String description;

	private Rect srcRect;
	private Rect dstRect;
	private Rect tickRect;
	private boolean checked;
	/**
	 * The checked value that accessibility events and node info report; setPressed can set it to
	 * the opposite of checked ahead of a toggle.
	 */
	private boolean nextChecked;
	/**
	 * Set by setSelected and cleared by the next setPressed call, so only the first press after a
	 * selection change flips nextChecked.
	 */
	private boolean pressPending;
	private Context context;

	public CheckRow(Context parent) {
		super(parent);
		this.description = "";

		this.srcRect = new Rect(0, 0, 0, 0);
		this.dstRect = new Rect(0, 0, 0, 0);
		this.tickRect = new Rect(0, 0, 0, 0);
		this.pressPending = false;
		this.context = parent;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.label = new TextView(parent);
		this.label.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
		this.label.setTextColor(0xFF939393);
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
		// Ellipsizes against the label's current width, so text set before the first layout is
		// measured against whatever width the label has at that moment.
		FormatUtils.ellipsizeText(this.label, this.label.getWidth());
	}

	public final void setDescription(String description) {
		this.description = description;
		this.label.setContentDescription(description);
	}

	public final boolean isChecked() {
		return(this.checked);
	}

	// The settings pages set the cell position (setIconType) under this name.
	public final void setMode(int position) {
		setIconType(position);
	}

	@Override
	public final CharSequence getContentDescription() {
		return (String) this.label.getContentDescription();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The label is only re-laid out when the bounds change; its width stops short of the tick
		// column, e.g. a 400 px row with a 40 px tick gives 360 minus paddingStart.
		if (changed) {
			/* Label */
			int labelWidth = (r - l) - tickBitmap.getWidth() - PaddingDimens.paddingStart;
			this.label.layout(0, 0, labelWidth, b - t);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		/* Label */
		int labelWidth = width - tickBitmap.getWidth() - PaddingDimens.paddingStart;
		this.label.setWidth(labelWidth);
		this.label.setHeight(height);
		this.label.measure(labelWidth, height);

		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Configure bitmap */
		Bitmap image = null;
		// Values 1 to 4 pick the top, middle, bottom or single-cell background; any other iconType
		// leaves image null, and then neither the background nor the tick is drawn.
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
			if (this.checked) {
				/* Center the tick vertically */
				int gap = this.getHeight() - tickBitmap.getHeight();
				// Rounds half the spare height to the nearest pixel, e.g. a 55 px row with a 40 px
				// tick gives gap 15 and top (int)(7.5 + 0.5) = 8.
				int top = (int) ((float) gap / 2.0f + 0.5f);

				// Right-aligned with the same paddingStart inset that onLayout and onMeasure
				// subtract from the label width.
				this.tickRect.left = this.getWidth() - tickBitmap.getWidth() - PaddingDimens.paddingStart;
				this.tickRect.top = top;
				this.tickRect.right = this.tickRect.left + tickBitmap.getWidth();
				this.tickRect.bottom = this.tickRect.top + tickBitmap.getHeight();
				canvas.drawBitmap(tickBitmap, tickDstRect, this.tickRect, null);
			}
		}
	}

	@Override
	public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reports nextChecked so an announcement made during a press carries the state the toggle
		// will produce.
		event.setChecked(this.nextChecked);
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(CheckBox.class.getName());
		info.setFocusable(true);
		info.setCheckable(true);
		info.setChecked(this.nextChecked);
	}

	@Override
	public final void setSelected(boolean selected) {
		// Arms setPressed to compute the toggled state on the next press; checked and nextChecked
		// agree until then.
		this.pressPending = true;
		this.nextChecked = selected;
		this.checked = selected;
		if (selected == true)
			this.label.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
		else
			this.label.setTextColor(0xFF939393);
		// Re-applies the stored description so the label's content description is set again after
		// each selection change.
		this.setDescription(this.description);
		this.invalidate();
	}

	@Override
	public final void setPressed(boolean pressed) {
		// Only a press that follows setSelected flips the reported state; later presses before
		// another setSelected leave nextChecked unchanged.
		if (this.pressPending && pressed) {
			this.nextChecked = !this.checked;
		}
		this.pressPending = false;

		// Forwards only real transitions of the inherited pressed flag, so repeated calls with the
		// same value do not reach the superclass.
		if ((pressed && (this.pressed == false)) || ((pressed == false) && (this.pressed))) {
			this.pressed = pressed;
			super.setPressed(pressed);
		}
	}
}
