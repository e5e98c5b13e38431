/*
 * Drives one Bluetooth GATT glucose download and a separate serial-number read, reporting through
 * listeners supplied by the caller. onBondStateChange starts the serial read, and its result
 * arrives in onCharacteristicRead. onPacketReceived stores the connection and looks up three
 * characteristics, then runs run() on a new thread. That thread enables notifications and
 * indications one at a time, waiting on flags that the descriptor- and write-callbacks set, and
 * then writes a request. Indications then move the handler from setup to receiving; measurement
 * and context packets are stored by sequence number until a final response triggers assembly by
 * buildRecordData.
 */
package com.fennenex.lib.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.listeners.ResponseListener;
import com.fennenex.lib.listeners.ResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

public final class GlucoseGattHandler implements GattPacketListener, GattDiscoveryListener,
		Runnable {

	/**
	 * Phase: 0 idle, 1 reading the serial-number string, 2 setting up the download, 3 receiving
	 * records; callbacks test it to decide which listener hears about errors.
	 */
	private int state;
	/**
	 * 1 while an operation runs and 2 once it has failed; the polling loops stop waiting when it
	 * leaves 1, and several error paths test it so that a failure is reported once.
	 */
	private int status;
	private BluetoothGatt gatt;
	private BluetoothResult timeSource;
	private ResponseListener measurementCallback;
	private ResultListener infoCallback;
	/**
	 * Set by the descriptor-write callback (onFailure) and the characteristic-write callback
	 * (onProgress), and polled by the worker thread in run and the enable methods.
	 */
	private boolean descriptorDone;
	private boolean writeDone;
	/**
	 * Record count announced by the meter, compared with measurements.size() when the final
	 * response arrives.
	 */
	private int expectedCount;
	private BluetoothGattCharacteristic recordAccessCharacteristic;
	private BluetoothGattCharacteristic contextCharacteristic;
	private BluetoothGattCharacteristic measurementCharacteristic;
	/**
	 * Raw packets keyed by Integer sequence number, so a repeated sequence number replaces the
	 * earlier packet.
	 */
	private Hashtable measurements;
	private Hashtable contexts;

	public GlucoseGattHandler() {
		state = 0;
		status = 0;
		descriptorDone = false;
		writeDone = false;
		measurements = new Hashtable();
		contexts = new Hashtable();
	}

	@Override
	public final void onProgress(int code) {
		System.out.println("onCharacteristicWrite");
		writeDone = true;
		if (code != BluetoothGatt.GATT_SUCCESS) {
			status = 2;
			// Write errors are reported to the measurement listener while setting up or receiving
			// records.
			if ((state == 3) || (state == 2)) {
				measurementCallback.onError("Cannot write characteristic: " + code);
			}
		} else {
			System.out.println("onCharacteristicWrite success");
		}
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothGatt.STATE_DISCONNECTED) {
			// Only the first disconnect after a start is reported; setting status to 2 suppresses
			// later reports and ends the polling loops.
			if (this.status != 2) {
				this.status = 2;
				if ((state == 3) || (state == 2)) {
					measurementCallback.onError("Connection broken: " + status);
				} else if (state == 1) {
					infoCallback.onSuccess("Connection broken: " + status);
				}
			}
		}
	}

	/**
	 * Concatenates stored measurement packets in ascending sequence order, each followed by its
	 * context packet when bit 0x10 of its first byte is set, and throws if that context never
	 * arrived. The scratch buffer allows 36 bytes per measurement and is trimmed to the bytes
	 * actually written.
	 */
	private byte[] buildRecordData() throws Exception {
		byte[] data = new byte[measurements.size() * 36];
		int offset = 0;
		ArrayList keys = new ArrayList(measurements.keySet());
		Collections.sort(keys);
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			Integer key = (Integer) it.next();
			byte[] mValue = (byte[]) measurements.get(key);
			System.arraycopy(mValue, 0, data, offset, mValue.length);
			offset += mValue.length;
			boolean hasContext = ((mValue[0] & 0x10) != 0);
			if (hasContext) {
				byte[] cValue = (byte[]) contexts.get(key);
				if (cValue != null) {
					System.arraycopy(cValue, 0, data, offset, cValue.length);
					offset += cValue.length;
				} else {
					throw new Exception("Missing glucose context data!");
				}
			}
		}
		byte[] result = new byte[offset];
		System.arraycopy(data, 0, result, 0, result.length);
		return result;
	}

	private static int parseSequenceNumber(byte[] mValue) {
		int seq;
		// Bytes 1 and 2 form a little-endian number, e.g. 0x34, 0x12 give 0x1234 = 4660.
		seq = (int) ((mValue[1] & 0xff) | ((mValue[2] & 0xff) << 8));
		return (seq);
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		byte[] mValue = characteristic.getValue();
		System.out.println("onCharacteristicChanged: " + characteristic.getUuid().toString());
		System.out.println("Size: " + mValue.length);
		for (int i = 0; i < mValue.length; i++) {
			System.out.print((mValue[i] & 0xff) + " ");
		}
		System.out.println();
		System.out.println("---------------------");

		boolean fin = false;
		// During setup, a 4-byte packet starting with 5 carries the record count, e.g. 5, 0, 10, 0
		// gives expectedCount 10. The handler then switches to receiving and writes a request
		// built from the time source. The year goes low byte first (2024 gives 0xE8, 0x07), and
		// the month gets 1 added because Calendar counts from 0.
		if (state == 2) {
			if ((mValue.length == 4) && (mValue[0] == 5)) {
				expectedCount = (int) ((mValue[2]) & 0xff) | (((mValue[3]) & 0xff) << 8);
				state = 3;
				Calendar cal = Calendar.getInstance();
				// getStatus() is treated as seconds since the epoch, hence the factor 1000.
				cal.setTimeInMillis(timeSource.getStatus() * 1000L);
				byte[] value = new byte[] { 1, 3, 2, (byte) cal.get(Calendar.YEAR),
						(byte) (cal.get(Calendar.YEAR) >> 8),
						(byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH),
						(byte) cal.get(Calendar.HOUR_OF_DAY),
						(byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), 0, 0 };
				characteristic.setValue(value);
				gatt.writeCharacteristic(recordAccessCharacteristic);
				fin = true;
			}
		} else if (state == 3) { // read data state
			if (characteristic.getUuid().toString().equalsIgnoreCase(
					"00002a18-0000-1000-8000-00805f9b34fb")) {
				// Measurement packets are kept only at 17 bytes; others are logged and left out of
				// the count compared below.
				if (mValue.length == 17) {
					measurements.put(
							new Integer(parseSequenceNumber(mValue)),
							mValue);
					fin = true;
				} else {
					System.out.println("invalid length");
				}
			} else if (characteristic.getUuid().toString().equalsIgnoreCase(
					"00002a34-0000-1000-8000-00805f9b34fb")) {
				contexts.put(
						new Integer(parseSequenceNumber(mValue)),
						mValue);
				fin = true;
			} else if ((mValue.length == 4) && (mValue[0] == 6)) {
				if (mValue[2] == 1) {
					if (measurements.size() != expectedCount) {
						measurementCallback.onError("Could not read all data!");
					} else {
						try {
							byte[] result = buildRecordData();
							measurementCallback.onResponse(result, timeSource);
						} catch (Exception e) {
							measurementCallback.onError(e.getMessage());
						}
					}
				} else {
					measurementCallback.onError("Could not read data!");
				}
				state = 0;
				fin = true;
			}
		}
		// During setup, any packet not handled above triggers another request write.
		if (!fin) {
			if (state == 2) { // write time characteristic state
				writeTimeCharacteristic(gatt, characteristic);
			}
		}
	}

	/**
	 * Subscribes to the characteristic and writes the indication value to its first descriptor. It
	 * then polls every 10 ms, up to 1000 times (about 10 s), until onFailure sets descriptorDone
	 * or status leaves 1. It returns true only when the write completed without a failure; if
	 * setting the value or starting the write is refused, the failure is reported here.
	 */
	private boolean enableIndication(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		descriptorDone = false;
		gatt.setCharacteristicNotification(characteristic, true);
		characteristic.getDescriptor((characteristic.getDescriptors().get((0)))
				.getUuid());
		descriptorDone = false;
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor((characteristic.getDescriptors().get((0)))
						.getUuid());
		boolean res = descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		boolean res2 = gatt.writeDescriptor(descriptor);
		boolean ret = false;
		if (res && res2) {
			int count = 0;
			while ((!descriptorDone) && (status == 1) && (count < 1000)) {
				count++;
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
			ret = ((status != 2) && descriptorDone);
		} else {
			status = 2;
			measurementCallback.onError("Can't set descriptor!");
		}
		return (ret);
	}

	@Override
	public final void onFailure(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			System.out.println("onDescriptorWrite error");
			if ((state == 3) || (state == 2)) {
				if (this.status != 2) {
					this.status = 2;
					measurementCallback.onError("Cannot write descriptor: " + status);
				}
			}
		} else {
			System.out.println("onDescriptorWrite success");
		}
		descriptorDone = true;
	}

	@Override
	public final void run() {
		boolean indication = enableNotification(gatt,
				measurementCharacteristic);
		if (!indication) {
			if (status == 2) {
				return;
			}
			if (!descriptorDone) {
				status = 2;
				measurementCallback.onError("Can't enable notification!");
				return;
			}
		}
		indication = enableNotification(gatt,
				contextCharacteristic);
		if (!indication) {
			if (status == 2) {
				return;
			}
			if (!descriptorDone) {
				status = 2;
				measurementCallback.onError("Can't enable notification!");
				return;
			}
		}
		indication = enableIndication(gatt, recordAccessCharacteristic);
		if (!indication) {
			if (status == 2) {
				return;
			}
			if (!descriptorDone) {
				status = 2;
				measurementCallback.onError("Can't enable indication!");
				return;
			}
		}

		writeDone = false;
		int count = 0;
		while (!writeDone) {
			System.out.println("write char");
			writeTimeCharacteristic(gatt, recordAccessCharacteristic);

			int count2 = 0;
			while ((count2 < 200) && !writeDone) {
				count2++;
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					;
				}
			}
			count++;
			if (count == 3) {
				break;
			}
		}
		// Reported only if no earlier step already marked the failure.
		if (!writeDone && (status != 2)) {
			status = 2;
			measurementCallback.onError("Can't write characteristic!");
		}

	}

	/**
	 * Same steps and waiting as enableIndication, but the descriptor receives the notification
	 * value.
	 */
	private boolean enableNotification(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		descriptorDone = false;
		gatt.setCharacteristicNotification(characteristic, true);
		characteristic.getDescriptor((characteristic.getDescriptors().get((0))).getUuid());
		descriptorDone = false;
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor((characteristic.getDescriptors().get((0))).getUuid());
		boolean res = descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		boolean res2 = gatt.writeDescriptor(descriptor);
		boolean ret = false;
		if (res && res2) {
			int count = 0;
			while ((!descriptorDone) && (status == 1) && (count < 1000)) {
				count++;
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
			ret = ((status != 2) && descriptorDone);
		} else {
			status = 2;
			measurementCallback.onError("Can't set descriptor!");
		}
		return (ret);
	}

	/**
	 * Builds a request whose first byte is 4, followed by the time-source date and time in the
	 * same layout as the request sent on the count response, and writes it to the record-access
	 * characteristic.
	 */
	private void writeTimeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeSource.getStatus() * 1000L);
		byte[] value = new byte[] { 4, 3, 2, (byte) cal.get(Calendar.YEAR),
				(byte) (cal.get(Calendar.YEAR) >> 8),
				(byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH),
				(byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), 0, 0 };
		characteristic.setValue(value);
		gatt.writeCharacteristic(recordAccessCharacteristic);
	}

	@Override
	public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic,
	                                       int status) {
		// Handled only while reading the serial number. Status 0 passes the value as a string to
		// infoCallback.onFailureMessage; any other status marks failure and calls
		// infoCallback.onSuccess with an error text.
		if (state == 1) {
			if (status == 0) {
				String s = new String(characteristic.getValue());
				state = 0;
				infoCallback.onFailureMessage(s);
			} else {
				this.status = 2;
				infoCallback.onSuccess("Cannot read serial nr characteristic");
			}
		}
	}

	@Override
	public final void onPacketReceived(BluetoothGatt gatt, BluetoothResult result, ResponseListener callback) {
		this.gatt = gatt;
		this.timeSource = result;
		this.measurementCallback = callback;
		state = 2;
		status = 1;
		expectedCount = 0;
		recordAccessCharacteristic = gatt.getService(
				UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"))
				.getCharacteristic(UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb"));
		measurementCharacteristic = gatt.getService(
				UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"))
				.getCharacteristic(UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb"));
		contextCharacteristic = gatt.getService(
				UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"))
				.getCharacteristic(UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb"));
		contexts.clear();
		measurements.clear();
		new Thread(this).start();
	}

	@Override
	public final void onBondStateChange(BluetoothGatt gatt, ResultListener callback) {
		this.infoCallback = callback;
		state = 1;
		status = 1;
		BluetoothGattCharacteristic ch = gatt.getService(
				UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"))
				.getCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"));
		gatt.readCharacteristic(ch);
	}

	@Override
	public final void onComplete(int code) {
	}

}
