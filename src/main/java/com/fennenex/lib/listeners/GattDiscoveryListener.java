/*
 * Adds to the GATT event callbacks a bond-state change hook that receives a ResultListener to
 * report back on.
 */
package com.fennenex.lib.listeners;

import android.bluetooth.BluetoothGatt;

public interface GattDiscoveryListener extends GattEventListener {
	
	public void onBondStateChange(BluetoothGatt gatt, ResultListener listener);

}
