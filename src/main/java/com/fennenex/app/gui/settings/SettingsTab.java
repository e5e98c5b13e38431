/*
 * Lays out the settings root list with an optional ad banner at the bottom and routes row taps by
 * row index. Rows 0, 1, 2 and 4 start NavigationBarActivity with "ViewToShow" 3, 18, 5 and 4, and
 * row 3 opens a rating dialog. refresh() adds a banner and rebuilds when DisplaySettings reports
 * this page unregistered or its zoom flag set, clearing that flag first. close() always rebuilds,
 * and each rebuild registers the page and forces an immediate measure and layout.
 */
package com.fennenex.app.gui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fennenex.app.gui.tab.SettingsActivity;
import com.fennenex.lib.AppRater;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.TripleItem;
import com.fennenex.lib.strings.Translations;

/**
 * Settings root page: one section of five rows, each opening a sub-page through
 * NavigationBarActivity's "ViewToShow" extra.
 */
public final class SettingsTab extends PageContent implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private SettingsActivity activity;
	private NavBarModel navItem;
	private BaseListView list;
	private SectionListAdapter adapter;
	/**
	 * Row indices within section 0, compared with the pair's end in onItemClick: 1, 2 and 3 are
	 * the second, third and fourth items added in buildList.
	 */
	private static int typeExtra = 1;
	private static int typeAbout = 2;
	private static int typeRate = 3;
	/**
	 * Null until the first refresh(), so until then measuring and layout give the list the full
	 * area.
	 */
	private AdBanner adBanner;

	public SettingsTab(SettingsActivity activity) {
		super(activity);
		this.activity = activity;
		// The list is built before the nav bar model exists, so buildList must not touch navItem.
		buildList();
		// Prepare navigation bar:
		navItem = new NavBarModel();
		// Both nav buttons stay hidden, and no click listener is set on them.
		navItem.setLeftVisible(false);
		navItem.setRightVisible(false);

	}

	@Override
	public NavBarModel getNavBar() {
		return navItem;
	}

	/**
	 * No view is given this listener, so there is nothing to handle.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void release() {
	}

	@Override
	public void close() {
		buildList();
	}

	@Override
	public void refresh() {
		// Each call creates and adds another banner view; space is reserved only once a banner has
		// child views.
		adBanner = AdController.getInstance(activity).createBanner(activity,
				this);
		addView(adBanner.getView());
		if (DisplaySettings.getInstance().isUnregistered(this)
				|| DisplaySettings.getInstance().isZoom()) {
			// The zoom flag is cleared before the rebuild, so a later refresh does not rebuild
			// again for the same flag.
			DisplaySettings.getInstance().setZoom(false);
			buildList();
		}
	}

	private void buildList() {
		// The previous list is dropped before a new one is added.
		if (list != null)
			removeView(list);
		list = new BaseListView(activity);
		adapter = new SectionListAdapter(activity);
		list.setOnItemClickListener(this);
		// Extra setup options:
		TripleItem extraSetup = new TripleItem();
		extraSetup.setName(Translations.getInstance(activity).getText(activity,
				"26"));
		extraSetup.setExtra(Translations.getInstance(activity).getText(activity,
				"26"));
		adapter.addItem(extraSetup, 0);
		// Groupgrams option:
		TripleItem groupgrams = new TripleItem();
		groupgrams.setName(Translations.getInstance(activity).getText(activity,
				"199"));
		groupgrams.setExtra(Translations.getInstance(activity).getText(activity,
				"199"));
		adapter.addItem(groupgrams, 0);
		// About option:
		TripleItem aboutItem = new TripleItem();
		aboutItem.setName(Translations.getInstance(activity).getText(activity,
				"526"));
		aboutItem.setExtra(Translations.getInstance(activity).getText(activity,
				"526"));
		adapter.addItem(aboutItem, 0);
		// Rate option:
		TripleItem rateItem = new TripleItem();
		// The rate row appends the app name to its translated text.
		rateItem.setName(Translations.getInstance(activity).getText(activity,
				"226") + " FenneNex");
		rateItem.setExtra(Translations.getInstance(activity).getText(activity,
				"226") + " FenneNex");
		adapter.addItem(rateItem, 0);
		// Subscription and licence option:
		TripleItem moreItem = new TripleItem();
		moreItem.setName(Translations.getInstance(activity).getText(activity, "680"));
		moreItem.setExtra(Translations.getInstance(activity).getText(activity, "680"));
		adapter.addItem(moreItem, 0);
		// Set adapter:
		DisplaySettings.getInstance().registerView(this);
		list.setAdapter(adapter);
		addView(list);
		// invalidate and requestLayout schedule a redraw and a new layout pass; the direct measure
		// and layout calls then size and place the new list right away.
		invalidate();
		requestLayout();
		measure(getBottom() - getTop(), getRight() - getLeft());
		layout(getLeft(), getTop(), getRight(), getBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every pass, unlike a flag-gated layout; with a height of 800 and dialogHeight
		// 100, the list spans 0 to 700 and the banner 700 to 800.
		if (adBanner != null && adBanner.hasChildViews()) {
			list.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
			adBanner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
		} else {
			list.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Matches the onLayout split so the measured list height fits the space it is laid out
		// into.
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
		return "Setup";
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position,
			long arg3) {
		// Header and spacer rows have no action.
		if (view instanceof HeaderRow || view instanceof SpacerView)
			return;
		IntPair viewType = ((SectionListAdapter) list.getAdapter())
				.toPosition(position);
		// Check option:
		if (viewType.getEnd() == -1) {
			throw new RuntimeException();
		} else if (viewType.getEnd() == 4) {
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			i.putExtra("ViewToShow", 4);
			activity.startActivityForResult(i, 0);
		} else if (viewType.getEnd() == 0) {
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			i.putExtra("ViewToShow", 3);
			activity.startActivityForResult(i, 0);
		} else if (viewType.getEnd() == typeExtra) {
			// Extra setup:
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			i.putExtra("ViewToShow", 18);
			activity.startActivityForResult(i, 0);
		} else if (viewType.getEnd() == typeAbout) {
			// About:
			Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
			i.putExtra("ViewToShow", 5);
			activity.startActivityForResult(i, 0);
		} else if (viewType.getEnd() == typeRate) {
			// Rate:
			SharedPreferences sp = activity.getSharedPreferences("apprater", 0);
			AppRater.showRateDialog(activity, sp.edit());
		}
	}
}
