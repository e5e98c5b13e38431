/*
 * Runs on the worker thread that BluetoothView.startBonding starts and reads the single device
 * through BluetoothDataReader, with notify enabled when the device's avoid-clones setting is on.
 * The owner is passed as the listener, and its onDeviceSelected and onMessage release the mutex.
 */
package com.fennenex.app.gui.devices;

import com.fennenex.lib.bluetooth.BluetoothDataReader;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.SettingsStore;

import java.util.Vector;

final class StartPairingTask implements Runnable {
	final BluetoothView owner;

	StartPairingTask(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		BluetoothResult btInfo = new BluetoothResult();
		btInfo.setSuccessful(true);
		btInfo.setNotifyEnabled(SettingsStore.getInstance(
				owner.activity).isAvoidClonesForDevice(owner.deviceInfo.getType()));
		
		Vector devices = new Vector();
		devices.add(owner.deviceInfo);

		BluetoothDataReader reader = new BluetoothDataReader();
		reader.readDevices(devices, owner, btInfo, owner.activity);
	}
}
