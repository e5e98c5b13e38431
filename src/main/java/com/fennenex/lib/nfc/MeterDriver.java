package com.fennenex.lib.nfc;

import android.content.Intent;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.MeasurementDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the driver super class for NFC based meter drivers.
 */
public abstract class MeterDriver extends MeasurementDevice {

	/**
	 * Set the device type.
	 * @param index the device type
	 */
	public MeterDriver(int index) {
		// The index is passed unchanged to MeasurementDevice as the device type.
		super(index);
	}
	
	/**
	 * Parse the intent.
	 * This is used to read data from the device.
	 * @param intent the intent to parse
	 * @param result the communication result
	 * @return the byte array with data records
	 * @throws IOException if an I/O error occurs
	 */
	public abstract byte[] parseIntent(Intent intent, BluetoothResult result) throws IOException;
	
	/**
	 * Exchange data with the device.
	 * This is not used for NFC based drivers.
	 * The function signature is unachanged to ensure
	 * compatibility with other drivers.
	 * @param instream the input stream to read data from
	 * @param outstream the output stream to write data to 
	 * @param result the communication result
	 * @return the byte array with data records
	 */
	@Override
	public final byte[] exchange(InputStream instream, OutputStream outstream, BluetoothResult result) {
		// Always returns null, since NFC data arrives through parseIntent and never over streams;
		// final so subclasses cannot reintroduce stream exchange.
		return null;
	}
	
}
