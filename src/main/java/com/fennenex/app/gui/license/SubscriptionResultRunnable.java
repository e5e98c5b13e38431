/*
 * Runs on the SubscriptionView handler after SubscriptionCheckThread: it hides the waiting dialog,
 * releases the mutex the thread took and shows at most one message.
 */
package com.fennenex.app.gui.license;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

/**
 * Display subscription status of a web service or an error.
 */
final class SubscriptionResultRunnable implements Runnable{
	final SubscriptionView view;

	/**
	 * Constructor
	 * @param view View of activity.
	 */
	SubscriptionResultRunnable(final SubscriptionView view) {
		super();
		this.view=view;
	}

	@Override
	public void run() {
		WaitingDialog.setDialogShowed(false, "AboView");
		NamedMutex.forDb().unlock();
		// A throwable from sync wins over anything held in the syncer; only its message is shown.
		if (view.error!=null) {
			AlertDialogQueue.showInfo("", view.error.getMessage());
		} else if(view.response.getError()==null){
			//check received status
			if(view.response.getStatus()==1) {
				SettingsStore.getInstance(this.view.activity).setAppMode(3);
				AlertDialogQueue.showInfo("", Translations.getInstance(view.activity).getText(view.activity, "691") + " " + Translations.getInstance(view.activity).getText(view.activity, "5349") +": " + view.response.getExpiryDate());
			}else if(view.response.getStatus()==3){
				SettingsStore.getInstance(this.view.activity).setAppMode(1);
				AlertDialogQueue.showInfo("", Translations.getInstance(view.activity).getTextWithOneArg(view.activity, "5355", view.response.getExpiryDate()));
			}else if(view.response.getStatus()==2){
				SettingsStore.getInstance(this.view.activity).setAppMode(1);
				AlertDialogQueue.showInfo("", Translations.getInstance(view.activity).getText(view.activity, "5448"));
			}
		} else { //error during subscription check
			// The syncer finished but reported its own error text.
			AlertDialogQueue.showInfo("", view.response.getError());
		}
	}
}
