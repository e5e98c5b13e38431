/*
 * Runs on the UI thread after KeyboardDelayRunnable's pause. It forces the soft keyboard open for
 * ReminderSettingsView's focused view, then routes the editor's Enter and Done actions to that
 * view's onEditorAction.
 */
package com.fennenex.app.gui.settings2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
	final KeyboardDelayRunnable outer;
	
	ShowKeyboardRunnable(KeyboardDelayRunnable keyboardDelayRunnable) {
		this.outer = keyboardDelayRunnable;
	}

	@Override
	public final void run() {
		InputMethodManager in = (InputMethodManager) outer.outer.activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		in.showSoftInput(outer.outer.findFocus(), InputMethodManager.SHOW_FORCED);
		outer.outer.valueEditor.getEditText().setOnEditorActionListener(outer.outer.self);
	}

}
