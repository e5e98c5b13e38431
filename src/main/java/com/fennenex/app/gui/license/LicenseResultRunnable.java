package com.fennenex.app.gui.license;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.NamedMutex;

/**
 * Display license status or an error with the option to enter the license manually.
 */
final class LicenseResultRunnable implements Runnable{
	final LicenseView view;

	/**
	 * Constructor
	 * @param view View of activity.
	 */
	LicenseResultRunnable(final LicenseView view) {
		super();
		this.view=view;
	}

	@Override
	public void run() {
		WaitingDialog.setDialogShowed(false, "AboView");
		// Releases the database lock taken in LicenseRequestThread; if query building failed, that
		// lock was never taken.
		NamedMutex.forDb().unlock();

		// With an error the user may continue to manual entry through the OK button, which calls
		// LicenseView's dialog listener.
		if (view.errorMessage!=null) {
			AlertDialogQueue.showOkCancelAlert("", view.errorMessage, view);
		} else {
			AlertDialogQueue.showInfo("", view.response);
			// Without an error the request thread has already activated a key, so app mode 4
			// applies.
			SettingsStore.getInstance(view.activity).setAppMode(4);
		}
	}
}
