package com.fennenex.lib.layout;

import android.app.Activity;

/**
 * This runnable shows a dialog of the given activity.
 */
public final class AlertShowRunnable implements Runnable {
	private Activity activity;
	
	private int dialogId;
	
	/**
	 * Instantiate new one.
	 * @param activity the activity instance
	 * @param dialogId the dialog id
	 */
	public AlertShowRunnable(Activity activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}
	
	@Override
	public final void run() {
		// This must run on the UI thread, typically posted through runOnUiThread.
		activity.showDialog(dialogId);
	}
}
