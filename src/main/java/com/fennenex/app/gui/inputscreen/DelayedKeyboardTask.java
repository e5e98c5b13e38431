package com.fennenex.app.gui.inputscreen;

final class DelayedKeyboardTask implements Runnable {
	final ValueEntryScreen screen;
	
	// constructor
	DelayedKeyboardTask(ValueEntryScreen screen) {
		this.screen = screen;
	}
	
	// wait briefly, then show the soft keyboard on the UI thread
	@Override
	public final synchronized void run() {
		try {
			// Waits 500 ms on the object's own monitor; nothing notifies it, so it always runs the
			// full time.
			this.wait(500);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The keyboard must be shown on the UI thread.
		this.screen.activity.runOnUiThread(new ShowKeyboardTask(this));
	}
}
