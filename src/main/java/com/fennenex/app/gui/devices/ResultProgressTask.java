/*
 * Releases the Bluetooth mutex taken in BluetoothView.startBonding; onDeviceSelected posts it to
 * the UI thread.
 */
package com.fennenex.app.gui.devices;

import com.fennenex.lib.sync.NamedMutex;

final class ResultProgressTask implements Runnable {
	final BluetoothView owner;

	ResultProgressTask(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		NamedMutex.forBluetooth().unlock();
	}
}
