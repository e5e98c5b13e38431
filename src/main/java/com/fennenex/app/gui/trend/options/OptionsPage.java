/*
 * Navigation-bar page where the user picks a trend period from eight options and a measurement
 * option from four. These are two sections of a SelectableListView, and their initial checks come
 * from bit flags kept in SettingsStore. saveSelections writes the checks back and returns whether
 * anything changed. It is run from getErrorMessage and from the blind-mode right button's onClick,
 * which also finishes the activity; both feed its result to setAnimationsEnabled. close rebuilds
 * the list from stored settings, and refresh does so when the DisplaySettings read-only flag is
 * set. Once refresh has added the ad banner, measure and layout keep DialogDimens.dialogHeight at
 * the bottom for it.
 */
package com.fennenex.app.gui.trend.options;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.report.PeriodUtils;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class OptionsPage extends PageContent implements View.OnClickListener {
    
    // 
    // Private members.
    //
    private Activity activity;
    /**
     * Built once in the constructor and returned unchanged by getNavBar.
     */
    private NavBarModel menu;
    private SelectableListView optionList;
	/**
	 * Null until refresh; once set, measure and layout take DialogDimens.dialogHeight from the
	 * list's height for it.
	 */
	private AdBanner banner;

	//
	// Constructors.
	//

	/**
	 * Constructor.
	 */
	public OptionsPage(Activity activity) {
        super(activity);

        // Save the given activity.
        this.activity = activity;

        this.menu = new NavBarModel();
        this.menu.setLeftVisible(false);
        
        // Show the right button only in blind mode.
        if (SettingsStore.getInstance(this.activity).isBlindMode() == true) {
            this.menu.setRightVisible(true);
            this.menu.setRightClickListener(this);
            this.menu.selectFirst();
            this.menu.setRightTitle(Translations.getInstance(this.activity).getText(this.activity, "174"));
        }
        else {
            this.menu.setRightVisible(false);
        }
        
	    // Built here so the page has content before its first refresh.
	    buildOptions();
	}
	
	/**
	 * Replaces any earlier list with a fresh one filled from current settings. Each section is
	 * built by the same four calls in order: header text, labels, check flags, then a second copy
	 * of the labels. The period section comes first, so it is index 0 in saveSelections, and the
	 * measurement section is index 1.
	 */
	private void buildOptions() {
        
        if (this.optionList != null) {
            removeView(this.optionList);
        }
	    this.optionList = new SelectableListView(this.activity, false, false);

	    // Get current list selection for period.
        Vector<String> labels = new Vector<String>();
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "177"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "178"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "60"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "61"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "62"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "63"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "64"));
        // The eighth label reuses translation "64" with every '3' character changed to '6'. For
        // example, "3" becomes "6" and "13" becomes "16".
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "64").replace('3', '6'));
        // A second list with the same eight translations, passed to appendItems after the flags.
        Vector<String> labels2 = new Vector<String>();
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "177"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "178"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "60"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "61"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "62"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "63"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "64"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "64").replace('3', '6'));
        Vector<Boolean> flags = new Vector<Boolean>();
        for (int i = 0; i < 8; i++) {
            // Option i is checked when the stored period passes isFlagSet with i + 1.
            // saveSelections checks the same way and stores 1 << (i + 1); for example, option i =
            // 2 stores 8.
            flags.add(PeriodUtils.isFlagSet(SettingsStore.getInstance(this.activity).getTrendPeriod(), i + 1));
        }
        // Section header for the period options; it must come before setItems for the section to
        // be built in order.
        this.optionList.addItem(Translations.getInstance(this.activity).getText(this.activity, "229"));
        this.optionList.setItems(labels);
        this.optionList.addItems(flags);
        this.optionList.appendItems(labels2);

        // Get current list selection for measurements.
        labels = new Vector<String>();
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "520"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "514"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "516"));
        labels.add(Translations.getInstance(this.activity).getText(this.activity, "518"));
        labels2 = new Vector<String>();
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "520"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "514"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "516"));
        labels2.add(Translations.getInstance(this.activity).getText(this.activity, "518"));
        flags = new Vector<Boolean>();
        for (int i = 0; i < 4; i++) {
            // The same scheme for the four measurement options, using hasFlag on the stored
            // measurement count.
            flags.add(PeriodUtils.hasFlag(SettingsStore.getInstance(this.activity).getTrendMeasurementCount(), i + 1));
        }
        this.optionList.addItem(Translations.getInstance(this.activity).getText(this.activity, "5107"));
        this.optionList.setItems(labels);
        this.optionList.addItems(flags);
        this.optionList.appendItems(labels2);
        
        // The list is added only after both sections are filled.
        addView(this.optionList);
	}
    
	@Override
	public void close() {
	    // Rebuilding from stored settings drops any checks that were not saved before the page
	    // closed.
	    buildOptions();
	}

	@Override
	public NavBarModel getNavBar() {
	    return this.menu;
    }

	@Override
	public String getTitle() {
        // Uses key "199", the same translation that TrendListView shows as the detail of each
        // header button.
        return Translations.getInstance(this.activity).getText(this.activity, "199");
    }
	
	@Override
	public void refresh() {
	    
        // Create the banner for advertisement.
        this.banner = AdController.getInstance(this.activity).createBanner(this.activity, this);
        // Each refresh creates a banner and adds its view; the field keeps the latest one.
        addView(this.banner.getView());
	    
        // Rebuild the options if requested.
        if (DisplaySettings.getInstance().isReadOnly()) {
            DisplaySettings.getInstance().setReadOnly(false);
            buildOptions();
        }
	}
	
	@Override
	public void release() {
	}

	@Override
	public String getErrorMessage() {
        
        // Save the current selection.
        DisplaySettings.getInstance().setAnimationsEnabled(saveSelections());
	    
	    // Always null, whatever was saved.
	    return null;
	}

	/**
	 * For each section, only the first checked option counts. If its bit is not already set, the
	 * stored value is replaced by a value with only that bit, 1 << (i + 1), so any other bits are
	 * dropped. If no option is checked, the setting stays as it is. For example, with the third
	 * period option checked (i = 2) and that bit not yet set, 8 is stored and changed becomes
	 * true.
	 */
	public boolean saveSelections() {
	    boolean changed = false;
	    
        // Get selection for period options; only the first selected item counts.
        Vector<Boolean> selections = this.optionList.getSelectedItem(0);
        for (int i = 0; i < 8; i++) {
            if (selections.elementAt(i) == true) {
                if (PeriodUtils.isFlagSet(SettingsStore.getInstance(this.activity).getTrendPeriod(), i + 1) == false) {
                    // + binds tighter than <<, so this is 1 << (i + 1), not (1 << i) + 1.
                    SettingsStore.getInstance(this.activity).setTrendPeriod(1 << i + 1);
                    changed = true;
                }
                // Stops at the first checked option even when nothing was written, so later checks
                // in the section are ignored.
                break;
            }
        }

        // Get selection for measurement options; only the first selected item counts.
        selections = this.optionList.getSelectedItem(1);
        for (int i = 0; i < 4; i++) {
            if (selections.elementAt(i) == true) {
                if (PeriodUtils.hasFlag(SettingsStore.getInstance(this.activity).getTrendMeasurementCount(), i + 1) == false) {
                    SettingsStore.getInstance(this.activity).setTrendMeasurementCount(1 << i + 1);
                    changed = true;
                }
                break;
            }
        }
	    
	    // True only when at least one of the two settings was written.
	    return changed;
	}
	
	@Override
	public void onClick(View view) {
	    
	    // Save the selection.
	    DisplaySettings.getInstance().setAnimationsEnabled(saveSelections());

	    // Close view.
	    this.activity.finish();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With a banner, the list loses the banner height. For example, with a parent height of
        // 800 and dialogHeight 100, the list gets 700 and the banner 100.
        if (this.banner != null) {
            this.optionList.measure(parentWidth, parentHeight - DialogDimens.dialogHeight);
            this.banner.measure(parentWidth, DialogDimens.dialogHeight);
        } else {
            this.optionList.measure(parentWidth, parentHeight);
        }
        
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every layout pass, so a rebuilt list or an added banner gets
        // its bounds even without a resize.
        if (this.banner != null) {
            this.optionList.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
            // The banner gets the list's bottom edge (b - t - dialogHeight), the width r - l and
            // the full height b - t, which puts it in the strip below the list.
            this.banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
        } else {
            this.optionList.layout(0, 0, r - l, b - t);
        }
    }
}
