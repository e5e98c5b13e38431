/*
 * Releases the Bluetooth mutex taken in BluetoothView.startBonding; onMessage posts it to the UI
 * thread.
 */
package com.fennenex.app.gui.devices;

import com.fennenex.lib.sync.NamedMutex;

final class ErrorProgressTask implements Runnable {
	final BluetoothView owner;

	ErrorProgressTask(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		NamedMutex.forBluetooth().unlock();
	}
}
