/*
 * Runs on a background thread, waits 250 ms on its own monitor, then posts ShowKeyboardTask2 to
 * the TextInputView activity's UI thread.
 */
package com.fennenex.app.gui.inputscreen;

final class KeyboardDelayTask implements Runnable {

	final TextInputView view;

	KeyboardDelayTask(TextInputView view) {
		this.view = view;
	}

	@Override
	public final synchronized void run() {

		try {
			wait(250L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.activity.runOnUiThread(new ShowKeyboardTask2(this));
	}
}
