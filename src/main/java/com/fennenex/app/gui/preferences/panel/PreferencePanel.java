/*
 * Edits one of four settings groups through up to two text fields, chosen by the mode passed in:
 * receiver name and number, low and high glucose limits, patient name, or a PIN typed twice.
 * populateFields loads stored values into the fields, release writes changed values back, and
 * getErrorMessage checks and stores the PIN. refresh starts ShowKeyboardDelay, which hands
 * ShowKeyboardTask to the UI thread to raise the keyboard and make this panel the editor-action
 * listener. A later Enter or Done then finishes the activity.
 */
package com.fennenex.app.gui.preferences.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.strings.Translations;

/**
 * Mode 0: SMS preferences
 * Mode 1: glucose limits preferences
 * Mode 2: patient name
 * Mode 3: PIN
 */
public final class PreferencePanel extends PageContent implements DialogInterface.OnClickListener, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

	/**
	 * Ten density-independent pixels converted to pixels with the display density, e.g. 20 px at
	 * density 2.0; used as the top margin above the first field.
	 */
	private static final int padding = (int)(10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

	private AdBanner adBanner;
	private NavBarModel navButton;
	
	/**
	 * Selects which settings the fields edit (0 to 3); any other value leaves both fields with no
	 * text, hint or input mode set.
	 */
	int mode = -1;
	/**
	 * Both fields are created once in the constructor and reused; populateFields only reconfigures
	 * and re-adds them.
	 */
	EditTextItem firstField, secondField;
	NavigationBarActivity activity;

	public PreferencePanel(final NavigationBarActivity activity, final int mode) {
		super(activity);
		this.activity = activity;
		this.mode = mode;
		// The left button is hidden; the right one appears only in blind mode, with a translated
		// title, and its click reaches onClick(View), which closes the screen.
		this.navButton = new NavBarModel();
		navButton.setLeftVisible(false);
		navButton.setLeftClickListener(null);
		if(SettingsStore.getInstance(activity).isBlindMode()) {
			navButton.setRightVisible(true);
			navButton.setRightClickListener(this);
			navButton.selectFirst();
			navButton.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
		} else {
			navButton.setRightVisible(false);
		}

		firstField = new EditTextItem(activity, false);
		firstField.setIconType(1);
		firstField.setEditKeyListener(this);
		firstField.setFocusableInTouchMode(true);
		secondField = new EditTextItem(activity, false);
		secondField.setIconType(3);
		secondField.setEditKeyListener(this);
		secondField.setFocusableInTouchMode(true);
		// The fields must exist before populateFields runs; registering with DisplaySettings is
		// what refresh later checks to decide whether to rebuild.
		populateFields();
		DisplaySettings.getInstance().registerView(this);
	}

	/**
	 * Detaches both fields, fills text, hints and input modes from stored settings for the current
	 * mode, focuses the first field and attaches both again; runs at construction, on close and
	 * whenever refresh finds the panel unregistered.
	 */
	private void populateFields() {
		// Removing first keeps the addView calls at the end from attaching an already attached
		// child, which Android rejects with an exception.
		if(firstField != null)
			removeView(firstField);
		if(secondField != null)
			removeView(secondField);
		switch(this.mode) {
			case 0: {
				firstField.setHint(Translations.getInstance(activity).getText(activity, "647"));
				firstField.setText(SettingsStore.getInstance(activity).getReceiverNameSms());
				secondField.setHint(Translations.getInstance(activity).getText(activity, "646"));
				secondField.setNumberMode();
				secondField.setText(SettingsStore.getInstance(activity).getReceiverNumberSms());
				break;
			}	
			case 1: {
				String unitText;
				int u = ProfileSettings.getInstance(activity).getGlucoseUnit();
				if(u == 0) unitText = " [mg/dl]"; else unitText = " [mmol/l]";
				// A stored "0" marks an unset limit and shows an empty field; any other stored
				// value has to parse as an integer here.
				if(!SettingsStore.getInstance(activity).getLimitMinSms().equals("0")) {
					int min = Integer.parseInt(SettingsStore.getInstance(activity).getLimitMinSms());
					firstField.setText(FormatUtils.convertSignedNumber(String.valueOf(min), activity));
				} else {
					firstField.setText("");
				}
				firstField.setPlainTextMode();
				firstField.setHint(Translations.getInstance(activity).getText(activity, "141") + unitText);
				if(!SettingsStore.getInstance(activity).getLimitMaxSms().equals("0")) {
					int max = Integer.parseInt(SettingsStore.getInstance(activity).getLimitMaxSms());
					secondField.setText(FormatUtils.convertSignedNumber(String.valueOf(max), activity));
				} else {
					secondField.setText("");
				}
				secondField.setPlainTextMode();
				secondField.setHint(Translations.getInstance(activity).getText(activity, "142") + unitText);
				// Puts each cursor after the existing text, e.g. at position 3 for "120", so
				// typing appends.
				int pos = firstField.getEditText().getText().length();
				firstField.getEditText().setSelection(pos);
				pos = secondField.getEditText().getText().length();
				secondField.getEditText().setSelection(pos);
				break;
			}
			case 2: {
				firstField.setIconType(4);
				firstField.setText(SettingsStore.getInstance(activity).getPatientNameSms());
				firstField.setHint(Translations.getInstance(activity).getText(activity, "645"));
				break;
			}
			
			case 3: {
				// "empty" is the stored marker for no PIN and is shown as blank; both fields get
				// the current PIN, so saving it unchanged passes the match check in
				// getErrorMessage.
				String s;
				if(SettingsStore.getInstance(activity).getPin().equals("empty"))
					s = "";
				else
					s = SettingsStore.getInstance(activity).getPin();
				firstField.setText(s);
				firstField.setNumberMode();
				firstField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				firstField.setHint(Translations.getInstance(activity).getText(activity, "664"));
				secondField.setText(s);
				secondField.setNumberMode();
				secondField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				secondField.setHint(Translations.getInstance(activity).getTextWithOneArg(activity, "5470", Translations.getInstance(activity).getText(activity, "664")));
				break;
			}
		}

		DisplaySettings.getInstance().setLandscape(true);
		firstField.getEditText().requestFocus();
		// Mode 2 attaches the second field too, but onMeasure and onLayout skip it, so it is never
		// sized or placed.
		addView(firstField);
		addView(secondField);
	}

	@Override
	public final void close() {
		release();
		populateFields();
	}

	@Override
	public final NavBarModel getNavBar() {
		return navButton;
	}

	@Override
	public final String getTitle() {
		String text = "";
		switch(mode) {
			case 0: text = "SMS-" + Translations.getInstance(activity).getText(activity, "4439"); break;
			case 1: text = Translations.getInstance(activity).getText(activity, "140"); break;
			case 2: text = Translations.getInstance(activity).getText(activity, "645"); break;
			case 3: text = Translations.getInstance(activity).getText(activity, "336"); break;
		}
		return text;
	}

	@Override
	public final void refresh() {
		if(DisplaySettings.getInstance().isUnregistered(this)) {
			populateFields();
			DisplaySettings.getInstance().registerView(this);
		}
		if(mode != 1)
			new Thread(new ShowKeyboardDelay(this)).start();
	}

	@Override
	public final String getErrorMessage() {
		String message = null;
		if(mode == 3) {
			String s1 = firstField.getText();
			String s2 = secondField.getText();
			if(s1.length() > 0 && s2.length() > 0 && s1.equals(s2)) {
				SettingsStore.getInstance(activity).setPin(s1);
			} else if(s1.length() == 0 && s2.length() == 0) {
				if(!SettingsStore.getInstance(activity).getPin().equals("empty"))	
					SettingsStore.getInstance(activity).setPin("empty");
			} else
				message = Translations.getInstance(activity).getTextWithOneArg(activity, "5471", Translations.getInstance(activity).getText(activity, "664"));
		}
		return message;
	}

	@Override
	public final void release() {
		String s1, s2;
		s1 = firstField.getText();
		s2 = secondField.getText();
		switch(mode) {
			case 0: {
				if(!SettingsStore.getInstance(activity).getReceiverNameSms().equals(s1))
					SettingsStore.getInstance(activity).setReceiverNameSms(s1);
				if(!SettingsStore.getInstance(activity).getReceiverNumberSms().equals(s2))
					SettingsStore.getInstance(activity).setReceiverNumberSms(s2);
				break;
			}
			case 1: {
				// Keeps only digits, dots and commas before FormatUtils.formatRounded builds the
				// stored string, e.g. "120 mg/dl" becomes "120" and "-5" becomes "5".
				s1 = s1.replaceAll("[^0-9.,]+", "");
				s2 = s2.replaceAll("[^0-9.,]+", "");
				String min = FormatUtils.formatRounded(s1, activity);
				if(!SettingsStore.getInstance(activity).getLimitMinSms().equals(min))
					SettingsStore.getInstance(activity).setLimitMinSms(min);
				String max = FormatUtils.formatRounded(s2, activity);
				if(!SettingsStore.getInstance(activity).getLimitMaxSms().equals(max))
					SettingsStore.getInstance(activity).setLimitMaxSms(max);
				break;
			}
			case 2: {
				if(!SettingsStore.getInstance(activity).getPatientNameSms().equals(s1))
					SettingsStore.getInstance(activity).setPatientNameSms(s1);
				break;
			}	
		}
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch(which) {
			case AlertDialog.BUTTON_POSITIVE:
				SettingsStore.getInstance(activity).setPin("empty");
				Intent result = new Intent();
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
				break;
		}
	}

	@Override
	public final void onClick(final View view) {
		activity.closeScreen();
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findFocus().getApplicationWindowToken(), 0);
			Intent result = new Intent();
			activity.setResult(2, result);
			activity.finish();
		}
		return false;
	}
	
	@Override
	public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
			return true;
		else
			return false;
	}

	@Override
	protected final void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
		firstField.layout(l, padding, r, padding+ListDimens.listIconSize);
		if(mode != 2)
			secondField.layout(0, padding+ListDimens.listIconSize, r, padding+(ListDimens.listIconSize*2));
		if(adBanner != null) {
			adBanner.layout(((b-t)-DialogDimens.dialogHeight), r-l, b-t);
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		firstField.measure(width, ListDimens.listIconSize);
		if(mode != 2)
			secondField.measure(width, ListDimens.listIconSize);
		if(adBanner != null) {
			adBanner.measure(width, DialogDimens.dialogHeight);
		}
		setMeasuredDimension(width, height);
	}

}
