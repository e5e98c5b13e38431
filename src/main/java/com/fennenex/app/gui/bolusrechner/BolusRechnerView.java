/*
 * Provides the calculator page: a list with one editable input item and a result row, plus an
 * optional numeric keyboard docked below. Each input change comes back through calculate, which
 * stores the five raw texts, computes results with BolusCalculator and calls setupViews to rebuild
 * the list from those texts. Those stored text fields are therefore the state that survives each
 * rebuild. Fields with no text yet come from stored settings or the profile, or stay empty in
 * blank mode. suspendInput, resumeInput and close hide or restore the keyboard, and the layout
 * methods split the height between list and keyboard.
 */
package com.fennenex.app.gui.bolusrechner;

import android.content.res.Configuration;
import android.view.View;

import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.NumericKeyboardView;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.BolusCalculator;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.listitem.BolusItem;
import com.fennenex.lib.listitem.StringArrayItem;
import com.fennenex.lib.strings.Translations;

public final class BolusRechnerView extends PageContent implements View.OnClickListener {
	private BolusRechnerActivity activity;
	private BaseListView listView;
	private SectionListAdapter adapter;
	private EditTextKeyListener keypadListener;
	private NumericKeyboardView keyboard;
	private BolusItem formData;
	private NavBarModel navModel;
	/**
	 * Strings returned by the last calculate, shown by the result item that setupViews adds.
	 */
	private String[] results;
	/**
	 * Last raw text of each input field, set by calculate and preferred by setupViews over
	 * defaults; null means none yet.
	 */
	private String carbsText = null;
	private String glucoseText = null;
	private String insulinText = null;
	private String timeText = null;
	private String extraText = null;
	/**
	 * Set only by a successful calculation: true when its carbs value was above zero; read through
	 * hasCarbs.
	 */
	private boolean carbsPositive;
	private boolean inputSuspended = false;
	
	public BolusRechnerView(BolusRechnerActivity activity) {
		super(activity);
		this.activity = activity;
		// Created before setupViews, which hands it to the adapter.
		keypadListener = new EditTextKeyListener();
		
		setupViews();
		
		navModel = new NavBarModel();
		navModel.setLeftVisible(false);
		
		// Outside blank mode the right button finishes the activity through onClick.
		if(!BolusRechnerActivity.blankMode) {
			navModel.setRightVisible(true);
			navModel.setRightClickListener(this);
			navModel.selectFirst();
			navModel.setRightTitle(Translations.getInstance(activity).getText(activity, "530"));
		} else {
			navModel.setRightVisible(false);
			navModel.setRightClickListener((View.OnClickListener)null);
		}
		
		carbsPositive = false;
		// calculate returns true on success, and that value is stored as inputSuspended, which
		// showKeyboard checks before adding the keyboard.
		inputSuspended = calculate(formData.getTitle(), formData.getSubtitle(),
				   formData.getValue(), formData.getUnit(), formData.getNote());
		showKeyboard();
	}
	
