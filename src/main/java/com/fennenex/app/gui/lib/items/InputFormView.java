/*
 * Shows five labelled input rows in one cell and connects them to a bolus calculator. The
 * constructor builds the labels and fields. bind then copies a BolusItem's values into any empty
 * fields, sets the hints and takes the item's calculator as controller, which the focus, key and
 * close handlers all use. A focus gain records the field and starts a FieldFocusTask, which waits
 * 250 ms on another thread and then refocuses that field on the UI thread. close does the same
 * through PendingFocusTask and FocusOnUiTask for the first field. An Enter key passes all five
 * texts to the calculator in order. onMeasure and onLayout split the cell into five rows, each a
 * fifth of the top-cell bitmap's height, with labels in the left three fifths and fields in the
 * rest.
 */
package com.fennenex.app.gui.lib.items;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.app.gui.bolusrechner.BolusRechnerView;
import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.HintEditText;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.listitem.BolusItem;
import com.fennenex.lib.strings.Translations;

/**
 * This view is used to show the input fields used as part of the bolus calculation screen.
 */
public final class InputFormView extends BaseItemView implements View.OnFocusChangeListener, View.OnKeyListener {
	
	/**
	 * Shared key helper: the constructor makes this view its enter key listener, and onFocusChange
	 * points it at whichever field's focus last changed.
	 */
	private EditTextKeyListener inputHelper;
	/**
	 * Both rectangles are static, so every instance shares them, and onDraw rewrites them on each
	 * call; the source's left and top and the destination's top stay 0.
	 */
	private static final Rect sourceRect = new Rect(0, 0, 0, 0);
	private static final Rect destRect = new Rect(0, 0, 0, 0);
	private TextView firstLabel;
	private TextView secondLabel;
	private TextView thirdLabel;
	private TextView fourthLabel;
	private TextView fifthLabel;
	/**
	 * Read by the focus tasks, which post their follow-up Runnable through runOnUiThread.
	 */
	Activity activity;
	/**
	 * Package-visible because FocusOnUiTask requests focus on it.
	 */
	HintEditText firstField;
	private HintEditText secondField;
	private HintEditText thirdField;
	private HintEditText fourthField;
	private HintEditText fifthField;
	/**
	 * Null until bind runs; onFocusChange, onKey and close all call methods on it, so bind must
	 * come before any of them.
	 */
	BolusRechnerView controller;
	/**
	 * Set only when a field gains focus; FieldFocusRequest requests focus on it again.
	 */
	HintEditText focusedField;

