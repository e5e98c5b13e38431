/*
 * Edits the low and high limits of the glucose target range in ProfileSettings, using two stacked
 * LabeledEditView rows. The constructor fills both rows from the profile through loadValues and
 * sets their texts through updateLabels. refresh adds the ad banner, moves the custom keyboard to
 * the end of the child list, and reruns either step when DisplaySettings asks for it. release
 * parses both fields and writes them back only when both parse, swapping them if they were entered
 * in reverse. When isHardKeyboardHidden returns false, a NumericKeyboardView pinned to the bottom
 * types into whichever field has focus.
 */
package com.fennenex.app.gui.settings2;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.NumericKeyboardView;
import com.fennenex.app.gui.lib.items.LabeledEditView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.strings.Translations;

@SuppressWarnings("deprecation")
public final class GlucoseRangeSettingsView extends PageContent implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Ten density-independent pixels converted to pixels once, at class load, from whatever
	 * context ContextHolder supplies. The cast truncates, so density 2.625 gives 26.
	 */
	private static final int margin = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

	private AdBanner bannerView;
	private Activity activity;

	private NavBarModel navItem;

	private LabeledEditView lowEditor;
	private LabeledEditView highEditor;
	
	private NumericKeyboardView keyboardView;
	private EditTextKeyListener keyboardListener;

	public GlucoseRangeSettingsView(Activity activity) {
		super(activity);
		this.activity = activity;

		boolean fullTextView = FormatUtils.isHardKeyboardHidden();
		// The custom keyboard and full-text editors are used only when isHardKeyboardHidden
		// returns false. The flag is inverted here, then passed to both editors and to the
		// keyboard block below.
		fullTextView = !fullTextView;
		this.setBackgroundDrawable(new DarkBackgroundDrawable());

		// nav bar
		this.navItem = new NavBarModel();
		this.navItem.setLeftVisible(false);
		this.navItem.setLeftClickListener(null);
		// The right nav button is shown and wired only in blind mode, and a click on it finishes
		// the activity through onClick.
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			this.navItem.setRightVisible(true);
			this.navItem.setRightClickListener(this);
			this.navItem.selectFirst();
			this.navItem.setRightTitle(Translations.getInstance(this.activity).getText(this.activity, "174"));
		} else {
			this.navItem.setRightVisible(false);
		}

		// value editors
		this.lowEditor = new LabeledEditView(activity, fullTextView);
		this.lowEditor.setInputType(1);
		this.lowEditor.makeLabelUnfocusable();

		this.highEditor = new LabeledEditView(activity, fullTextView);
		this.highEditor.setInputType(3);
		this.highEditor.makeLabelUnfocusable();
		
		// Values are loaded before labels, and both before the editors are added. refresh may
		// later redo either step.
		this.loadValues();
		
		this.updateLabels();

		// custom keyboard
		if (fullTextView) {
			this.keyboardListener = new EditTextKeyListener();
			this.keyboardView = new NumericKeyboardView(activity);
			this.keyboardView.setOnKeyboardActionListener(this.keyboardListener);
			this.keyboardListener.setEnterBlocked(true);
			
			// Focus listeners exist only when the keyboard was built, so onFocusChange never runs
			// with a null keyboardListener.
			this.lowEditor.getEditText().setOnFocusChangeListener(this);
			this.highEditor.getEditText().setOnFocusChangeListener(this);
		}

		// add subviews
		this.addView(this.lowEditor);
		this.addView(this.highEditor);
	}

	/**
	 * Each editor gets a visible label joining two translated texts with a space, and a
	 * description joining the same texts with "; ". Registering with DisplaySettings at the end is
	 * what lets refresh skip this method until isUnregistered reports this view again.
	 */
	private void updateLabels() {
		this.lowEditor.setLabelText(
				Translations.getInstance(this.activity).getText(this.activity, "31") + " " +
						Translations.getInstance(this.activity).getText(this.activity, "141"));
		this.lowEditor.setDescription(
				Translations.getInstance(this.activity).getText(this.activity, "31") + "; " +
						Translations.getInstance(this.activity).getText(this.activity, "141"));
		this.highEditor.setLabelText(
				Translations.getInstance(this.activity).getText(this.activity, "31") + " " +
						Translations.getInstance(this.activity).getText(this.activity, "142"));
		this.highEditor.setDescription(
				Translations.getInstance(this.activity).getText(this.activity, "31") + "; " +
						Translations.getInstance(this.activity).getText(this.activity, "142"));
		// register for label updates
		DisplaySettings.getInstance().registerView(this);
	}
	
	/**
	 * Picks the unit hint from the profile's glucose unit: 0 gives mg/dl and any other value gives
	 * mmol/l. It then shows the stored limits formatted by convertSignedNumber.
	 */
	private void loadValues() {
		// values
		if (ProfileSettings.getInstance(this.activity).getGlucoseUnit() == 0) {
			this.lowEditor.setHint("mg/dl");
			this.highEditor.setHint("mg/dl");
		} else {
			this.lowEditor.setHint("mmol/l");
			this.highEditor.setHint("mmol/l");
		}
		this.lowEditor.setText(FormatUtils.convertSignedNumber(
				String.valueOf(ProfileSettings.getInstance(this.activity).getTargetRangeMin()), activity));
		this.highEditor.setText(FormatUtils.convertSignedNumber(
				String.valueOf(ProfileSettings.getInstance(this.activity).getTargetRangeMax()), activity));

		// Clearing the compact flag after loading means refresh reloads values only after
		// something sets the flag again.
		DisplaySettings.getInstance().setCompact(false);
	}
	
	/**
	 * Removing and re-adding highEditor moves it to the end of the child list; its text and
	 * listeners stay as they are.
	 */
	@Override
	public final void close() {
		this.removeView(this.highEditor);
		this.addView(this.highEditor);
	}

	@Override
	public final NavBarModel getNavBar() {
		return navItem;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(this.activity).getText(this.activity, "31");
	}

	@Override
	public final void refresh() {
		// ad banner
		this.bannerView = AdController.getInstance(this.activity).createBanner(this.activity, this);
		this.addView(this.bannerView.getView());

		// keyboard
		if (this.keyboardView != null) {
			// Removing and then re-adding places the keyboard after the banner just added. Both
			// sit at the bottom edge, and the keyboard is drawn over the banner where they
			// overlap.
			this.removeView(this.keyboardView);
			this.addView(this.keyboardView);
		}
		
		// labels
		if (DisplaySettings.getInstance().isUnregistered(this))
			this.updateLabels();
		
		// settings
		if (DisplaySettings.getInstance().isCompact())
			this.loadValues();
	}

	/**
	 * The profile is written only when the text of either field differs from its stored limit as
	 * String.valueOf prints it.
	 */
	@Override
	public final void release() {
		if (! (String.valueOf(ProfileSettings.getInstance(this.activity).getTargetRangeMin()).equals(this.lowEditor.getText())
				&& String.valueOf(ProfileSettings.getInstance(this.activity).getTargetRangeMax()).equals(this.highEditor.getText()))) {

			
			// low
			int low = Integer.MIN_VALUE;
			try {
				low = Integer.parseInt(FormatUtils.convertIntegerUnits(this.lowEditor.getText(),
						this.activity));
			} catch (Exception e) {

			}
			
			// high
			int high = Integer.MAX_VALUE;
			try {
				high = Integer.parseInt(FormatUtils.convertIntegerUnits(this.highEditor.getText(),
						this.activity));
			} catch (Exception e) {

			}
			
			if (low != Integer.MIN_VALUE && high != Integer.MAX_VALUE) {
				
				// store the smaller value as minimum
				if (low > high) {
					int temp = low;
					low = high;
					high = temp;
				}
				

				ProfileSettings.getInstance(this.activity).setTargetRangeMin(low);
				ProfileSettings.getInstance(this.activity).setTargetRangeMax(high);

				DisplaySettings.getInstance().setDarkTheme(true);
				DisplaySettings.getInstance().setSound(true);
				DisplaySettings.getInstance().setHints(true);
				DisplaySettings.getInstance().setAnimationsEnabled(true);
				DisplaySettings.getInstance().setVibrate(true);
			}
		}
	}

	/**
	 * This is registered only as the right nav button's listener in blind mode, so any click that
	 * reaches it closes the activity.
	 */
	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

	/**
	 * Points the keyboard's listener at the field that just gained focus. Losing focus changes
	 * nothing, so the last focused field stays the target.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.keyboardListener.setEditText((EditText)v);
		}
	}
	
	/**
	 * Children are repositioned only when the bounds changed. The two editors stack under a top
	 * margin, each listIconSize tall: with margin 20 and listIconSize 100, low spans 20 to 120 and
	 * high spans 120 to 220. The keyboard is pinned to the bottom edge at the current
	 * orientation's grid height.
	 */
	@Override
	protected final void onLayout(boolean changed, int x1, int y1, int x2, int y2) {
		if (changed) {
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			int keyboardHeight;
			if (landscape)
				keyboardHeight = NumericKeyboardView.landscapeGridHeight;
			else
				keyboardHeight = NumericKeyboardView.portraitGridHeight;

			if (this.bannerView != null) {
				this.bannerView.layout(y2 - y1 - DialogDimens.dialogHeight, x2 - x1, y2 - y1);
			}
			this.lowEditor.layout(0, margin, x2, margin + ListDimens.listIconSize);
			this.highEditor.layout(0, margin + ListDimens.listIconSize, x2, margin + ListDimens.listIconSize * 2);
			if (this.keyboardView != null) {
				this.keyboardView.layout(0, y2 - y1 - keyboardHeight, x2 - x1, y2 - y1);
			}
		}
	}

	/**
	 * Takes the full size the parent offers and gives each child a fixed height, matching
	 * onLayout. Editors get listIconSize, the banner gets dialogHeight, and the keyboard gets the
	 * current orientation's grid height.
	 */
	@Override
	protected final void onMeasure(int x, int y) {
		int width = MeasureSpec.getSize(x);
		int height = MeasureSpec.getSize(y);
		
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int keyboardHeight;
		if (landscape)
			keyboardHeight = NumericKeyboardView.landscapeGridHeight;
		else
			keyboardHeight = NumericKeyboardView.portraitGridHeight;


		// banner ad
		if (this.bannerView != null)
			this.bannerView.measure(width, DialogDimens.dialogHeight); 
		
		this.lowEditor.measure(width, ListDimens.listIconSize);
		this.highEditor.measure(width, ListDimens.listIconSize);

		this.setMeasuredDimension(width, height);
		
		if (this.keyboardView != null)
			this.keyboardView.measure(width, keyboardHeight);
		
	}


}
