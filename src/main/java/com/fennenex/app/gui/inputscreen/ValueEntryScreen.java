/*
 * Edits one FieldDefinition value in a text field, optionally with an on-screen numeric keypad and
 * an ad banner. The static setters must provide currentEntry, nameView and title before
 * construction. refresh adds the banner, loads the value and hint and, when no keypad exists,
 * starts a thread running DelayedKeyboardTask, which waits 500 ms and then posts ShowKeyboardTask
 * to show the soft keyboard and attach this screen as editor listener. getErrorMessage checks the
 * text against range or plausibility limits, release copies it back into the entry and nameView,
 * and Enter or Done finishes the activity with result code 2.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.NumericKeyboardView;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;

/**
 * Page for editing a single value.
 */
public final class ValueEntryScreen extends PageContent implements OnClickListener,OnKeyListener,OnEditorActionListener {
	/**
	 * Banner added by refresh and rebuilt by close; when present, layout places it above the
	 * keypad or at the bottom.
	 */
	private AdBanner toolbar;
	private NavBarModel		navBar;
	/**
	 * Static and package-visible so ShowKeyboardTask can reach it; each constructor call replaces
	 * it, so it holds the newest screen's field.
	 */
	static EditTextItem 	editView;
	NavigationBarActivity	activity;
	private static FieldDefinition 	currentEntry;
	private static LabeledValueItem	nameView;
	private static String			title;
	/**
	 * 10 dp in pixels, computed once at class load; at density 2.0 it is 20 px, the top of the
	 * edit field.
	 */
	private static final int 		margin = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	
	// numeric keyboard stuff
	private NumericKeyboardView		keyboardView;
	private EditTextKeyListener 	keyboardListener;
	private boolean					useKeyboardView;
	
	// access to this object from the helper tasks
	ValueEntryScreen self;

	/**
	 * Constructor.
	 * 
	 * @param context Activity Context
	 */
	public ValueEntryScreen(NavigationBarActivity context) {
		super(context);
		self = this;
		this.activity 		= context;
		// ARGB colour: alpha 0xCC (204 of 255) over black, a mostly opaque dark background.
		this.setBackgroundColor(0xCC000000);
		this.navBar			= new NavBarModel();
		this.navBar.setLeftVisible(false);
		this.navBar.setLeftClickListener(null);
		if(SettingsStore.getInstance(context).isBlindMode()) {
			this.navBar.setRightVisible(true);
			this.navBar.setRightClickListener(this);
			this.navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(context).getText(context, "174"));
		} else {
			this.navBar.setRightVisible(false);
		}
		
		// The numeric keypad is used only for mandatory fields while no hardware keyboard is
		// exposed, per isHardKeyboardHidden.
		this.useKeyboardView = currentEntry.isMandatory() && !(FormatUtils.isHardKeyboardHidden());
		// useKeyboardView is passed to EditTextItem, and the keypad below is built only in that
		// case; otherwise refresh falls back to the delayed soft keyboard.
		this.editView	= new EditTextItem(this.activity, this.useKeyboardView);
		this.editView.setIconType(4);
		this.editView.setOnKeyListener(this);
		
		this.addView(this.editView);
		
		if(this.useKeyboardView) {
			this.keyboardListener = new EditTextKeyListener(this.activity);
			this.keyboardView     = new NumericKeyboardView(this.activity);
			this.keyboardView.setOnKeyboardActionListener(this.keyboardListener);
			// The listener types into the edit field's EditText, and Enter is left unblocked.
			this.keyboardListener.setEditText(this.editView.getEditText());
			this.keyboardListener.setEnterBlocked(false);
			
			this.addView(this.keyboardView);
		}
		
