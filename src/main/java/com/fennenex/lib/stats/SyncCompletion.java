package com.fennenex.lib.stats;

final class SyncCompletion implements Runnable {
	final SyncRunner owner;

	SyncCompletion(SyncRunner owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Notify callback
		owner.callback.reset();
		// Cleared after the callback, so a start made from inside reset is still ignored.
		owner.running = false;
	}
}
