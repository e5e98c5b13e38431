/*
 * Shows a settings page of checkable rows that decide which entry kinds are visible, and writes
 * the user's choices back to SettingsStore when the page is released. buildList reads the current
 * flags into a first section of eight fixed rows. It adds a second section with one row per spec
 * from UdtSpecStore when there are any. release reads both sections back by position, so row order
 * in buildList and index order in release must stay in step. The constructor and refresh register
 * the page with the shared DisplaySettings instance, and refresh rebuilds the list when
 * DisplaySettings reports the page unregistered or sync enabled. onMeasure and onLayout split the
 * height between the list and an ad banner once refresh has created one.
 */
package com.fennenex.app.gui.settings3;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

/**
 * Settings view model for setting display options.
 */
public final class DisplayOptionsPage extends PageContent implements View.OnClickListener {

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
	public DisplayOptionsPage(final Activity context) {
		super(context);
		activity = context;
		
		navBar = new NavBarModel();
		navBar.setLeftVisible(false);
		navBar.setLeftClickListener(null);
		// In blind mode the right nav button is shown, preselected and wired to onClick, which
		// finishes the activity; otherwise no nav button is visible, since the left one is always
		// hidden.
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(activity).getTranslation(activity, "174"));
		} else {
			navBar.setRightVisible(false);
		}
		// The list is built from the current settings first, and the page then registers with
		// DisplaySettings, whose state refresh later checks to decide whether to rebuild.
		this.buildList();
		DisplaySettings.getInstance().registerView(this);
	}

	@Override
	public void close() {
		// Discards the current list and builds a fresh one from SettingsStore, so checks the user
		// changed but release has not saved are reset to the stored values.
		this.buildList();
    }
	
    @Override
    public NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public String getTitle() {
		return Translations.getInstance(activity).getTranslation(activity, "525");
	}

    @Override
    public void onClick(final View view) {
    	activity.finish();		
    }
    
    @Override
	public void refresh() {
    	// Each refresh creates a new banner and adds its view; the adBanner field then refers to
    	// the newest one, and that is the one onMeasure and onLayout size.
    	adBanner = AdController.getInstance(activity).createBanner(activity, this);
    	this.addView(adBanner.getView());
    	// A rebuild happens when the page is unregistered or sync is enabled, but it registers
    	// again only in the unregistered case, so with sync enabled the list is rebuilt on every
    	// refresh.
    	if (DisplaySettings.getInstance().isUnregistered(this) || DisplaySettings.getInstance().isSyncEnabled()) {
    		this.buildList();
    		if (DisplaySettings.getInstance().isUnregistered(this)) {
    			DisplaySettings.getInstance().registerView(this);
    		}
    	}
	}

    @Override
    public void release() {
    	// Section 0 holds eight Booleans in buildList's order: event, BeKhe, bolus, basal, blood
    	// pressure, sport, weight, remark; index n here must match the nth check added there.
    	Vector selections = list.getSelectedItem(0);
    	// Becomes true if any setting below is actually written; rows whose check matches the
    	// stored flag cause no writes.
    	boolean dbChanged = false;
		
		// Each block writes only when the stored flag and the row's check disagree; for example, a
		// stored true with an unchecked row calls setEventVisible(false) and sets dbChanged.
		if (SettingsStore.getInstance(activity).isEventVisible()) {
    		if (!((Boolean)selections.elementAt(0)).booleanValue()) {
    			SettingsStore.getInstance(activity).setEventVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(0)).booleanValue()) {
    			SettingsStore.getInstance(activity).setEventVisible(true);
    			dbChanged = true;
    		}
    	}
		// Index 1 is the BeKhe row. Its title in buildList is the profile's exchange unit or a
		// translated fallback, but the flag saved here is the same either way.
		if (SettingsStore.getInstance(activity).isBeKheVisible()) {
    		if (!((Boolean)selections.elementAt(1)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBeKheVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(1)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBeKheVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isBolusVisible()) {
    		if (!((Boolean)selections.elementAt(2)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBolusVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(2)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBolusVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isBasalVisible()) {
    		if (!((Boolean)selections.elementAt(3)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBasalVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(3)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBasalVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isBloodPressureVisible()) {
    		if (!((Boolean)selections.elementAt(4)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBloodPressureVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(4)).booleanValue()) {
    			SettingsStore.getInstance(activity).setBloodPressureVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isSportVisible()) {
    		if (!((Boolean)selections.elementAt(5)).booleanValue()) {
    			SettingsStore.getInstance(activity).setSportVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(5)).booleanValue()) {
    			SettingsStore.getInstance(activity).setSportVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isWeightVisible()) {
    		if (!((Boolean)selections.elementAt(6)).booleanValue()) {
    			SettingsStore.getInstance(activity).setWeightVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(6)).booleanValue()) {
    			SettingsStore.getInstance(activity).setWeightVisible(true);
    			dbChanged = true;
    		}
    	}
		if (SettingsStore.getInstance(activity).isRemarkVisible()) {
    		if (!((Boolean)selections.elementAt(7)).booleanValue()) {
    			SettingsStore.getInstance(activity).setRemarkVisible(false);
    			dbChanged = true;
    		}
    	} else {
    		if (((Boolean)selections.elementAt(7)).booleanValue()) {
    			SettingsStore.getInstance(activity).setRemarkVisible(true);
    			dbChanged = true;
    		}
    	}
		// More than one item means buildList added the spec section, which it does only when
		// UdtSpecStore returned at least one spec.
		if (list.getItemCount() > 1) {
			selections = list.getSelectedItem(1);
			int index = 0;
    		// The loop walks getSpecs in the same order buildList did, so index n maps to the nth
    		// spec row; the mapping holds only while the spec list matches the one the page was
    		// built from.
    		Vector elements = UdtSpecStore.getInstance(activity).getSpecs();
    		for (Element uds : (Vector<Element>)elements) {
    			// A spec's visibility is keyed by its getLevel value. A checked row adds that id
    			// and an unchecked row removes it, each only when the stored state differs.
    			if (SettingsStore.getInstance(activity).hasVisibleId(uds.getLevel())) {
	    			if (!((Boolean)selections.elementAt(index)).booleanValue()) {
	    				SettingsStore.getInstance(activity).removeVisibleId(uds.getLevel());
	    				dbChanged = true;
	    			}
	    		} else {
	    			if (((Boolean)selections.elementAt(index)).booleanValue()) {
	    				SettingsStore.getInstance(activity).addVisibleId(uds.getLevel());
	    				dbChanged = true;
	    			}
	    		}
    			if (SettingsStore.getInstance(activity).hasVisibleId(uds.getLevel())) {
    	    		selections.add(Boolean.valueOf(false));
    	    	}
    			index++;
    		}
		}
		// After any write, the three DisplaySettings flags are set to true; when nothing changed
		// they are left as they were.
		if (dbChanged) {
			DisplaySettings.getInstance().setEnabled(true);
	        DisplaySettings.getInstance().setAutoSave(true);
	        DisplaySettings.getInstance().setShowTips(true);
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
		// With a banner, the list takes the top and the banner the bottom strip of
		// DialogDimens.dialogHeight. For example, with a height of 800 and a dialogHeight of 100,
		// the list spans 0 to 700 and the banner 700 to 800. Coordinates are relative to this
		// view, hence r-l and b-t.
		if (adBanner != null) {
			list.layout(0, 0, (r-l), (b-t-DialogDimens.dialogHeight));
			adBanner.layout((b-t-DialogDimens.dialogHeight), (r-l), (b-t));
		} else {
			list.layout(0, 0, (r-l), (b-t));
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
		// getSize takes the size part of each spec. The page always claims the full given size and
		// hands the list the height left over after the banner strip.
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (adBanner != null) {
        	list.measure(w, (h-DialogDimens.dialogHeight));
        	adBanner.measure(w, DialogDimens.dialogHeight);
        } else {
        	list.measure(w, h);
        }
		setMeasuredDimension(w, h);
	}
	
	/**
	 * Build the list of the measurements.
	 */
	private void buildList() {
		// remove old list
		if (list != null) {
			// Removing the old list first keeps a single list child, so repeated rebuilds from
			// close or refresh do not stack lists.
			this.removeView(list);
		}
		
		// create list
		list = new SelectableListView(activity, true, true);
		
		// create item list
		Vector titles = new Vector();
		// titles, checks and descriptions are parallel vectors: each row adds one entry to each,
		// and the description repeats the title text.
		Vector checks = new Vector();
		Vector descriptions = new Vector();
		titles.add(Translations.getInstance(activity).getTranslation(activity, "43"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "43"));
		if (SettingsStore.getInstance(activity).isEventVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		// The BeKhe row title uses the profile's exchange unit only when the unit is enabled and
		// non-empty; an enabled but empty unit falls back to the same translation as the disabled
		// case.
		if (ProfileSettings.getInstance(activity).isExchangeUnitEnabled()) {
			if (ProfileSettings.getInstance(activity).getExchangeUnit().length() > 0) {
				titles.add(ProfileSettings.getInstance(activity).getExchangeUnit());
				descriptions.add(ProfileSettings.getInstance(activity).getExchangeUnit());
			} else {
				titles.add(Translations.getInstance(activity).getTranslation(activity, "240"));
				descriptions.add(Translations.getInstance(activity).getTranslation(activity, "240"));
			}
		} else {
			titles.add(Translations.getInstance(activity).getTranslation(activity, "240"));
			descriptions.add(Translations.getInstance(activity).getTranslation(activity, "240"));
		}
		if (SettingsStore.getInstance(activity).isBeKheVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "45"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "45"));
		if (SettingsStore.getInstance(activity).isBolusVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "46"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "46"));
		if (SettingsStore.getInstance(activity).isBasalVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "47"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "47"));
		if (SettingsStore.getInstance(activity).isBloodPressureVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "246"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "246"));
		if (SettingsStore.getInstance(activity).isSportVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "111"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "111"));
		if (SettingsStore.getInstance(activity).isWeightVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		titles.add(Translations.getInstance(activity).getTranslation(activity, "48"));
		descriptions.add(Translations.getInstance(activity).getTranslation(activity, "48"));
		if (SettingsStore.getInstance(activity).isRemarkVisible()) {
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(false));
		}
		// The fixed rows form the first section, which release reads back as getSelectedItem(0);
		// each section is added with addItem and a translated string, then its titles, checks and
		// descriptions.
		list.addItem(Translations.getInstance(activity).getTranslation(activity, "5424"));
		list.setItems(titles);
		list.addItems(checks);
		list.appendItems(descriptions);
		
		// create user defined spec list
		Vector specs = UdtSpecStore.getInstance(activity).getSpecs();
		// With no specs, no second section is added, and release detects this through
		// getItemCount.
		if (specs.size() > 0) {
			titles = new Vector();
			checks = new Vector();
			descriptions = new Vector();
			for (Element uds : (Vector<Element>)specs) {
				titles.add(uds.getSubtitle());
				descriptions.add(uds.getSubtitle());
				// A spec row starts checked when its getLevel id is among SettingsStore's visible
				// ids.
				checks.add(Boolean.valueOf((SettingsStore.getInstance(activity).hasVisibleId(uds.getLevel()))));
			}
			list.addItem(Translations.getInstance(activity).getTranslation(activity, "5078"));
			list.setItems(titles);
			list.addItems(checks);
			list.appendItems(descriptions);
		}
		
		// add list
		this.addView(list);
	}
	
}
