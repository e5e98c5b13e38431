/*
 * Hosts the settings page like the picker tabs, but inside a NavBar kept in a field and with no
 * waiting dialog. onResume and onPause reach the page through navBar.getPage(). On resume the page
 * is refreshed after super.onResume, and the activity registers with AlertDialogQueue last.
 */
package com.fennenex.app.gui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.app.gui.settings.SettingsTab;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;

/**
 * Setup tab: hosts the SettingsTab page inside a NavBar.
 */
public class SettingsActivity extends Activity {
	/**
	 * Created in onCreate; onConfigurationChanged, onPause and onResume all use it without a null
	 * check.
	 */
	private NavBar navBar;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The page rebuilds its list for the new size.
		navBar.resetPage();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.instance.trackActivity(this);
		navBar = new NavBar(this);
		navBar.setPage(new SettingsTab(this));
		setContentView(navBar);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AlertDialogQueue.createDialog(id, this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialogQueue.updateDialog(id, this, dialog);
	}

	@Override
	public void onDestroy() {
		ActivityTracker.instance.untrackActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		AlertDialogQueue.clearCurrentActivity();
		navBar.getPage().release();
		super.onPause();
	}

	@Override
	public void onResume() {
		ContextHolder.setActivity(this);
		super.onResume();
		navBar.getPage().refresh();
		// Asks for a new layout after the refresh, so the NavBar measures the refreshed page.
		navBar.requestLayout();
		AlertDialogQueue.setCurrentActivity(this);
	}
}