	/**
	 * Creates the five labels and their input fields.
	 */
	public InputFormView(Activity activity, EditTextKeyListener helper) {
		super(activity);
		
		this.activity = activity;
		inputHelper = helper;
		inputHelper.setEnterKeyListener(this);
		
		setBackgroundColor(Color.TRANSPARENT);
		
		firstLabel = new TextView(activity);
		firstLabel.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
		firstLabel.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		firstLabel.setTextSize(16.0f);
		firstLabel.setTypeface(typeface);
		firstLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		secondLabel = new TextView(activity);
		secondLabel.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
		secondLabel.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		secondLabel.setTextSize(16.0f);
		secondLabel.setTypeface(typeface);
		secondLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		thirdLabel = new TextView(activity);
		thirdLabel.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
		thirdLabel.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		thirdLabel.setTextSize(16.0f);
		thirdLabel.setTypeface(typeface);
		thirdLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		fourthLabel = new TextView(activity);
		fourthLabel.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
		fourthLabel.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		fourthLabel.setTextSize(16.0f);
		fourthLabel.setTypeface(typeface);
		fourthLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		fifthLabel = new TextView(activity);
		fifthLabel.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
		fifthLabel.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		fifthLabel.setTextSize(16.0f);
		fifthLabel.setTypeface(typeface);
		fifthLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		firstLabel.setText(Translations.getInstance(this.activity).getText(this.activity, "234"));
		// Keeps the translated text up to the first "=" and then up to the first ":"; for example,
		// "Label: x = y" becomes "Label: x " and then "Label".
		secondLabel.setText(Translations.getInstance(this.activity).getText(this.activity, "96").split("=")[0].split(":")[0]);
		thirdLabel.setText(Translations.getInstance(this.activity).getText(this.activity, "5114"));
		fourthLabel.setText(Translations.getInstance(this.activity).getText(this.activity, "5115"));
		fifthLabel.setText(Translations.getInstance(this.activity).getText(this.activity, "91").split("=")[0].split(":")[0]);
		
		firstField = new HintEditText(activity);
		secondField = new HintEditText(activity);
		thirdField = new HintEditText(activity);
		fourthField = new HintEditText(activity);
		fifthField = new HintEditText(activity);
		
		// An edit text already set on the shared helper is kept; the first field only becomes its
		// target when it has none.
		if(inputHelper.getEditText() == null) {
			inputHelper.setEditText(firstField);
		}
		
		// Decimal input is requested only while a hardware keyboard is exposed; otherwise the
		// input type is 0.
		boolean hardKeyboardHidden = FormatUtils.isHardKeyboardHidden();
		
		firstField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Only the first three fields get explicit ids (13, 14, 15); the fourth and fifth keep the
		// default.
		firstField.setId(13);
		firstField.setTextSize(16.0f);
		firstField.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		firstField.setTypeface(typeface);
		firstField.setPadding(0, 0, 5, 0);
		firstField.setInputType(hardKeyboardHidden ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
		firstField.setOnKeyListener(this);
		firstField.setOnFocusChangeListener(this);
		// Lets a tap give the field focus, which is what triggers onFocusChange and the delayed
		// refocus.
		firstField.setFocusableInTouchMode(true);
		
		secondField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		secondField.setId(14);
		secondField.setTextSize(16.0f);
		secondField.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		secondField.setTypeface(typeface);
		secondField.setPadding(0, 0, 5, 0);
		secondField.setInputType(hardKeyboardHidden ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
		secondField.setOnKeyListener(this);
		secondField.setOnFocusChangeListener(this);
		secondField.setFocusableInTouchMode(true); 
		
		thirdField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		thirdField.setId(15);
		thirdField.setTextSize(16.0f);
		thirdField.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		thirdField.setTypeface(typeface);
		thirdField.setPadding(0, 0, 5, 0);
		thirdField.setInputType(hardKeyboardHidden ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
		thirdField.setOnKeyListener(this);
		thirdField.setOnFocusChangeListener(this);
		thirdField.setFocusableInTouchMode(true);
		
		fourthField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		fourthField.setTextSize(16.0f);
		fourthField.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		fourthField.setTypeface(typeface);
		fourthField.setPadding(0, 0, 5, 0);
		fourthField.setInputType(hardKeyboardHidden ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
		fourthField.setOnKeyListener(this);
		fourthField.setOnFocusChangeListener(this);
		fourthField.setFocusableInTouchMode(true);
		
		fifthField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		fifthField.setTextSize(16.0f);
		fifthField.setTextColor(SettingsStore.getInstance(this.activity).getFontColor());
		fifthField.setTypeface(typeface);
		fifthField.setPadding(0, 0, 5, 0);
		fifthField.setInputType(hardKeyboardHidden ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
		fifthField.setOnKeyListener(this);
		fifthField.setOnFocusChangeListener(this);
		fifthField.setFocusableInTouchMode(true);
		
		// Labels are added before fields, so children 0 to 4 are the labels and 5 to 9 are the
		// fields.
		addView(firstLabel);
		addView(secondLabel);
		addView(thirdLabel);
		addView(fourthLabel);
		addView(fifthLabel);
		addView(firstField);
		addView(secondField);
		addView(thirdField);
		addView(fourthField);
		addView(fifthField);
	}
	
	/**
	 * Only when the controller reports no carbs, starts a thread that waits 250 ms and then, on
	 * the UI thread, focuses the first field unless input is suspended, and resumes input.
	 */
	public final void close() {
		if(!controller.hasCarbs()) {
			new Thread(new PendingFocusTask(this)).start();
		}
	}
	
	/**
	 * A field that already holds text keeps it, so binding again never overwrites typed input; an
	 * item value is copied only when FormatUtils.isNonZero accepts it. Hints are replaced on every
	 * call.
	 */
	public final void bind(BolusItem item) {
		if(firstField.getText().length() == 0 && FormatUtils.isNonZero(item.getTitle())) firstField.setPlainText(item.getTitle());
		if(secondField.getText().length() == 0 && FormatUtils.isNonZero(item.getSubtitle())) secondField.setPlainText(item.getSubtitle());
		if(thirdField.getText().length() == 0 && FormatUtils.isNonZero(item.getValue())) thirdField.setPlainText(item.getValue());
		if(fourthField.getText().length() == 0 && FormatUtils.isNonZero(item.getUnit())) fourthField.setPlainText(item.getUnit());
		if(fifthField.getText().length() == 0 && FormatUtils.isNonZero(item.getNote())) fifthField.setPlainText(item.getNote());
		firstField.setHint(item.getDate());
		secondField.setHint(item.getTime());
		thirdField.setHint(item.getCategory());
		fourthField.setHint(item.getDescription());
		fifthField.setHint(item.getComment());
		// The controller is taken from the item, and the item gets this view back, linking the two
		// in both directions.
		controller = item.getBolusCalculator();
		item.setBolusView(this);
		// Moves each caret to the end of its text; for example, a field holding "12.5" gets
		// selection 4.
		int firstEditable = firstField.getText().length();
		firstField.setSelection(firstEditable);
		int secondEditable = secondField.getText().length();
		secondField.setSelection(secondEditable);
		int thirdEditable = thirdField.getText().length();
		thirdField.setSelection(thirdEditable);
		int fourthEditable = fourthField.getText().length();
		fourthField.setSelection(fourthEditable);
		int fifthEditable = fifthField.getText().length();
		fifthField.setSelection(fifthEditable);
	}
	
	/**
	 * Draws the cell background image inset by the small padding on both sides.
	 * 
	 * @param canvas The canvas to draw on.
	 */
	public final void onDraw(Canvas canvas) {
		// The bitmap is stretched to the full view height and inset horizontally; for example,
		// with width 400 and paddingSmall 5, it fills x 5 to 395.
		Bitmap cellImage = BitmapCache.getBolusRechnerTopCell();
		int width = getWidth() - PaddingDimens.paddingSmall * 2;
		int offsetLeft = PaddingDimens.paddingSmall;
		sourceRect.right = cellImage.getWidth();
		sourceRect.bottom = cellImage.getHeight();
		destRect.left = offsetLeft;
		destRect.right = width + offsetLeft;
		destRect.bottom = getHeight();
		canvas.drawBitmap(cellImage, sourceRect, destRect, null);
	}
	
	/**
	 * Runs on both gain and loss, so the helper follows the last field whose focus changed either
	 * way. Only a gain records focusedField and starts the delayed refocus. In every case, the
	 * enter block is cleared and the controller resumes input.
	 */
	public final void onFocusChange(View field, boolean gainFocus) {
		if(field instanceof EditText) {
			inputHelper.setEditText((EditText)field);
			
			if(field instanceof HintEditText) {
				if(gainFocus == true) {
					focusedField = (HintEditText)field;
					new Thread(new FieldFocusTask(this)).start();
				}
			}
		}

		inputHelper.setEnterBlocked(false);
		controller.resumeInput();
	}
	
	/**
	 * Enter is recognised from the event's key code or from keyCode 6. It is consumed with true,
	 * and all other keys return false so default handling continues.
	 */
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || keyCode == 6) {
			// The five texts go to calculate in row order. A true result suspends input, which
			// FocusOnUiTask checks before it refocuses the first field.
			if(controller.calculate(firstField.getText().toString(), secondField.getText().toString(), thirdField.getText().toString(), fourthField.getText().toString(), fifthField.getText().toString())) controller.suspendInput();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Children are placed only when the bounds changed. For example, with a bitmap height of 250
	 * and a width of 401, cellHeight is 50 and the split is 401 * 3 / 5 = 240 (integer division),
	 * so rows start at y 0, 50, 100, 150 and 200.
	 */
	protected final void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
		if(hasChanged) {
			int cellHeight = BitmapCache.getBolusRechnerTopCell().getHeight() / 5;
			int leftEffectivePart1 = (right - left) * 3 / 5;
			firstLabel.layout(0, 0, leftEffectivePart1, cellHeight);
			secondLabel.layout(0, cellHeight, leftEffectivePart1, cellHeight * 2);
			thirdLabel.layout(0, cellHeight * 2, leftEffectivePart1, cellHeight * 3);
			fourthLabel.layout(0, cellHeight * 3, leftEffectivePart1, cellHeight * 4);
			fifthLabel.layout(0, cellHeight * 4, leftEffectivePart1, cellHeight * 5);
			// Runs after layout, so each label's getWidth already reflects the width just
			// assigned.
			FormatUtils.ellipsizeText(firstLabel, firstLabel.getWidth());
			FormatUtils.ellipsizeText(secondLabel, secondLabel.getWidth());
			FormatUtils.ellipsizeText(thirdLabel, thirdLabel.getWidth());
			FormatUtils.ellipsizeText(fourthLabel, fourthLabel.getWidth());
			FormatUtils.ellipsizeText(fifthLabel, fifthLabel.getWidth());
			// Fields span from the label split to the right edge, less paddingSmall.
			firstField.layout(leftEffectivePart1, 0, right - left - PaddingDimens.paddingSmall, cellHeight);
			secondField.layout(leftEffectivePart1, cellHeight, right - left - PaddingDimens.paddingSmall, cellHeight * 2);
			thirdField.layout(leftEffectivePart1, cellHeight * 2, right - left - PaddingDimens.paddingSmall, cellHeight * 3);
			fourthField.layout(leftEffectivePart1, cellHeight * 3, right - left - PaddingDimens.paddingSmall, cellHeight * 4);
			fifthField.layout(leftEffectivePart1, cellHeight * 4, right - left - PaddingDimens.paddingSmall, cellHeight * 5);
		}
	}
	
	/**
	 * Takes only the sizes from both specs and reports exactly those. The row height uses the same
	 * bitmap-height / 5 rule as onLayout, so the measured and laid-out rows agree.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int cellHeight = BitmapCache.getBolusRechnerTopCell().getHeight() / 5;
		int leftEffectivePart1 = width * 3 / 5;
		FormatUtils.ellipsizeText(firstLabel, firstLabel.getWidth());
		FormatUtils.ellipsizeText(secondLabel, secondLabel.getWidth());
		FormatUtils.ellipsizeText(thirdLabel, thirdLabel.getWidth());
		FormatUtils.ellipsizeText(fourthLabel, fourthLabel.getWidth());
		FormatUtils.ellipsizeText(fifthLabel, fifthLabel.getWidth());
		firstLabel.setWidth(leftEffectivePart1);
		firstLabel.setHeight(cellHeight);
		secondLabel.setWidth(leftEffectivePart1);
		secondLabel.setHeight(cellHeight);
		thirdLabel.setWidth(leftEffectivePart1);
		thirdLabel.setHeight(cellHeight);
		fourthLabel.setWidth(leftEffectivePart1);
		fourthLabel.setHeight(cellHeight);
		fifthLabel.setWidth(leftEffectivePart1);
		fifthLabel.setHeight(cellHeight);
		firstLabel.measure(leftEffectivePart1, cellHeight);
		secondLabel.measure(leftEffectivePart1, cellHeight);
		thirdLabel.measure(leftEffectivePart1, cellHeight);
		fourthLabel.measure(leftEffectivePart1, cellHeight);
		fifthLabel.measure(leftEffectivePart1, cellHeight);
		// Field widths are set from the whole width less paddingSmall, while onLayout then places
		// them in the right two fifths.
		firstField.setWidth(width - PaddingDimens.paddingSmall);
		firstField.setHeight(cellHeight);
		firstField.measure(width - PaddingDimens.paddingSmall, cellHeight);
		secondField.setWidth(width - PaddingDimens.paddingSmall);
		secondField.setHeight(cellHeight);
		secondField.measure(width - PaddingDimens.paddingSmall, cellHeight);
		thirdField.setWidth(width - PaddingDimens.paddingSmall);
		thirdField.setHeight(cellHeight);
		thirdField.measure(width - PaddingDimens.paddingSmall, cellHeight);
		fourthField.setWidth(width - PaddingDimens.paddingSmall);
		fourthField.setHeight(cellHeight);
		fourthField.measure(width - PaddingDimens.paddingSmall, cellHeight);
		fifthField.setWidth(width - PaddingDimens.paddingSmall);
		fifthField.setHeight(cellHeight);
		fifthField.measure(width - PaddingDimens.paddingSmall, cellHeight);
		setMeasuredDimension(width, height);
	}
}
