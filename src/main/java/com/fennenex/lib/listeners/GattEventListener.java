/*
 * Base set of GATT callbacks shared by the connection, discovery and packet listeners: connection
 * state changes, characteristic changes and reads, plus progress, completion and failure, each
 * reported as an int.
 */
package com.fennenex.lib.listeners;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattEventListener {
	
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

	public void onProgress(int percent);

	public void onComplete(int result);

	public void onFailure(int error);

}
