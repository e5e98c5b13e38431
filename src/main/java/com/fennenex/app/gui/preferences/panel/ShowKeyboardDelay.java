/*
 * Waits about 250 ms on a background thread, then posts ShowKeyboardTask to the panel's activity
 * UI thread.
 */
package com.fennenex.app.gui.preferences.panel;

final class ShowKeyboardDelay implements Runnable {

	final PreferencePanel panel;

	ShowKeyboardDelay(final PreferencePanel panel) {
		this.panel = panel;
	}

	@Override
	public final synchronized void run() {
		try {
			wait(250);
		} catch(Exception e) {
			e.printStackTrace();
		}
		panel.activity.runOnUiThread(new ShowKeyboardTask(this));
	}
	
}
