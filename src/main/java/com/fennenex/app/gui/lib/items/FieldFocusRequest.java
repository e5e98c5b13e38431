/*
 * On the UI thread, requests focus for the form's last recorded focused field.
 */
package com.fennenex.app.gui.lib.items;

final class FieldFocusRequest implements Runnable {
	
	final FieldFocusTask task;
	
	FieldFocusRequest(FieldFocusTask task) {
		this.task = task;
	}
	
	public final void run() {
		this.task.owner.focusedField.requestFocus();
	}
}
