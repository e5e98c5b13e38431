/*
 * Builds the health settings page as a sectioned list: weight, glucose and blood pressure rows in
 * section 0, reminders in section 1 and export in section 2. Each row starts NavigationBarActivity
 * with a "ViewToShow" extra that picks the sub-page. The constructor builds the list and then the
 * nav bar model. close() and refresh() rebuild by swapping in a fresh list and adapter, and
 * refresh() also adds an ad banner. onMeasure and onLayout split the height between list and
 * banner once the banner has child views, and a pendingRefresh flag set by each rebuild makes the
 * next layout pass place the new list.
 */
package com.fennenex.app.gui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.TripleItem;
import com.fennenex.lib.strings.Translations;

public final class HealthTab extends PageContent implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Owning activity, used for translations, settings lookups, starting sub-pages and finishing
	 * on the blind-mode left button.
	 */
	private NavigationBarActivity activity;
	private NavBarModel navItem;
	private BaseListView list;
	private SectionListAdapter adapter;
	private AdBanner adBanner;
	/**
	 * Set by buildList and cleared by onLayout, so a freshly added list is laid out even when the
	 * page's bounds have not changed.
	 */
	private boolean pendingRefresh = false;

	public HealthTab(NavigationBarActivity activity) {
		super(activity);
		this.activity = activity;
		buildList();
		// Prepare navigation bar:
		navItem = new NavBarModel();
		
		// In blind mode the left nav button is shown with this page as listener, so tapping it
		// reaches onClick and finishes the activity; otherwise it stays hidden.
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			this.navItem.setLeftVisible(true);
			this.navItem.setLeftClickListener(this);
			this.navItem.resetMode();
			this.navItem.setLeftTitle("Setup");
		} else {
			this.navItem.setLeftVisible(false);
		}
		navItem.setRightVisible(false);
	}

	@Override
	public NavBarModel getNavBar() {
		return navItem;
	}

	@Override
	public void onClick(View v) {
		
		// Only the blind-mode left nav button is given this listener, so any click here closes the
		// hosting activity.
		activity.finish();
	}

	@Override
	public void release() {
	}

	@Override
	public void close() {
		// Rebuilding rereads the profile settings, so the unit labels show current values.
		buildList();
		
	}

	@Override
	public void refresh() {
		// A new banner is created and added on each call; measuring and layout reserve room for it
		// only once it reports child views.
		adBanner = AdController.getInstance(activity).createBanner(activity,
				this);
		addView(adBanner.getView());
		// Rebuilds when DisplaySettings reports this page unregistered or its reminders flag set;
		// buildList clears that flag and registers the page again.
		if (DisplaySettings.getInstance().isUnregistered(this) || DisplaySettings.getInstance().isReminders()) {
			buildList();
		}
	}

	private void buildList() {
		// The old list is removed before the new one is added, so repeated rebuilds keep a single
		// list child.
		if (list != null)
			removeView(list);
		adapter = new SectionListAdapter(activity);
		list = new BaseListView(activity);
		list.setOnItemClickListener(this);
		// Weight option:
		TripleItem weightItem = new TripleItem();
		weightItem.setName(Translations.getInstance(activity).getText(activity,
				"111"));
		weightItem
				.setDetail(ProfileSettings.getInstance(activity).usesKg() ? "kg"
						: "lbs");
		// Extra joins name and detail, so a weight row in kilograms gets its translated name
		// followed by "; kg".
		weightItem.setExtra(weightItem.getName() + "; " + weightItem.getDetail());
		// The second argument is the section index, read back in onItemClick as the start of the
		// pair from toPosition.
		adapter.addItem(weightItem, 0);
		// Glucose option:
		TripleItem glucoseItem = new TripleItem();
		glucoseItem.setName(Translations.getInstance(activity).getText(activity,
				"234"));
		// A glucose unit of 0 shows mg/dl and any other value shows mmol/l.
		if (ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
			glucoseItem.setDetail("mg/dl");
			glucoseItem.setExtra(glucoseItem.getName() + "; mg / dl");
		} else {
			glucoseItem.setDetail("mmol/l");
			glucoseItem.setExtra(glucoseItem.getName() + "; mmol / l");
		}
		adapter.addItem(glucoseItem, 0);
		// Blood pressure option:
		TripleItem bloodPressureItem = new TripleItem();
		bloodPressureItem.setName(Translations.getInstance(activity).getText(
				activity, "5094"));
		bloodPressureItem.setExtra(bloodPressureItem.getName());
		adapter.addItem(bloodPressureItem, 0);
		// Reminder option:
		TripleItem remindersItem = new TripleItem();
		remindersItem.setName(Translations.getInstance(activity).getText(
				activity, "31"));
		remindersItem.setExtra(remindersItem.getName());
		adapter.addItem(remindersItem, 1);
		// Export option:
		TripleItem exportItem = new TripleItem();
		exportItem.setName(Translations.getInstance(activity).getText(activity,
				"5099"));
		exportItem.setExtra(exportItem.getName());
		adapter.addItem(exportItem, 2);
		// Set adapter:
		list.setAdapter(adapter);
		addView(list);
		DisplaySettings.getInstance().setReminders(false);
		DisplaySettings.getInstance().registerView(this);
		// Lets the next onLayout place the new list even when changed is false.
		pendingRefresh = true;
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Passes with unchanged bounds and no pending rebuild leave the children where they are.
		if (changed || pendingRefresh) {
			pendingRefresh = false;
			if (adBanner != null && adBanner.hasChildViews()) {
				// The bottom DialogDimens.dialogHeight goes to the banner: with a height of 800
				// and dialogHeight 100, the list spans 0 to 700 and the banner 700 to 800.
				list.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
				adBanner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
			} else {
				list.layout(0, 0, r - l, b - t);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the same split as onLayout; with no banner children, the list gets the full size.
		if (adBanner != null && adBanner.hasChildViews()) {
			list.measure(width, height - DialogDimens.dialogHeight);
			adBanner.measure(width, DialogDimens.dialogHeight);
		} else {
			list.measure(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public String getTitle() {
		return Translations.getInstance(activity).getText(activity, "26");
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position,
			long arg3) {
		// Header and spacer rows carry no option and are ignored.
		if (view instanceof HeaderRow || view instanceof SpacerView)
			return;
		// The pair is read as section (start) and row within that section (end), in the order
		// items were added in buildList.
		IntPair viewType = ((SectionListAdapter) list.getAdapter())
				.toPosition(position);
		// Check option:
		if (viewType.getStart() == 0) {
			// Measurement type:
			if (viewType.getEnd() == 0) {
				// Rows 0 to 2 of section 0 (weight, glucose, blood pressure) open views 6, 7 and
				// 8; every sub-page is started with request code 0.
				Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
				i.putExtra("ViewToShow", 6);
				activity.startActivityForResult(i, 0);
			} else if (viewType.getEnd() == 1) {
				Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
				i.putExtra("ViewToShow", 7);
				activity.startActivityForResult(i, 0);
			} else if (viewType.getEnd() == 2) {
				Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
				i.putExtra("ViewToShow", 8);
				activity.startActivityForResult(i, 0);
			}
		} else if (viewType.getStart() == 1) {
			// Reminders:
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			// The reminders section holds one row, so its row index is not checked.
			i.putExtra("ViewToShow", 9);
			activity.startActivityForResult(i, 0);
		} else if (viewType.getStart() == 2) {
			// Export:
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			i.putExtra("ViewToShow", 32);
			activity.startActivityForResult(i, 0);
		} 
	}
}
