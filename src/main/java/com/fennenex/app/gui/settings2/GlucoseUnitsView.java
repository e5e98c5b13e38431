/*
 * Lets the user pick the glucose unit, mg/dl or mmol/l, which ProfileSettings stores as 0 or 1.
 * The constructor preselects the stored unit in a SelectableListView. release reads the list's
 * flags back and writes the unit only when it changed, also switching a fixed set of
 * DisplaySettings flags on. A banner added by refresh takes its height from the bottom of the list
 * during measure and layout, and in blind mode the right nav button finishes the activity.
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

public final class GlucoseUnitsView extends PageContent implements
		View.OnClickListener {
	private Activity activity;
	private SelectableListView list;
	private NavBarModel navBar;
	private AdBanner banner;

	public GlucoseUnitsView(Activity activity) {
		super(activity);

		this.activity = activity;

		navBar = new NavBarModel();
		navBar.setLeftVisible(false);
		navBar.setLeftClickListener(null);
		// Only in blind mode is the right button shown and given this view as its listener; its
		// onClick finishes the activity.
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(this.activity)
					.getText(this.activity, "174"));
		} else {
			navBar.setRightVisible(false);
		}

		list = new SelectableListView(activity, false, false);
		list.clearItems();

		// The three vectors line up by index: index 0 is mg/dl and index 1 is mmol/l, with a
		// matching flag vector and spaced labels for display.
		Vector<String> searchItems = new Vector<String>();
		searchItems.add("mg/dl");
		searchItems.add("mmol/l");

		Vector<String> displayItems = new Vector<String>();
		displayItems.add("mg / dl");
		displayItems.add("mmol / l");

		Vector<Boolean> searchBools = new Vector<Boolean>();
		// A stored unit of 0 checks the first row; any other stored value checks the second.
		if (ProfileSettings.getInstance(this.activity).getGlucoseUnit() == 0) {
			searchBools.add(true);
			searchBools.add(false);
		} else {
			searchBools.add(false);
			searchBools.add(true);
		}

		list.setItems(searchItems);
		list.addItems(searchBools);
		list.appendItems(displayItems);
		this.addView(list);
	}

	@Override
	public final void close() {
		// Detaches and re-adds the same list instance instead of rebuilding it from
		// ProfileSettings.
		removeView(list);
		addView(list);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned only when the bounds change, and space is reserved whenever a
		// banner exists, whether or not it has content.
		if (changed) {
			if (banner != null) {
				list.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
				banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
			} else {
				list.layout(0, 0, r - l, b - t);
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (banner != null) {
			list.measure(width, height - DialogDimens.dialogHeight);
			banner.measure(width, DialogDimens.dialogHeight);
		} else {
			list.measure(width, height);
		}
		this.setMeasuredDimension(width, height);
	}

	@Override
	public final NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(activity).getText(activity, "234");
	}

	@Override
	public final void refresh() {
		// Each call creates a banner and adds its view; from then on the list loses dialogHeight
		// pixels at the bottom.
		AdController adController = AdController.getInstance(this.activity);
		int dialogWidth = DialogDimens.dialogWidth;
		int dialogHeight = DialogDimens.dialogHeight;
		banner = adController.createBanner(
				this.activity,
				this);
		this.addView(banner.getView());
	}

	@Override
	public final void release() {
		// Flags for the list's rows; element 0 is true when mg/dl is checked.
		Vector<Boolean> results = list.getSelectedItem(0);
		// Example: stored 1 with mg/dl checked takes the second branch and writes 0; stored 0 with
		// mmol/l checked takes the third branch and writes 1; stored 1 with mmol/l checked matches
		// no branch, so nothing is written.
		if (results.elementAt(0) == true
				&& ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
			// Do nothing
		} else if (results.elementAt(0) == true) {
			ProfileSettings.getInstance(activity).setGlucoseUnit(0);
			// Both switching branches turn on the same six DisplaySettings flags, and only when
			// the unit actually changes.
			DisplaySettings.getInstance().setDarkTheme(true);
			DisplaySettings.getInstance().setSound(true);
			DisplaySettings.getInstance().setHints(true);
			DisplaySettings.getInstance().setAnimationsEnabled(true);
			DisplaySettings.getInstance().setCompact(true);
			DisplaySettings.getInstance().setReminders(true);
		} else if (ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
			ProfileSettings.getInstance(activity).setGlucoseUnit(1);
			DisplaySettings.getInstance().setDarkTheme(true);
			DisplaySettings.getInstance().setSound(true);
			DisplaySettings.getInstance().setHints(true);
			DisplaySettings.getInstance().setAnimationsEnabled(true);
			DisplaySettings.getInstance().setCompact(true);
			DisplaySettings.getInstance().setReminders(true);
		}
	}

	@Override
	public final void onClick(View arg0) {
		activity.finish();
	}
}
