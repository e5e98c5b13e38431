/*
 * Offers two formats for the bolus total, which ProfileSettings stores as 0 or 1, as a two-row
 * SelectableListView preselected from the stored value. release writes the chosen format back.
 * refresh adds an ad banner whose height is reserved at the bottom of the list, and in blind mode
 * the right nav button finishes the activity.
 */
package com.fennenex.app.gui.settings2;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class ListOptionsView extends PageContent implements
		View.OnClickListener {
	private Activity activity;
	private SelectableListView list;
	private NavBarModel navBar;
	private AdBanner banner;

	public ListOptionsView(Activity activity) {
		super(activity);

		this.activity = activity;

		navBar = new NavBarModel();
		navBar.setLeftVisible(false);
		navBar.setLeftClickListener(null);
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

		Vector<String> searchItems = new Vector<String>();
		// Each label is a translated text plus a fixed suffix; for the second label, colons are
		// removed from the combined string, and the suffix itself contains none.
		searchItems.add(Translations.getInstance(activity).getText(activity,
				"39")
				+ " (3+7)");
		searchItems.add(
				(Translations.getInstance(activity).getText(activity, "5124") + " (10)")
						.replace(":", ""));
		
		// Built the same way as searchItems, so the key and the label are identical for each row.
		Vector<String> displayItems = new Vector<String>();
		displayItems.add(Translations.getInstance(activity).getText(activity,
				"39")
				+ " (3+7)");
		displayItems.add(
				(Translations.getInstance(activity).getText(activity, "5124") + " (10)")
						.replace(":", ""));
		
		Vector<Boolean> searchBools = new Vector<Boolean>();
		// Format 0 checks the first row; any other value checks the second.
		if (ProfileSettings.getInstance(this.activity).getBolusTotalFormat() == 0) {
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
		removeView(list);
		addView(list);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Unlike GlucoseUnitsView, this lays out the children on every pass, not only when the
		// bounds change.
		if (banner != null) {
			list.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
			banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
		} else {
			list.layout(0, 0, r - l, b - t);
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
		// Two translated texts joined by a hyphen.
		return Translations.getInstance(activity).getText(activity, "144") + "-"
				+ Translations.getInstance(activity).getText(activity, "41");
	}

	@Override
	public final void refresh() {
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
		// Element 0 of the flags is true when the first row is checked.
		Vector<Boolean> results = list.getSelectedItem(0);
		// Example: stored 1 with the first row checked writes 0; the second row checked writes 1
		// whatever is stored, even when 1 is already stored; stored 0 with the first row checked
		// writes nothing.
		if (results.elementAt(0) == true
				&& ProfileSettings.getInstance(activity).getBolusTotalFormat() == 0) {
			// Do nothing
		} else if (results.elementAt(0) == true) {
			ProfileSettings.getInstance(activity).setBolusTotalFormat(0);
		} else {
			ProfileSettings.getInstance(activity).setBolusTotalFormat(1);
		}
	}

	@Override
	public final void onClick(View arg0) {
		activity.finish();
	}
}
