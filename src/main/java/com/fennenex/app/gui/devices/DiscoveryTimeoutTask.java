/*
 * Runs on BluetoothView's handler 12 seconds after startDiscovery: it unregisters the scan
 * receiver, stops discovery and acts on the number of distinct matching devices found. With none
 * it shows message "953", with more than one message "973", and in both cases it closes the
 * waiting dialog.
 */
package com.fennenex.app.gui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.bluetooth.BluetoothBondHelper;
import com.fennenex.lib.devices.bt.BluetoothBroadcastReceiver;
import com.fennenex.lib.strings.Translations;

/**
 * Ends the device discovery and starts pairing if exactly one matching device
 * was found.
 */
final class DiscoveryTimeoutTask implements Runnable {
	final BluetoothView owner;

	DiscoveryTimeoutTask(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.unregisterReceiver(owner.discoveryReceiver);
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

		if (owner.foundDevices.size() == 0) {
			WaitingDialog.setDialogShowed(false, "BluetoothView");
			AlertDialogQueue.showInfo("",
					Translations.getInstance(owner.activity).getText(owner.activity,
							"953"));

		} else if (owner.foundDevices.size() == 1) {
			// A fresh receiver is stored on the owner so that handleIntent can unregister it once
			// bonding completes.
			owner.discoveryReceiver = new BluetoothBroadcastReceiver(owner);

			// When bond returns false, the receiver is unregistered here and a fixed English
			// message is shown; when it returns true, the dialog stays up until handleIntent sees
			// a bond state.
			if (!BluetoothBondHelper.bond(owner.activity, (BluetoothDevice) owner.foundDevices.firstElement(), owner.discoveryReceiver)) {
				owner.activity.unregisterReceiver(owner.discoveryReceiver);
				WaitingDialog.setDialogShowed(false, "BluetoothView");
				AlertDialogQueue.showInfo("", "Can't start pairing");
			}
		} else if (owner.foundDevices.size() > 1) {
			WaitingDialog.setDialogShowed(false, "BluetoothView");
			AlertDialogQueue.showInfo("",
					Translations.getInstance(owner.activity).getText(owner.activity,
							"973"));
		}
	}
}
