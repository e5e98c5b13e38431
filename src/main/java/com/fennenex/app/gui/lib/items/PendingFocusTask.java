package com.fennenex.app.gui.lib.items;

/**
 * Waits briefly, then focuses the first input field on the UI thread.
 */
final class PendingFocusTask implements Runnable {
	
	final InputFormView owner;
	
	PendingFocusTask(InputFormView owner) {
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
		
		// Focus changes must happen on the UI thread.
		owner.activity.runOnUiThread(new FocusOnUiTask(this));
	}
}
