/*
 * On the UI thread, focuses the form's first field unless the calculator has suspended input, then
 * always resumes input.
 */
package com.fennenex.app.gui.lib.items;

final class FocusOnUiTask implements Runnable {
	
	final PendingFocusTask task;
	
	FocusOnUiTask(PendingFocusTask task) {
		this.task = task;
	}
	
	public final void run() {
		if(!this.task.owner.controller.isInputSuspended()) this.task.owner.firstField.requestFocus();
		this.task.owner.controller.resumeInput();
	}
}
