/*
 * Runs on the UI thread after the delay and forces the soft keyboard up for the panel's focused
 * view. Outside the PIN mode it also makes the panel the editor-action listener of both fields, so
 * Enter or Done finishes the activity.
 */
package com.fennenex.app.gui.preferences.panel;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {

	final ShowKeyboardDelay delay;
	
	ShowKeyboardTask(final ShowKeyboardDelay delay) {
		this.delay = delay;
	}
	
	@Override
	public final void run() {
		InputMethodManager imm = (InputMethodManager)delay.panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(delay.panel.findFocus(), InputMethodManager.SHOW_FORCED);
		if(delay.panel.mode != 3) {
			delay.panel.firstField.getEditText().setOnEditorActionListener(delay.panel);
			delay.panel.secondField.getEditText().setOnEditorActionListener(delay.panel);
		}
	}
	
}
