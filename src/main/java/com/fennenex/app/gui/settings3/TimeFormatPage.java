/*
 * Offers two sections of two rows, one for time format (24h or Am/Pm) and one for date format
 * (dd.mm or mm-dd), and saves the choices to SettingsStore on release. buildList sets the checks
 * from the stored flags. release reads the second row of each section to decide whether the Am/Pm
 * and US date flags are set. Each actual change also sets several DisplaySettings flags, and a
 * release with no change writes nothing. The page registers with DisplaySettings and rebuilds its
 * list on refresh when DisplaySettings reports it unregistered.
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
 * Time format view model.
 */
public final class TimeFormatPage extends PageContent implements View.OnClickListener {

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
	public TimeFormatPage(final Activity context) {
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
		// The list is built from stored settings before the page registers with DisplaySettings,
		// whose state refresh later checks.
		this.buildList();
		DisplaySettings.getInstance().registerView(this);
	}

	@Override
	public void close() {
		// Rebuilds from SettingsStore, so a selection the user made but release has not saved is
		// dropped.
		this.buildList();
    }
	
    @Override
    public NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public String getTitle() {
		// The title is two translations joined by a slash.
		return Translations.getInstance(activity).getTranslation(activity, "225") + "/" + Translations.getInstance(activity).getTranslation(activity, "50");
	}

    @Override
    public void onClick(final View view) {
    	activity.finish();		
    }
    
    @Override
	public void refresh() {
    	adBanner = AdController.getInstance(activity).createBanner(activity, this);
    	this.addView(adBanner.getView());    	
    	// Only the unregistered case triggers a rebuild, unlike DisplayOptionsPage, which also
    	// rebuilds on sync; registering again keeps later refreshes from rebuilding.
    	if (DisplaySettings.getInstance().isUnregistered(this)) {
			this.buildList();
			DisplaySettings.getInstance().registerView(this);
		}
	}

    @Override
    public void release() {
		// save changes
    	if ((Boolean)list.getSelectedItem(0).elementAt(1)) {
    		if (!SettingsStore.getInstance(activity).isAmPm()) {
    			SettingsStore.getInstance(activity).setAmPm(true);
    			DisplaySettings.getInstance().setSound(true);
    			DisplaySettings.getInstance().setBackup(true);
    		}
    	} else {
    		if (SettingsStore.getInstance(activity).isAmPm()) {
    			SettingsStore.getInstance(activity).setAmPm(false);
    			DisplaySettings.getInstance().setSound(true);
    			DisplaySettings.getInstance().setBackup(true);
    		}
    	}
		// Row 1 of section 1 is mm-dd, stored as the US date flag; a change in either direction
		// also calls markDirty, setBackup, setWifiOnly and setLocked.
		if ((Boolean)list.getSelectedItem(1).elementAt(1)) {
    		if (!SettingsStore.getInstance(activity).isUsDateFormat()) {
    			SettingsStore.getInstance(activity).setUsDateFormat(true);
    			DisplaySettings.getInstance().markDirty();
    			DisplaySettings.getInstance().setBackup(true);
    			DisplaySettings.getInstance().setWifiOnly(true);
    			DisplaySettings.getInstance().setLocked(true);
    		}
    	} else {
    		if (SettingsStore.getInstance(activity).isUsDateFormat()) {
    			SettingsStore.getInstance(activity).setUsDateFormat(false);
    			DisplaySettings.getInstance().markDirty();
    			DisplaySettings.getInstance().setBackup(true);
    			DisplaySettings.getInstance().setWifiOnly(true);
    			DisplaySettings.getInstance().setLocked(true);
    		}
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
		// With a banner, the list ends DialogDimens.dialogHeight above the bottom and the banner
		// fills that strip; without one, the list fills the whole page.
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
		// The page takes the full given size, and the list gets that height minus the banner strip
		// when a banner exists.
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
	 * Build the list of the time and date formats.
	 */
	private void buildList() {
		// remove old list
		if (list != null) {
			// Removing the old list first keeps a single list child across rebuilds from close and
			// refresh.
			this.removeView(list);
		}
		
		// create list
		list = new SelectableListView(activity, false, false);
		
		// create time format selection
		Vector titles = new Vector();
		titles.add("24h");
		titles.add("Am/Pm");
		Vector details = new Vector();
		details.add("24 h");
		details.add("Am / Pm");
		Vector checks = new Vector();
		// Exactly one check is true and it mirrors isAmPm: true gives false, true (Am/Pm checked),
		// and false gives true, false (24h checked).
		if (SettingsStore.getInstance(activity).isAmPm()) {
			checks.add(Boolean.valueOf(false));
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(true));
			checks.add(Boolean.valueOf(false));
		}
		// This section is added first, so release reads it as getSelectedItem(0).
		list.addItem(Translations.getInstance(activity).getTranslation(activity, "787"));
		list.setItems(titles);
		list.addItems(checks);
		list.appendItems(details);
		
		// create date format selection
		titles = new Vector();
		titles.add("dd.mm");
		titles.add("mm-dd");
		details = new Vector();
		// Details are parallel to titles, one entry per row, and carry a longer text than the
		// short titles.
		details.add("d d Punkt m m");
		details.add("m m Strich d d");
		checks = new Vector();
		// Same pattern as the time format: isUsDateFormat true checks the mm-dd row, and false
		// checks dd.mm.
		if (SettingsStore.getInstance(activity).isUsDateFormat()) {
			checks.add(Boolean.valueOf(false));
			checks.add(Boolean.valueOf(true));
		} else {
			checks.add(Boolean.valueOf(true));
			checks.add(Boolean.valueOf(false));
		}
		// Added second, so release reads it as getSelectedItem(1).
		list.addItem(Translations.getInstance(activity).getTranslation(activity, "788"));
		list.setItems(titles);
		list.addItems(checks);
		list.appendItems(details);
		
		// add list
		this.addView(list);
	}
	
}
