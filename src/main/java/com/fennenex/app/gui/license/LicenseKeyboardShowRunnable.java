/*
 * Posted to the UI thread by LicenseKeyboardDelayRunnable after its 250 ms wait, it takes the
 * input method service from the LicenseView's activity and forces the soft keyboard open for the
 * view's focused child.
 */
package com.fennenex.app.gui.license;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

/**
 * Open soft keyboard (e. g. on phones) of Android device.
 */
final class LicenseKeyboardShowRunnable implements Runnable {
	final LicenseKeyboardDelayRunnable waiter;

	LicenseKeyboardShowRunnable(final LicenseKeyboardDelayRunnable waiter) {
		super();
		this.waiter=waiter;
	}

	@Override
	public void run() {
		final InputMethodManager mgr=
		  (InputMethodManager)waiter.view.activity.getSystemService (Activity.INPUT_METHOD_SERVICE);
			mgr.showSoftInput (this.waiter.view.findFocus(), InputMethodManager.SHOW_FORCED);
	}
}