	/**
	 * Rebuilds the list from scratch: old children are removed, a new adapter and form item are
	 * made and filled, and any existing keyboard is added back after the list so it stays the last
	 * child.
	 */
	private void setupViews() {
		if(listView != null) {
    		removeView(listView);
    	}
		
		if(keyboard != null) {
    		removeView(keyboard);
    	}
		
		listView = new BaseListView(activity);
		
		adapter = new SectionListAdapter(activity);
		adapter.setListener(keypadListener);
		
		formData = new BolusItem();
		formData.setBolusCalculator(this);
		
		// Each field takes its saved text first, then an empty string in blank mode, then a stored
		// or profile default.
		if(carbsText == null) {
			if(BolusRechnerActivity.blankMode) {
				formData.setTitle("");
			} else {
				formData.setTitle(SettingsStore.getInstance(activity).getLastSavedBzValue());
			}
		} else {
			formData.setTitle(carbsText);
		}
		
		String glucose = glucoseText;
		
		// Glucose unit 0 is labeled mg/dl, any other value mmol/l.
		if(ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
			formData.setDate("[mg/dl]");
			formData.setTime("[mg/dl]");
			
			if(glucose == null) {
				if(BolusRechnerActivity.blankMode) {
					formData.setSubtitle("");
				} else {
					// Default glucose is the midpoint of the target range, using integer division;
					// for example, min 80 and max 150 give (150 - 80) / 2 + 80 = 115.
					int newValue = ((ProfileSettings.getInstance(activity).getTargetRangeMax() - ProfileSettings.getInstance(activity).getTargetRangeMin()) / 2) + ProfileSettings.getInstance(activity).getTargetRangeMin();
					formData.setSubtitle(String.valueOf(newValue));
				}
			} else {
				formData.setSubtitle(glucose);
			}
		} else {
			formData.setDate("[mmol/l]");
			formData.setTime("[mmol/l]");
			
			if(glucose == null) {
				if(BolusRechnerActivity.blankMode) {
					formData.setSubtitle("");
				} else {
					int newValue = ((ProfileSettings.getInstance(activity).getTargetRangeMax() - ProfileSettings.getInstance(activity).getTargetRangeMin()) / 2) + ProfileSettings.getInstance(activity).getTargetRangeMin();
					// The midpoint is computed the same way, then converted and shown with two
					// decimals.
					formData.setSubtitle(FormatUtils.formatTwoDecimals(FormatUtils.convertUnits(newValue, activity)));
				}
			} else {
				formData.setSubtitle(glucose);
			}
		}
		
		int interval = SettingsStore.getInstance(activity).getLastSavedValueTime();
		int intervalIndex = -1;
		String insulin = insulinText;
		
		float[] correctionFactors = ProfileSettings.getInstance(activity).getCorrectionRules();
		// A factor is picked only when a last saved time exists and the first factor is above -1;
		// the index is that time divided by 100, so 1430 gives 14.
		if(interval >= 0 && correctionFactors[0] > -1) {
			intervalIndex = interval / 100;
			
			if(insulin == null) {
				if(BolusRechnerActivity.blankMode) {
					insulin = "";
				} else {
					String newValue = String.valueOf(correctionFactors[intervalIndex]);
					
					// drop a zero fraction, otherwise use the locale's decimal separator
					if(newValue.indexOf('.') >= 0) {
		        		// The fraction digits decide the format: "2.0" becomes "2", while "1.5"
		        		// becomes "1,5" when the separator is a comma.
		        		if(Integer.parseInt(newValue.substring(newValue.indexOf('.') + 1)) == 0) {
		        			newValue = newValue.substring(0, newValue.indexOf('.'));
		        		} else {
		        			newValue = newValue.replace('.', FormatUtils.decimalSeparator());
		        		}
		        	}
					
					insulin = FormatUtils.convertSignedNumber(newValue, activity);
				}
			}
		}
		
		formData.setValue(insulin);
		
		String broteinne = this.extraText;
		float[] beFactors = ProfileSettings.getInstance(activity).getBeFactors();
		// Filled only when no text was entered for this field before; with no saved time or
		// factors and no text, it stays null.
		if(interval >= 0 && beFactors[0] > -1 && broteinne == null) {
			if(BolusRechnerActivity.blankMode) {
				broteinne = "";
			} else {
				broteinne = String.valueOf(beFactors[interval / 100]);
			
				// drop a zero fraction, otherwise use the locale's decimal separator
				if(broteinne.indexOf('.') >= 0) {
					if(Integer.parseInt(broteinne.substring(broteinne.indexOf('.') + 1)) == 0) {
						broteinne = broteinne.substring(0, broteinne.indexOf('.'));
					} else {
						broteinne = broteinne.replace('.', FormatUtils.decimalSeparator());
					}
		    	}
			}
		}
		
		formData.setNote(broteinne);
		
		if(timeText == null) {
			if(BolusRechnerActivity.blankMode) {
				// Written into the field itself, so later rebuilds keep this value instead of
				// reading settings again.
				timeText = "";
			} else {
				timeText = SettingsStore.getInstance(activity).getLastSavedBeValue();
			}
		}
		
		formData.setUnit(timeText);
		
		formData.setCategory(Translations.getInstance(activity).getText(activity, "5114"));
		formData.setDescription(Translations.getInstance(activity).getText(activity, "5115"));
		// Keeps the part of the translated text before the first '=' and then before the first
		// ':', so "abc: d=e" gives "abc".
		formData.setComment(Translations.getInstance(activity).getText(activity, "91").split("=")[0].split(":")[0]);
		
		// The form item and the result item are both added to section 0.
		adapter.addItem(formData, 0);
		
		StringArrayItem resultItems = new StringArrayItem();
		resultItems.setValues(results);
		adapter.addItem(resultItems, 0);
		
		DisplaySettings.getInstance().registerView(this);
		listView.setAdapter(adapter);
		addView(listView);
		
		if(keyboard != null) {
			addView(keyboard);
		}
		
		boolean landscape = (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE);
		
		// In landscape, unless input is suspended, the list scrolls to its last row.
		if(landscape && !inputSuspended) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}
	
	private void showKeyboard() {
		// Adds a keyboard only when isHardKeyboardHidden() returns false and input is not
		// suspended.
		if(!FormatUtils.isHardKeyboardHidden() && !inputSuspended) {
			keyboard = new NumericKeyboardView(activity);
			keyboard.setOnKeyboardActionListener(keypadListener);
		    addView(keyboard);
		}
	}
	
