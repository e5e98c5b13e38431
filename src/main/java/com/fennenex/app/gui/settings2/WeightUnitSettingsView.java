/*
 * Lets the user pick kg or lbs as the profile's weight unit through a two-row SelectableListView
 * preselected from ProfileSettings.usesKg. refresh adds an ad banner, which onLayout and onMeasure
 * then place below the list. release reads the first row's selection flag and, when it differs
 * from the stored choice, saves it and sets DisplaySettings flags. In blind mode, a right nav
 * button finishes the activity through onClick.
 */
package com.fennenex.app.gui.settings2;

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
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class WeightUnitSettingsView extends PageContent implements View.OnClickListener {

	private AdBanner bannerView;
	private Activity activity;

	
	private NavBarModel navItem;

	private SelectableListView listPicker;
	
	public WeightUnitSettingsView(Activity activity) {
		super(activity);
		this.activity = activity;

		
		// nav bar
		this.navItem = new NavBarModel();
		this.navItem.setLeftVisible(false);
		this.navItem.setLeftClickListener(null);
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			this.navItem.setRightVisible(true);
			this.navItem.setRightClickListener(this);
			this.navItem.selectFirst();
			this.navItem.setRightTitle(Translations.getInstance(this.activity).getText(this.activity, "174"));
		} else {
			this.navItem.setRightVisible(false);
		}

		// list selector
		this.listPicker = new SelectableListView(activity, false, false);
		
		Vector<String> controls = new Vector<String>();
		controls.add("kg");
		controls.add("lbs");
		
		Vector<String> listItems = new Vector<String>();
		listItems.add("kg");
		listItems.add("lbs");
		
		// One flag per row, in row order: kg first, lbs second.
		Vector<Boolean> chosenItems = new Vector<Boolean>();
		if (ProfileSettings.getInstance(this.activity).usesKg()) {
			chosenItems.add(true);
			chosenItems.add(false);
		} else {
			chosenItems.add(false);
			chosenItems.add(true);
		}
		
		this.listPicker.setItems(controls);
		this.listPicker.addItems(chosenItems);
		this.listPicker.appendItems(listItems);
		
		// add subviews
		this.addView(this.listPicker);
	}
	
	/**
	 * Moves the list to the end of the child list; its rows and selection stay as they are.
	 */
	@Override
	public final void close() {
		this.removeView(this.listPicker);
		this.addView(this.listPicker);
	}
	
	@Override
	public final NavBarModel getNavBar() {
		return navItem;
	}
	
	@Override
	public final String getTitle() {
		return Translations.getInstance(this.activity).getText(this.activity, "111");
	}
	
	@Override
	public final void refresh() {
		// ad banner
		this.bannerView = AdController.getInstance(this.activity).createBanner(this.activity, this);
		this.addView(this.bannerView.getView());
	}
	
	/**
	 * Only the flag of row 0 (kg) is examined, and a flag equal to usesKg means no change. If
	 * usesKg is true and flag 0 reads false, setUseKg(false) runs, followed by the DisplaySettings
	 * updates.
	 */
	@Override
	public final void release() {
		Vector<Boolean> chosenItems = this.listPicker.getSelectedItem(0);
		if (chosenItems.elementAt(0) != ProfileSettings.getInstance(this.activity).usesKg()) {
			
			// save changes
			if (chosenItems.elementAt(0))
				ProfileSettings.getInstance(this.activity).setUseKg(true);
			else
				ProfileSettings.getInstance(this.activity).setUseKg(false);
	
	
			if (SettingsStore.getInstance(this.activity).isWeightVisible())
				DisplaySettings.getInstance().setAnimations(true);
			DisplaySettings.getInstance().setHints(true);
			DisplaySettings.getInstance().setReminders(true);
		}
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
	
	/**
	 * The list fills the view, shortened by dialogHeight when a banner exists so the banner takes
	 * the bottom strip. For example, a view 800 tall with dialogHeight 150 gives the list 0 to
	 * 650.
	 */
	@Override
	protected final void onLayout(boolean changed, int x1, int y1, int x2, int y2) {
		if (changed) {
			if (this.bannerView != null) {
				this.listPicker.layout(0, 0, x2-x1, y2 - y1 - DialogDimens.dialogHeight);
				this.bannerView.layout(y2 - y1 - DialogDimens.dialogHeight, x2 - x1, y2 - y1);
			} else {
				this.listPicker.layout(0, 0, x2-x1, y2 - y1);
			}
		}
	}
	
	/**
	 * Mirrors onLayout: when a banner exists, the list gets the height minus dialogHeight and the
	 * banner gets dialogHeight; otherwise the list gets the full height.
	 */
	@Override
	protected final void onMeasure(int x, int y) {
		int width = MeasureSpec.getSize(x);
		int height = MeasureSpec.getSize(y);
		
		if (this.bannerView != null) {
			this.listPicker.measure(width, height - DialogDimens.dialogHeight);
			this.bannerView.measure(width, DialogDimens.dialogHeight); 
		} else {
			this.listPicker.measure(width, height);
		}
		this.setMeasuredDimension(width, height);
	}

	
}
