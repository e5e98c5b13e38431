package com.fennenex.app.gui.tab;

import android.content.Intent;

import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.messwert.MonthMesswertHandler;

/**
 * Logbook tab of Main: hosts the day view (GridController); its day statistics show their waiting
 * dialog here.
 */
public class LogbookActivity extends PickerHostActivity {

	public LogbookActivity() {
		// Tag under which the day statistics show their waiting dialog; it must match the tag the
		// page uses.
		super("SingleStatisticController");
	}

	@Override
	protected PickerLayout createPage() {
		return new GridController(this);
	}

	/**
	 * Called by Main when the user comes back: reloads the shown day from its month file.
	 */
	public void refresh() {
		// The day is reloaded before the grid is invalidated, so the new layout shows the reloaded
		// values.
		MonthMesswertHandler.getInstance(this).reloadToday(this);
		((GridController) page).invalidateLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123456: the entry form started by GridController.selectPage
		if (requestCode == 123456) {
			((GridController) page).invalidateLayout();
		}
		// Every request code, 123456 included, is also passed on to the Activity.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
