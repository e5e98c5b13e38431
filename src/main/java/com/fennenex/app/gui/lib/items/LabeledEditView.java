/*
 * A settings row pairing a label with a single-line text input, with the label taking the left two
 * thirds. The constructor chooses a plain transparent EditText or a HintEditText; callers then
 * reach the input through the text, hint, watcher and getEditText methods. onMeasure and onLayout
 * split the width the same way, shrinking the label text to fit. onDraw draws a cell background
 * selected by the inherited iconType and requires it to be 1 to 4.
 */
package com.fennenex.app.gui.lib.items;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.app.gui.lib.HintEditText;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

public final class LabeledEditView extends BaseItemView {
	/**
	 * Static, so all instances share this typeface for both the label and the input.
	 */
	private static Typeface typeface3 = Typeface.create("Helvetica", Typeface.NORMAL);

	/* Reusable objects */
	private static final Rect sourceRect = new Rect(0, 0, 0, 0);
	private static final Rect destRect = new Rect(0, 0, 0, 0);

	private EditText input;
	private TextView label;
	private Activity activity;

	public LabeledEditView(Activity parent, boolean hintInput) {
		super(parent);
		this.activity = parent;

		this.setBackgroundColor(Color.TRANSPARENT);

		this.label = new TextView(parent);
		this.label.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
		this.label.setTextColor(SettingsStore.getInstance(parent).getFontColor());
		this.label.setTextSize(16.0f);
		this.label.setTypeface(typeface3);
		this.label.setSingleLine();
		this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// The hint variant has long-click disabled; only the plain EditText gets a transparent
		// background, so the hint variant keeps its own.
		if (hintInput) {
			this.input = new HintEditText(parent);
			this.input.setLongClickable(false);
		} else {
			this.input = new EditText(parent);
			this.input.setBackgroundColor(Color.TRANSPARENT);
		}
		this.input.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.input.setTextSize(16.0f);
		this.input.setTypeface(typeface3);
		this.input.setTextColor(Color.LTGRAY);
		this.input.setSingleLine();
		this.input.setPadding(0, 0, 0, 0);

		this.addView(this.label);
		this.addView(this.input);
	}

	public final String getText() {
		return (this.input.getText().toString());
	}
	
	public final void addTextWatcher(TextWatcher textWatcher) {
		this.input.addTextChangedListener(textWatcher);
	}
	
	public final void setHint(String hint) {
		this.input.setHint(hint);
	}
	
	public final EditText getEditText() {
		return (this.input);
	}
	
	public final void setLabelText(String text) {
		this.label.setText(text);
	}
	
	public final void makeLabelUnfocusable() {
		this.label.setFocusable(false);
		this.label.setFocusableInTouchMode(false);
	}

	public final void setText(String text) {
		this.input.setText(text);
	}

	// The settings pages set the cell position (setIconType) under this name.
	public final void setInputType(int position) {
		setIconType(position);
	}

	public final void setDescription(String description) {
		// Clears the label's description and folds it into the input's, using the input text at
		// the time of the call, e.g. "Name; Bob"; later edits do not update it unless this is
		// called again.
		this.label.setContentDescription("");
		this.input.setContentDescription(description + "; " + this.getText());
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// Integer two thirds of the row width, e.g. 300 px gives 200 px for the label and 100
			// - paddingLarge for the input.
			int labelWidth = (((r - l) * 2) / 3);

			/* Label */
			this.label.layout(0, 0, labelWidth, b - t);
			// Runs after layout so the label text is shrunk against its newly assigned width,
			// starting from 16 sp.
			FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 16.0f);

			/* EditText */
			int inputWidth = (r - l) - labelWidth - PaddingDimens.paddingLarge;
			this.input.layout(labelWidth, 0, labelWidth + inputWidth, b - t);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The same two-thirds split as onLayout, so measured and laid-out sizes agree.
		int labelWidth = (width * 2) / 3;

		/* Label */
		FormatUtils.shrinkTextSize(this.label, this.label.getWidth(), 16.0f);
		this.label.setWidth(labelWidth);
		this.label.setHeight(height);
		this.label.measure(labelWidth, height);

		/* EditText */
		int inputWidth = width - labelWidth - PaddingDimens.paddingLarge;
		this.input.setWidth(inputWidth);
		this.input.setHeight(height);
		this.input.measure(inputWidth, height);

		this.setMeasuredDimension(width, height);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		/* Select cell image */
		Bitmap image = null;
		if (this.iconType == 1)
			image = BitmapCache.getBlackCellTopBlank();
		else if (this.iconType == 2)
			image = BitmapCache.getBlackCellMiddleBlank();
		else if (this.iconType == 3)
			image = BitmapCache.getBlackCellBottomBlank();
		else if (this.iconType == 4)
			image = BitmapCache.getBlackCellTopAndBottom();
		
		// Any iconType outside 1 to 4 makes drawing fail, so the position must be set through
		// setInputType before the row is first drawn.
		if (image == null) {
			throw(new RuntimeException());
		}

		/* Calculate bounds */
		int width = this.getWidth() - (PaddingDimens.paddingSmall * 2);
		int xOffset = PaddingDimens.paddingSmall;

		/* Configure bitmap */
		sourceRect.right = image.getWidth();
		sourceRect.bottom = image.getHeight();
		destRect.left = xOffset;
		destRect.right = xOffset + width;
		destRect.bottom = this.getHeight();
	
		/* Draw */
		canvas.drawBitmap(image, sourceRect, destRect, null);
	}
}
