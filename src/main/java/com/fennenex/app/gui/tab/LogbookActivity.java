package com.fennenex.app.gui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.messwert.MonthMesswertHandler;

/**
 * Logbook tab of Main: hosts the day view (GridController) and its dialogs.
 */
public class LogbookActivity extends Activity {
	private GridController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.instance.trackActivity(this);
		controller = new GridController(this);
		setContentView(controller);
	}

	@Override
	public void onDestroy() {
		ActivityTracker.instance.untrackActivity(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		ContextHolder.setActivity(this);
		AlertDialogQueue.setCurrentActivity(this);
		controller.refresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		controller.release();
		AlertDialogQueue.clearCurrentActivity();
		super.onPause();
	}

	/**
	 * Called by Main when the user comes back: reloads the shown day from its month file.
	 */
	public void refresh() {
		MonthMesswertHandler.getInstance(this).reloadToday(this);
		controller.invalidateLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123456: the entry form started by GridController.selectPage
		if (requestCode == 123456) {
			controller.invalidateLayout();
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		AlertDialogQueue.updateDialog(id, this, dialog);
	}
}
