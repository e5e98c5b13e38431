package com.fennenex.app.gui.license;

/**
 * Open soft keyboard (e. g. on phones) of Android device with a delay.
 * 
 */
final class LicenseKeyboardDelayRunnable implements Runnable {
	final LicenseView view;

	LicenseKeyboardDelayRunnable(final LicenseView view) {
		super();
		this.view=view;
	}

	@Override
	public synchronized void run() {
		// Wait for system to display panel completely
		try {
			// Synchronized so wait may be called; without notify it simply pauses 250 ms.
			wait(250);
		} catch (final Exception exception) {
			exception.printStackTrace();
		}

		// Open keyboard
		this.view.activity.runOnUiThread(new LicenseKeyboardShowRunnable(this));
	}
}
