/*
 * Shows a single checkable row that turns the status bar on or off. The constructor builds the row
 * from the stored setting. onRowAction stores each toggle and adds or clears the fullscreen window
 * flag on every activity ActivityTracker lists, so the change applies at once. refresh creates an
 * ad banner, after which measuring and layout reserve a dialogHeight band at the bottom for it.
 */
package com.fennenex.app.gui.settings3;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.RowListener;
import com.fennenex.lib.strings.Translations;

import java.util.Iterator;
import java.util.Vector;

public final class StatusBarPanel extends PageContent implements View.OnClickListener, RowListener {

	private NavigationBarActivity activity;
	private SelectableListView statusContent;
	private AdBanner bottomBar;
	private NavBarModel navButton;

	public StatusBarPanel(final NavigationBarActivity activity) {
		super(activity);
		this.activity = activity;
		// The left button is hidden; the right one shows only in blind mode, with a translated
		// title, and closes the screen through onClick.
		navButton = new NavBarModel();
		navButton.setLeftVisible(false);
		navButton.setLeftClickListener(null);
		if(SettingsStore.getInstance(activity).isBlindMode()) {
			navButton.setRightVisible(true);
			navButton.setRightClickListener(this);
			navButton.selectFirst();
			navButton.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
		} else {
			navButton.setRightVisible(false);
		}
		this.statusContent = new SelectableListView(activity, this);
		// Three parallel one-element vectors (row text, check state and name) describe the only
		// row; its check state comes from the stored setting.
		Vector<String> texts = new Vector<String>();
		String title = "Status Bar";
		texts.add(title);
		Vector<String> names = new Vector<String>();
		String item = "Status Bar";
		names.add(item);
		Vector<Boolean> states = new Vector<Boolean>();
		Boolean enabled = SettingsStore.getInstance(activity).isStatusBarVisible();
		states.add(enabled);
		statusContent.setItems(texts);
		statusContent.addItems(states);
		statusContent.appendItems(names);
		addView(statusContent);
	}

	@Override
	protected final void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
		// Positions children only when the bounds changed; with a banner the list stops
		// dialogHeight above the bottom, e.g. height 800 and band 100 give the list 0 to 700 and
		// the banner the band from 700 to 800.
		if(changed) {
			if(bottomBar != null) {
				statusContent.layout(0, 0, r-l, (b-t)-DialogDimens.dialogHeight);
				bottomBar.layout(((b-t)-DialogDimens.dialogHeight), r-l, b-t);
			} else
				statusContent.layout(0, 0, r-l, b-t);
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Without a banner the list gets the full size; with one, its height loses dialogHeight.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if(bottomBar != null) {
			statusContent.measure(width, height-DialogDimens.dialogHeight);
			bottomBar.measure(width, DialogDimens.dialogHeight);
		} else 
			statusContent.measure(width, height);
		setMeasuredDimension(width, height);
	}

	@Override
	public final void close() {
		// Removing before adding keeps the list from being attached twice.
		removeView(statusContent);
   	addView(statusContent);
	}

	@Override
	public final void onClick(final View view) {
		activity.closeScreen();
	}

	@Override
	public final void onRowAction(final CheckRow checkRow, final boolean checked) {
		// The new state is saved before windows change: checked clears FLAG_FULLSCREEN so the
		// status bar shows, unchecked adds it to hide the bar, in each tracked activity.
		Vector<Activity> activites = ActivityTracker.instance.getActivities();
		SettingsStore.getInstance(activity).setStatusBarVisible(checked);
		Iterator<Activity> it = activites.iterator();
		while(it.hasNext()) {
			Activity act = it.next();
			if(act instanceof Activity) {
				if(checked) 
					act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				else
					act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public final void refresh() {
		// Each call creates a new banner and attaches its view, which switches measuring and
		// layout to the banner branch.
		AdController ads = AdController.getInstance(activity);
		bottomBar = ads.createBanner(activity, this);
		addView(bottomBar.getView());
	}

	@Override
	public final void release() {
		// nothing to do
	}

	@Override
	public final String getTitle() {
		return "Status Bar";
	}

	@Override
	public final NavBarModel getNavBar() {
  	return navButton;	
	}

}
