package com.fennenex.app.gui.license;

/**
 * Open soft keyboard (e. g. on phones) of Android device with a delay.
 * 
 */
final class KeyboardDelayRunnable implements Runnable {
	final SubscriptionView view;

	KeyboardDelayRunnable(final SubscriptionView view) {
		super();
		this.view=view;
	}

	/**
	 * Synchronized because wait requires holding this object's monitor; nobody calls notify, so it
	 * always waits the full 250 ms unless interrupted.
	 */
	@Override
	public synchronized void run() {
		// Wait for system to display panel completely
		try {
			wait(250);
		} catch (final Exception exception) {
			exception.printStackTrace();
		}

		// Open keyboard
		this.view.activity.runOnUiThread(new KeyboardShowRunnable(this));
	}
}
