/*
 * Second step of the keyboard chain: runs on the UI thread after KeyboardDelayTask's pause and
 * asks the input method service to open the keyboard for whatever view in the TextInputView holds
 * focus.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

// Shows the soft keyboard for the currently focused view
final class ShowKeyboardTask2 implements Runnable {

	final KeyboardDelayTask task;

	ShowKeyboardTask2(KeyboardDelayTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		InputMethodManager mgr = (InputMethodManager) task.view.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(
				task.view.findFocus(),
				InputMethodManager.SHOW_FORCED);
	}
}
