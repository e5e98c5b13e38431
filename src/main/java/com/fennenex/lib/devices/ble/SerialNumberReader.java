/*
 * Reads the meter's serial number in two command-and-reply steps over the same notify
 * characteristic. run enables notifications on a background thread and sends the first request.
 * onCharacteristicChanged turns each accepted reply into hex text, then either requests the second
 * half or delivers the finished string. The finished serial goes to listener.onFailureMessage,
 * while every error message goes to listener.onSuccess. No timer is used; any notification that
 * does not match a reply resends the pending request.
 */
package com.fennenex.lib.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.ResultListener;

import java.util.UUID;

final class SerialNumberReader implements GattDiscoveryListener, Runnable {
	private ResultListener listener;
	private BluetoothGatt gatt;
	final GlucoseMeterDevice session;
	/**
	 * stage 1 waits for the first half, 2 for the second, and 0 means finished. status is 1 while
	 * running and 2 once ended.
	 */
	private int stage, status;
	private String serialNumber;
	private boolean descriptorSet;
	
	
	private SerialNumberReader(GlucoseMeterDevice session) {
		this.session = session;
		// onBondStateChange resets stage to 1 before any request is sent.
		this.stage = 2;
		this.status = 0;
		this.serialNumber = "";
		this.descriptorSet = false;
	}
	
	SerialNumberReader(GlucoseMeterDevice session, byte unused) {
		this(session);
	}
	
	
	// Returns true when the sum of bytes 0-5 differs from byte 7.
	private static boolean verifyChecksum(byte[] dataPacket) {
		int checksum = 0;
		
		for (int i = 0; i < 6; i++) {
			checksum += dataPacket[i] & 255;
		}

		return ((checksum & 255) != (dataPacket[7] & 255));
	}
	
	
	private static void requestSerialPart1(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)39;
		dataPacket[2] = (byte)0;
		dataPacket[3] = (byte)0;
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		// Fixed checksum: 81+39+163 = 283, low byte 27.
		dataPacket[7] = (byte)27;
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
	}
	
	
	private static void requestSerialPart2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)40;
		dataPacket[2] = (byte)0;
		dataPacket[3] = (byte)0;
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		// Fixed checksum: 81+40+163 = 284, low byte 28.
		dataPacket[7] = (byte)28;
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
	}
	
	
	@Override
	public final void onProgress(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.status = 2;
			// Failures are reported as message text through onSuccess.
			this.listener.onSuccess("Can't write characteristic!");
		}
	}

		
	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (this.status == 1) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				this.status = 2;
				this.listener.onSuccess("Connection was broken: " + status);
			}
		}
		
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			this.status = 2;
		}
	}

	
	@Override
	public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.status = 2;
			this.listener.onSuccess("Can't read characteristic!");
		}
	}

	
	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		boolean done = false;
		byte[] dataPacket = characteristic.getValue();
		
		if (characteristic.getUuid().toString().equalsIgnoreCase("00001524-1212-efde-1523-785feabcd123")) {
			// Once the serial has been delivered, stage is 0 and later notifications are ignored.
			if (this.stage != 0) {
				if (dataPacket.length == 8) {
					if ((dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)39) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
						// Bytes are read in the order 5, 4, 3, 2, so the reply's last data byte
						// leads the text. Both reply kinds are accepted in any stage.
						this.serialNumber = FormatUtils.toHexByte(dataPacket[5]) + FormatUtils.toHexByte(dataPacket[4]) +
						                    FormatUtils.toHexByte(dataPacket[3]) + FormatUtils.toHexByte(dataPacket[2]);
						
						this.stage = 2;
						requestSerialPart2(gatt, characteristic);
						
						done = true;
					
					} else if ((dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)40) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
						// The second half is prepended, so the final string is the second reply's
						// bytes 5-2 followed by the first reply's bytes 5-2.
						this.serialNumber = FormatUtils.toHexByte(dataPacket[5]) + FormatUtils.toHexByte(dataPacket[4]) +
			             				    FormatUtils.toHexByte(dataPacket[3]) + FormatUtils.toHexByte(dataPacket[2]) + this.serialNumber;
						
						this.status = 2;
						this.stage = 0;
						this.listener.onFailureMessage(this.serialNumber);
						
						done = true;
					}
				}
	        	
				if (! done) {
					// On a mismatch, stage 1 resends the first request and any other stage resends
					// the second.
					if (this.stage == 1) {
	            		requestSerialPart1(gatt, characteristic);
	            	} else {
	            		requestSerialPart2(gatt, characteristic);
	            	}
				}
			}
		}
	}
	
	
	@Override
	public final void onFailure(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.status = 2;
			this.listener.onSuccess("Can't write descriptor!");
		}
		
		// Set even on failure, so run stops waiting and then sees status 2.
		this.descriptorSet = true;
	}
	
	
	@Override
	public final void onBondStateChange(BluetoothGatt gatt, ResultListener listener) {
		this.gatt = gatt;
		this.listener = listener;
		
		this.serialNumber = "";
		this.stage = 1;
		this.status = 1;
		
		// Each call starts a fresh read on its own thread.
		new Thread(this).start();
	}
	
	
	@Override
	public final void onComplete(int status) { }
	
	
	@Override
	public final void run() {
		BluetoothGattService service = this.gatt.getService(UUID.fromString("00001523-1212-efde-1523-785feabcd123"));
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001524-1212-efde-1523-785feabcd123"));
		boolean descriptorWriteFlag = this.gatt.setCharacteristicNotification(characteristic, true);
			
		this.descriptorSet = false;
		// The characteristic's first descriptor is written as its notification configuration.
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(characteristic.getDescriptors().get(0).getUuid());
		boolean success1 = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		boolean success2 = this.gatt.writeDescriptor(clientConfig);
			
		if ((success1) && (success2) && (descriptorWriteFlag)) {
			int counter = 0;
			
			// Waits up to 300 polls of 10 ms each, about 3 seconds.
			while ((! this.descriptorSet) && (this.status == 1) && (counter < 30 * 10)) {
				counter += 1;
				
				try { Thread.sleep(10); }
				catch (Exception exc) { }
			}
			
			if ((! this.descriptorSet) || (this.status == 2)) {
				this.status = 2;
				this.listener.onSuccess("Can't set descriptor!");
			
				return;
			}
			
			// No timeout is scheduled, so if this reply never arrives nothing is resent.
			requestSerialPart1(this.gatt, characteristic);
			
		} else {
			this.status = 2;
			this.listener.onSuccess("Can't set descriptor!");
			
			return;
		}
	}
}
