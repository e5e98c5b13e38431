/*
 * Contract for a Bluetooth GATT connection that also receives every GattEventListener callback;
 * connect takes the device, a BleGattCallback and a StatusListener, and getGatt exposes a
 * BluetoothGatt.
 */
package com.fennenex.lib.listeners;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.fennenex.lib.devices.ble.BleGattCallback;

public interface GattConnection extends GattEventListener {
	
	public BluetoothGatt getGatt();
	
	public void connect(Context context, BluetoothDevice device, BleGattCallback bleGattCallback, StatusListener caller);
	
	public void disconnect();

}
