/*
 * Extends the GATT event callbacks with a hook for a received packet, given the BluetoothGatt, its
 * BluetoothResult and a ResponseListener.
 */
package com.fennenex.lib.listeners;

import android.bluetooth.BluetoothGatt;

import com.fennenex.lib.bluetooth.BluetoothResult;

public interface GattPacketListener extends GattEventListener {
	
	public void onPacketReceived(BluetoothGatt mGatt, BluetoothResult bluetoothResult, ResponseListener listener);

}
