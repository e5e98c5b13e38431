/*
 * Callback for a device choice: onDeviceSelected hands over the chosen MeasurementDevice with its
 * ParseResult and BluetoothResult, onMessage passes a text, and onCancel reports that the choice
 * was cancelled.
 */
package com.fennenex.lib.listeners;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.layout.ParseResult;

public interface DeviceSelectionListener {
	
	public void onDeviceSelected(MeasurementDevice device, ParseResult parseResult, BluetoothResult bluetoothResult);

	public void onMessage(String text);

	public void onCancel();

}
