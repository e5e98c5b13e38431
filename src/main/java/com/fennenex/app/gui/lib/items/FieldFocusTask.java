package com.fennenex.app.gui.lib.items;

/**
 * Waits briefly, then focuses the last focused input field again on the UI thread.
 */
final class FieldFocusTask implements Runnable {
	
	final InputFormView owner;
	
	FieldFocusTask(InputFormView owner) {
		this.owner = owner;
	}
	
	/**
	 * Synchronized because wait requires holding this object's monitor; the wait gives a 250
	 * millisecond delay.
	 */
	public final synchronized void run() {
		try {
			wait(250);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		owner.activity.runOnUiThread(new FieldFocusRequest(this));
	}
}
