/*
 * Pauses 250 ms on a background thread and then posts ShowKeyboardRunnable to the owner's UI
 * thread; run is synchronized because Object.wait requires holding this object's monitor.
 */
package com.fennenex.app.gui.settings;

final class KeyboardShowTask implements Runnable {
	final SettingsView owner;
	
	KeyboardShowTask(SettingsView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final synchronized void run() {
		// Wait 250 ms before showing the keyboard.
		try {
			this.wait(250);
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.activity.runOnUiThread(new ShowKeyboardRunnable(this));
	}
}
