/*
 * Runs on the UI thread once KeyboardDelayRunnable's 250 ms wait ends, takes the input method
 * service from the activity and forces the soft keyboard open for the focused child of the
 * SubscriptionView.
 */
package com.fennenex.app.gui.license;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/**
 * Open soft keyboard (e. g. on phones) of Android device.
 */
final class KeyboardShowRunnable implements Runnable {
	final KeyboardDelayRunnable waiter;

	KeyboardShowRunnable(final KeyboardDelayRunnable waiter) {
		super();
		this.waiter=waiter;
	}

	@Override
	public void run() {
		final InputMethodManager mgr=
				(InputMethodManager)this.waiter.view.activity.getSystemService (Activity.INPUT_METHOD_SERVICE);
				mgr.showSoftInput (this.waiter.view.findFocus(), InputMethodManager.SHOW_FORCED);
	}
}