	private void hideKeyboard() {
		removeView(keyboard);
		// Cleared so that setupViews and the layout methods treat the keyboard as absent.
		keyboard = null;
	}
	
	/**
	 * Returns true when BolusCalculator gives a non-empty result array. It returns false for a
	 * null or empty result or any exception, including a null argument. The raw texts are stored
	 * before parsing, so they are kept even when parsing fails.
	 */
	public final boolean calculate(String carbs,
								   String glucose,
								   String insulin,
								   String time,
								   String broteinne) {
		boolean hasError = false;
		
		try {
			carbsText = carbs;
			glucoseText = glucose;
			insulinText = insulin;
			timeText = time;
			extraText = broteinne;
		
			float carbsValue = 0.0f;
			// Empty texts count as 0; the time field is parsed by GlucoseFormatter, the others by
			// parseLeadingFloat.
			if(carbs.length() > 0) {
				carbsValue = FormatUtils.parseLeadingFloat(carbs);
			}
		
			float glucoseValue = 0.0f;
			if(glucose.length() > 0) {
				glucoseValue = FormatUtils.parseLeadingFloat(glucose);
			}
			
			float insulinValue = 0.0f;
			if(insulin.length() > 0) {
				insulinValue = FormatUtils.parseLeadingFloat(insulin);
			}
		
			float timeValue = 0.0f;
			if(time.length() > 0) {
				timeValue = GlucoseFormatter.parseValueRange(time);
			}
		
			float broteinneValue = 0.0f;
			if(broteinne.length() > 0) {
				broteinneValue = FormatUtils.parseLeadingFloat(broteinne);
			}
		
			results = BolusCalculator.calculate(carbsValue, glucoseValue, insulinValue, timeValue, broteinneValue, activity);
		
			// Rebuilds the list so the new results and texts are shown.
			setupViews();
			
			hasError = (results == null || results.length == 0);
			
			if(!hasError) {
				carbsPositive = (carbsValue > 0);
			}
		} catch (Exception ex) {
			hasError = true;
		}
		
		return !hasError;
	}
	
	/**
	 * Called when the info dialog is dismissed; closes the form item's bolus view if both exist.
	 */
	public final void onPopupDismissed() {
		if(formData != null) {
			if(formData.getBolusView() != null) {
				formData.getBolusView().close();
			}
		}
	}
	
	@Override
	public final NavBarModel getNavBar() {
		return navModel;
	}
	
	@Override
	public final String getTitle() {
		return Translations.getInstance(activity).getText(activity, "5099");
	}
	
	@Override
	public final void refresh() {
		
	}
	
	@Override
	public final void release() {
		
	}
	
	@Override
	public final void close() {
		// Removes the keyboard and rebuilds the list; the keyboard is not added again here.
		hideKeyboard();
		setupViews();
	}
	
	public final boolean hasCarbs() {
		return carbsPositive;
	}
	
	public final void suspendInput() {
		hideKeyboard();
		inputSuspended = true;
	}
	
	public final void resumeInput() {
		// Cleared first because showKeyboard adds no keyboard while the flag is set.
		inputSuspended = false;
		showKeyboard();
	}
	
	public final boolean isInputSuspended() {
		return inputSuspended;
	}
	
	@Override
	public final void onClick(View v) {
		// Wired to the right navigation button outside blank mode; sets result 1 and closes the
		// activity.
		activity.setResult(1);
		activity.finish();
	}
	
	@Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    	// The keyboard's height comes from NumericKeyboardView by orientation, and the keyboard is
    	// docked at the bottom with the list filling the rest. For example, height 800 with a 300
    	// grid puts the keyboard at 500-800 and the list at 0-500; without a keyboard the list
    	// gets the full height.
    	int gridHeight;
    	boolean landscape = (getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE);
    	if(landscape) {
    		gridHeight = NumericKeyboardView.landscapeGridHeight;
		} else {
			gridHeight = NumericKeyboardView.portraitGridHeight;
		}
    	
		if(keyboard != null) {
			keyboard.measure(r - l, gridHeight);
    		keyboard.layout(0, b - t - gridHeight, r - l, b - t);
		} else {
			gridHeight = 0;
		}
		
		listView.layout(0, 0, r - l, b - t - gridHeight);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec); 
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int gridHeight;
		
		boolean landscape = (getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE);
    	
    	if(landscape) {
    		gridHeight = NumericKeyboardView.landscapeGridHeight;
		} else {
			gridHeight = NumericKeyboardView.portraitGridHeight;
		}
		
		// The keyboard is also sized and placed here, while the list is laid out only in onLayout.
		if(keyboard != null) {
			keyboard.measure(width, gridHeight);
    		keyboard.layout(0, height - gridHeight, width, height);
		}
		
		setMeasuredDimension(width, height);
	}
}
