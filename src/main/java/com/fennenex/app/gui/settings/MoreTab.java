/*
 * Builds a page with one section of two TitledPairItem rows, each showing the same translated text
 * on both sides. Tapping row 0 or 1 starts NavigationBarActivity with "ViewToShow" 19 or 20. The
 * constructor builds the list, prepares the nav bar and registers the page with DisplaySettings.
 * refresh() rebuilds and registers again only when DisplaySettings reports the page unregistered,
 * while close() always rebuilds.
 */
package com.fennenex.app.gui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.TitledPairItem;
import com.fennenex.lib.strings.Translations;

public final class MoreTab extends PageContent implements View.OnClickListener,
		AdapterView.OnItemClickListener {
		
	private NavigationBarActivity activity;
	private NavBarModel navItem;
	private BaseListView list;
	private SectionListAdapter adapter;
	
	public MoreTab(NavigationBarActivity activity) {
		super(activity);
		this.activity = activity;
		buildList();
		// Prepare navigation bar:
		navItem = new NavBarModel();
		// In blind mode the left button, titled "Setup", routes to onClick, which finishes the
		// activity.
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			this.navItem.setLeftVisible(true);
			this.navItem.setLeftClickListener(this);
			this.navItem.resetMode();
			this.navItem.setLeftTitle("Setup");
		} else {
			this.navItem.setLeftVisible(false);
		}
		navItem.setRightVisible(false);
		// Register view:
		DisplaySettings.getInstance().registerView(this);
	}

	@Override
	public NavBarModel getNavBar() {
		return navItem;
	}

	@Override
	public void onClick(View v) {
		// The blind-mode left nav button is the only view given this listener.
		activity.finish();
	}

	@Override
	public void release() {
		// Empty method.
	}

	@Override
	public void close() {
		// Rebuilds without registering; the page's registration is left as it was.
		buildList();
	}

	@Override
	public void refresh() {
		if (DisplaySettings.getInstance().isUnregistered(this)) {
			buildList();
			// buildList does not register the page itself, so registration is redone here after
			// each rebuild.
			DisplaySettings.getInstance().registerView(this);
		}
	}

	private void buildList() {
		// The old list is removed first, so the page never holds two lists.
		if (list != null)
			removeView(list);
		list = new BaseListView(activity);
		adapter = new SectionListAdapter(activity);
		list.setOnItemClickListener(this);
		TitledPairItem mealplan = new TitledPairItem();
		mealplan.setLeftText(Translations.getInstance(activity).getText(activity, "5336"));
		mealplan.setRightText(Translations.getInstance(activity).getText(activity, "5336"));
		// Both rows go into section 0; this one becomes row 0 and the next becomes row 1.
		adapter.addItem(mealplan, 0);
		TitledPairItem shoppinglist = new TitledPairItem();
		shoppinglist.setLeftText(Translations.getInstance(activity).getText(activity, "5337"));
		shoppinglist.setRightText(Translations.getInstance(activity).getText(activity, "5337"));
		adapter.addItem(shoppinglist, 0);
		list.setAdapter(adapter);
		addView(list);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout happens on every pass, so a list rebuilt by close() or refresh() gets its bounds.
		list.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// There is no banner here, so the list takes the full measured size.
		list.measure(width, height);
		setMeasuredDimension(width, height);
	}

	@Override
	public String getTitle() {
		return Translations.getInstance(activity).getText(activity, "680");
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position,
			long arg3) {
		// Header and spacer rows have no action.
		if (view instanceof HeaderRow || view instanceof SpacerView)
			return;
		// The pair is read as section (start) and row within that section (end).
		IntPair viewType = ((SectionListAdapter) list.getAdapter())
				.toPosition(position);
		// Check option:
		if (viewType.getStart() == 0) {
			// Row 0 is the first item added and row 1 the second, matching the insertion order in
			// buildList.
			if (viewType.getEnd() == 0) {
				Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
				i.putExtra("ViewToShow", 19);
				activity.startActivityForResult(i, 0);
			} else if (viewType.getEnd() == 1) {
				Intent i = new Intent(this.getContext(), NavigationBarActivity.class);
				i.putExtra("ViewToShow", 20);
				activity.startActivityForResult(i, 0);
			}
		}
	}
	
}
