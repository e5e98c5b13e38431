/*
 * Runs on the UI thread once DelayedKeyboardTask's pause ends, forcing the soft keyboard onto the
 * screen's focused view and sending the shared edit field's editor actions to that screen.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
	final DelayedKeyboardTask task;
	
	// constructor
	ShowKeyboardTask(DelayedKeyboardTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		final InputMethodManager imm = (InputMethodManager) task.screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(task.screen.findFocus(), InputMethodManager.SHOW_FORCED);
		ValueEntryScreen.editView.getEditText().setOnEditorActionListener(this.task.screen.self);
	}
}
