/*
 * ReminderSettingsView.refresh starts this on its own thread: it waits about 250 ms, then posts
 * ShowKeyboardRunnable to the activity's UI thread.
 */
package com.fennenex.app.gui.settings2;

final class KeyboardDelayRunnable implements Runnable {
	final ReminderSettingsView outer;
	
	KeyboardDelayRunnable(ReminderSettingsView reminderSettingsView) {
		this.outer = reminderSettingsView;
	}

	@Override
	public final synchronized void run() {
		try {
			// Nothing notifies this monitor, so the wait ends by timeout unless the thread is
			// interrupted.
			wait(250);
		} catch (Exception e) {
			e.printStackTrace();
		}
		outer.activity.runOnUiThread(new ShowKeyboardRunnable(this));
	}

}
