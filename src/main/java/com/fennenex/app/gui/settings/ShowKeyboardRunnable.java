/*
 * Runs on the UI thread after KeyboardShowTask posts it, and asks the InputMethodManager to force
 * the soft keyboard open for the owner's PIN field.
 */
package com.fennenex.app.gui.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
	final KeyboardShowTask task;
	
	ShowKeyboardRunnable(KeyboardShowTask task) {
		super();
		this.task = task;
	}
	
	@Override
	public final void run() {
		final InputMethodManager mgr = (InputMethodManager) task.owner.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(task.owner.passwordInput,
				InputMethodManager.SHOW_FORCED);
	}
}
