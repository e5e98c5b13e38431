/*
 * Receives either an error text or the response bytes together with their BluetoothResult.
 */
package com.fennenex.lib.listeners;

import com.fennenex.lib.bluetooth.BluetoothResult;

public interface ResponseListener {
	
	public void onError(String error);
	public void onResponse(byte[] bytes, BluetoothResult bluetoothResult);

}
