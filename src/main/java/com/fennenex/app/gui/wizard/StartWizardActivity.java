package com.fennenex.app.gui.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.app.gui.settings2.GlucoseRangeSettingsView;
import com.fennenex.app.gui.settings2.GlucoseUnitsView;
import com.fennenex.app.gui.settings3.LanguagePage;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.strings.Translations;

/**
 * First-start wizard started by Main: language, glucose unit and target range, one page after the
 * other; the right button saves the page and goes on, after the last page back to Main.
 */
public class StartWizardActivity extends Activity implements View.OnClickListener {
	private NavBar navBar;
	/**
	 * 0 language, 1 glucose unit, 2 target range; onClick finishes once it reaches 3.
	 */
	private int step = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with untrackActivity in onDestroy.
		ActivityTracker.instance.trackActivity(this);
		showStep();
	}

	/**
	 * Builds the page of the current step; each step gets a new NavBar, since setPage adds views.
	 */
	private void showStep() {
		PageContent page;
		if (step == 0) {
			page = new LanguagePage(this);
		} else if (step == 1) {
			page = new GlucoseUnitsView(this);
		} else {
			page = new GlucoseRangeSettingsView(this);
		}
		NavBarModel model = page.getNavBar();
		model.setRightVisible(true);
		// Each step's model is set up the same way: first entry selected, right button shown and
		// routed to onClick.
		model.selectFirst();
		// Read anew at every step, so after the language page the button title follows the chosen
		// language.
		model.setRightTitle(Translations.getInstance(this).getText(this, "174"));
		model.setRightClickListener(this);
		navBar = new NavBar(this);
		navBar.setPage(page);
		setTitle(page.getTitle());
		setContentView(navBar);
		// Refreshed only after the page is in the NavBar and set as content.
		page.refresh();
	}

	@Override
	public void onClick(View v) {
		// The page saves itself; the language page also reloads the texts for the pages after it.
		navBar.getPage().release();
		// release() runs before step is increased and the next page is built, so the next page
		// sees the values just saved.
		step++;
		if (step < 3) {
			showStep();
		} else {
			// Finishing after the range page returns to Main, which started the wizard.
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AlertDialogQueue.createDialog(id, this);
	}

	@Override
	public void onDestroy() {
		ActivityTracker.instance.untrackActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Cleared on pause and set again on resume, so the queue never points at a paused wizard.
		AlertDialogQueue.clearCurrentActivity();
		super.onPause();
	}

	@Override
	public void onResume() {
		ContextHolder.setActivity(this);
		super.onResume();
		AlertDialogQueue.setCurrentActivity(this);
	}
}