		context.setTitle(title);
	}
	
	public static void setNameView(LabeledValueItem view) {
		nameView = view;
	}
	
	public static void setCurrentEntry(FieldDefinition entry) {
		currentEntry = entry;
	}
	
	public static void setTitle(String titl) {
		title = titl;
	}
	
	/**
	 * Rebuild toolbar and keyboard views.
	 */
	@Override
	public final void close() {
		// close toolbar & detach view
		if(this.toolbar!=null) {
			this.removeView(this.toolbar.getView());
			this.toolbar = null;
		}
		// Banner, field and keypad are all removed and re-added in that order; the keypad is a new
		// view but keeps the same keyboardListener, so it still writes into editView.
		this.removeView(editView);
		if(this.keyboardView!=null) {
			this.removeView(this.keyboardView);
			this.keyboardView = null;
		}
		
		// load toolbar & attach view
		this.toolbar = AdController.getInstance(this.activity).createBanner(this.activity, this);
		this.addView(this.toolbar.getView());
		this.addView(editView);
		if(this.useKeyboardView) {
			this.keyboardView = new NumericKeyboardView(this.activity);
			this.keyboardView.setOnKeyboardActionListener(this.keyboardListener);
			this.addView(this.keyboardView);
		}
		
		this.editView.getEditText().requestFocus();
	}
	
	@Override
	public final NavBarModel getNavBar() {
		return this.navBar;
	}
	
	@Override
	public final String getTitle() {
		return title;
	}	

	/**
	 * Refresh the input field.
	 */
	@Override
	public final void refresh() {
		// create toolbar
		this.toolbar = AdController.getInstance(this.activity).createBanner(this.activity, this);
		this.addView(this.toolbar.getView());
		
		// set hint and value
		if(currentEntry==null) {
			throw new RuntimeException();
		}
		// An empty stored value is cleared with TextKeyListener.clear, which empties the Editable
		// and its meta-key state, instead of setting empty text.
		if(currentEntry.getValue().length() == 0) {
			TextKeyListener.clear(editView.getEditText().getText());
		}
		else {
			this.editView.setText(currentEntry.getValue());
		}
		this.editView.setHint(currentEntry.getName());
		this.editView.getEditText().requestFocus();
		
		// Only the soft-keyboard path needs the delayed show; with a keypad the system keyboard is
		// not forced.
		if(this.keyboardView==null) {
			final Thread delay = new Thread(new DelayedKeyboardTask(this));
			delay.start();
		}
	}
	
	/**
	 * Check the entered value.
	 * 
	 * @return Error message, or null if the value is accepted
	 */
	@Override
	public final String getErrorMessage() {
		// Only MODE_0 fields are checked; every other field returns null at once.
		if(currentEntry.getIndex() == Element.MODE_0) {
			// Lengths above 10 are looked up as UdtSpecStore specs; a missing spec, or one with
			// equal min and max, accepts any text.
			if(currentEntry.getLength() > 10) {
				final Element spec = UdtSpecStore.getInstance(this.activity).getSpec(currentEntry.getLength());
				if(spec == null) {
					return null;
				}
				if(spec.getMinValue() != spec.getMaxValue()) {
					String text = this.editView.getText();
					double value = 0.0;
					try {
						// Accepts a comma as the decimal mark; text that cannot be parsed becomes NaN
						// and fails the range unless it is blank.
						text = text.replaceAll(",", ".");
						value = Double.parseDouble(text);
					}
					catch(Exception e) {
						// unparsable input is outside any range
						value = Double.NaN;
					}
					// Example: with min 0 and max 10, 5,5 becomes 5.5 and passes, 12 returns the
					// key-5169 text filled with both formatted limits, and a blank field passes.
					return value >= spec.getMinValue() && value <= spec.getMaxValue() ? null
							: text.trim().length() == 0 ? null
							: Translations.getInstance(this.activity).getTextWithTwoArgs(this.activity, "5169", FormatUtils.formatNumber(spec.getMinValue()), FormatUtils.formatNumber(spec.getMaxValue()));
				}
			}
			else if(currentEntry.getLength() == 1 && FormatUtils.parseFloat(FormatUtils.convertIntegerUnits(this.editView.getText(), this.activity)) > 1000.0F) {
				final String unit = ProfileSettings.getInstance(this.activity).getGlucoseUnit() == 1 ? "mmol/l" : "mg/dl";
				return Translations.getInstance(this.activity).getTextWithArg(this.activity, "5478", Translations.getInstance(this.activity).getText(this.activity, "234") + " (" + this.editView.getText() + " " + unit + ")");
			}
		}
		return null;
	}
	
	/**
	 * Force changes in sub-items to be saved.
	 */
	@Override
	public final void release() {
		if(currentEntry==null) {
			throw new RuntimeException();
		}
		// Exact, case-sensitive comparison; on any difference the entry is marked visible and
		// nameView shows the new value with a "left; right" content description.
		if(!currentEntry.getValue().equals(this.editView.getText().toString())) {
			currentEntry.setVisible(true);
			currentEntry.setValue(this.editView.getText().toString());
			nameView.setRightText(currentEntry.getValue());
			nameView.setContentDescription(nameView.getLeftText() + "; " + nameView.getRightText());
		}
	}
	
	@Override
	public final void onClick(View v) {
		// Only a click from the host's target view closes the screen.
		if(v==this.activity.getHost().getTargetView()) {
			this.activity.closeScreen();
		}
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter or IME Done hides the keyboard and finishes with result 2; returning false leaves
		// the event unconsumed.
		if(((event!=null) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || (actionId==EditorInfo.IME_ACTION_DONE)) {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.findFocus().getApplicationWindowToken(), 0);
			final Intent intent = new Intent();
			this.activity.setResult(2, intent);
			this.activity.finish();
		}
		
		return false;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_ENTER) {
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The keypad height is picked by orientation from NumericKeyboardView's landscape or
		// portrait grid height.
		final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final int keyboardHeight;
		if(landscape) {
			keyboardHeight = NumericKeyboardView.landscapeGridHeight;
		}
		else {
			keyboardHeight = NumericKeyboardView.portraitGridHeight;
		}
		
		// Children move only when the size changed. With banner and keypad, the banner band ends
		// where the keypad begins: at a height of 1000, keypad 300 and dialogHeight 100, the
		// banner spans 600 to 700 and the keypad 700 to 1000.
		if(changed) {
			if(this.toolbar!=null) {
				this.editView.layout(l, margin, r, margin+ListDimens.listIconSize);
				if(this.keyboardView!=null) {
					this.toolbar.layout(b-t-DialogDimens.dialogHeight-keyboardHeight, r-l, b-t-keyboardHeight);
					this.keyboardView.layout(0, b-t-keyboardHeight, r-l, b-t);
				}
				else {
					this.toolbar.layout(b-t-DialogDimens.dialogHeight, r-l, b-t);
				}
			}
			else {
				this.editView.layout(l, margin, r, margin+ListDimens.listIconSize);
				if(this.keyboardView!=null) {
					this.keyboardView.layout(0, b-t-keyboardHeight, r-l, b-t);
				}
			}
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final int keyboardHeight;
		if(landscape) {
			keyboardHeight = NumericKeyboardView.landscapeGridHeight;
		}
		else {
			keyboardHeight = NumericKeyboardView.portraitGridHeight;
		}
		
		// Measure view sizes
		if(this.toolbar!=null) {
			this.editView.measure(width, ListDimens.listIconSize);
			if(this.keyboardView!=null) {
				this.toolbar.measure(width, DialogDimens.dialogHeight);
				this.keyboardView.measure(width, keyboardHeight);
			}
			else {
				this.toolbar.measure(width, DialogDimens.dialogHeight);
			}
		}
		else {
			this.editView.measure(width, ListDimens.listIconSize);
			if(this.keyboardView!=null) {
				this.keyboardView.measure(width, keyboardHeight);
			}
		}
		
		this.setMeasuredDimension(width, height);
	}
}
