/*
 * Lists the language codes from Translations as rows, checks the stored language, and saves a
 * different choice when the page is released. The comparison with the stored language ignores
 * case, and the saved code is uppercase. When a new language is saved, release reloads the
 * translations and calls clearViews on DisplaySettings, the shared object that other settings
 * pages register with and check in refresh. Layout splits the height between the list and an ad
 * banner once refresh has created one.
 */
package com.fennenex.app.gui.settings3;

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
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

/**
 * Language view model.
 */
public final class LanguagePage extends PageContent implements View.OnClickListener {

    /** Banner view. */
	private AdBanner adBanner;

    /** Hosting activity. */
    private Activity activity;

    /** List view. */
	private SelectableListView list;
	
	/** Navigation bar model. */
	private NavBarModel navBar;
	
	/**
	 * Constructor.
	 * 
	 * @param context the current context
	 */
	public LanguagePage(final Activity context) {
		super(context);
		activity = context;
		
		navBar = new NavBarModel();
		navBar.setLeftVisible(false);
		navBar.setLeftClickListener(null);
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(activity).getTranslation(activity, "174"));
		} else {
			navBar.setRightVisible(false);
		}
		// Titles and details both come from getLanguageCodes, so each row's detail text is the
		// code itself.
		list = new SelectableListView(context, false, false);
		Translations.getInstance(activity);
		Vector titles = Translations.getLanguageCodes();
		Translations.getInstance(activity);
		Vector details = Translations.getLanguageCodes();
		Vector checks = new Vector();
		int index = 0;
		// Adds false until the first code matching the stored language, true for that code, and
		// the second loop pads the rest with false. For example, codes DE, EN, FR with a stored
		// "en" give false, true, false. If no code matches, every row is false.
		while (index < titles.size()) {
			if (((String)titles.elementAt(index)).toUpperCase().equals(SettingsStore.getInstance(activity).getLanguage().toUpperCase())) {
				checks.add(Boolean.valueOf(true));
				// Incremented here because break skips the increment below, so the padding loop
				// starts after the checked row.
				index++;
				break;
			} else {
				checks.add(Boolean.valueOf(false));
			}
			index++;
		}
		while (index < titles.size()) {
			checks.add(Boolean.valueOf(false));
			index++;
		}
		list.setItems(titles);
		list.addItems(checks);
		list.appendItems(details);
		this.addView(list);
	}

	@Override
	public void close() {
		// Detaches and re-attaches the existing list without rebuilding it, so the checks shown
		// stay as the user left them.
		this.removeView(list);
		this.addView(list);
    }
	
    @Override
    public NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public String getTitle() {
		return Translations.getInstance(activity).getTranslation(activity, "107");
	}

    @Override
    public void onClick(final View view) {
    	activity.finish();		
    }
    
    @Override
	public void refresh() {
    	adBanner = AdController.getInstance(activity).createBanner(activity, this);
    	this.addView(adBanner.getView());    	
	}

    @Override
    public void release() {
		// save changes
		Translations.getInstance(activity);
		Vector titles = Translations.getLanguageCodes();
		// Positions in checks map to getLanguageCodes by index. Only the first checked row is
		// used, and the loop stops there whether or not the language changed; with no checked row
		// nothing is saved.
		Vector checks = list.getSelectedItem(0);
		int index = 0;
		while (index < checks.size()) {
			if ((Boolean)checks.elementAt(index)) {
				if (!((String)titles.elementAt(index)).toUpperCase().equals(SettingsStore.getInstance(activity).getLanguage().toUpperCase())) {
					SettingsStore.getInstance(activity).setLanguage(((String)titles.elementAt(index)).toUpperCase());
					// loadLanguage runs after setLanguage so the translations reload for the newly
					// stored code.
					Translations.getInstance(activity).loadLanguage(activity);
					DisplaySettings.getInstance().clearViews();
				}
				break;
			}
			index++;
		}
	}
	
    /**
	 * Called when Android sets the layout of the dialog box.
	 * 
	 * @param changed true on changing layout
	 * @param l new left border
	 * @param t new top border
	 * @param r new right border
	 * @param b the new bottom border
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// Children are laid out only when the bounds changed; a call with unchanged bounds leaves
		// them where they are.
		if (changed) {
			if (adBanner != null) {
				list.layout(0, 0, (r-l), (b-t-DialogDimens.dialogHeight));
				adBanner.layout((b-t-DialogDimens.dialogHeight), (r-l), (b-t));
			} else {
				list.layout(0, 0, (r-l), (b-t));
			}
		}
	}
	
   /**
	 * When Android measure the dialog box.
	 * 
	 * @param widthMeasureSpec spec of the width
	 * @param heightMeasureSpec spec of the height
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (adBanner != null) {
        	// The list gets the height minus the banner strip of DialogDimens.dialogHeight, and
        	// the banner gets the strip itself.
        	list.measure(w, (h-DialogDimens.dialogHeight));
        	adBanner.measure(w, DialogDimens.dialogHeight);
        } else {
        	list.measure(w, h);
        }
		setMeasuredDimension(w, h);
	}
	
}
