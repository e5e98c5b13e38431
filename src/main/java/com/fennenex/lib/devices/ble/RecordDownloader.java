/*
 * Downloads stored records from the meter through one write-and-notify characteristic, exchanging
 * one 8-byte command and one 8-byte reply at a time. run enables notifications on a background
 * thread, then requests the record count. Each reply in onCharacteristicChanged advances a state
 * machine that fetches every record in two 4-byte halves. It stops early at the first record not
 * newer than profile.getStatus(), then sends a switch-off command whose reply delivers the
 * collected bytes to the listener. Every command schedules a 3-second TimeoutTask; a matching
 * reply cancels it, otherwise onTimerFired resends the command for the current state.
 */
package com.fennenex.lib.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.listeners.ResponseListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;

final class RecordDownloader implements TimerListener, GattPacketListener, Runnable {
	private ResponseListener listener;
	private BluetoothGatt gatt;
	private BluetoothResult profile;
	private byte[] recordData;
	/**
	 * Number of bytes filled in recordData so far; each reply half adds 4, so each record adds 8.
	 */
	private int recordOffset;
	/**
	 * notifying stays false until run has sent the first request, and notifications arriving
	 * before then are ignored. descriptorSet is set by the descriptor-write callback and polled by
	 * run.
	 */
	private boolean notifying, descriptorSet;
	/**
	 * state selects the pending command: 1 count, 2 first half, 3 second half, 4 switch-off, 0
	 * finished. status is 1 while running and 2 once ended by completion, error or disconnect.
	 */
	private int state, status, recordCount, recordIndex;
	/**
	 * One Timer serves every timeout of this object; each request schedules a fresh TimeoutTask on
	 * it.
	 */
	private Timer timer;
	private TimeoutTask timeoutTask;
	final GlucoseMeterDevice session;
	
	private RecordDownloader(GlucoseMeterDevice session) {
		this.session = session;
		// Overwritten by onPacketReceived, which sets state 1 before any request is sent.
		this.state = 2;
		this.status = 0;
		this.recordCount = 0;
		this.recordIndex = 0;
		timer = new Timer();
	}
	
	RecordDownloader(GlucoseMeterDevice session, byte unused) {
		this(session);
	}
	
	
	/**
	 * Sums bytes 0-6 and keeps the low 8 bits. For index 300 (bytes 44 and 1): 81+37+44+1+163 =
	 * 326, stored as 70.
	 */
	private static byte calcChecksum(byte[] dataPacket) {
		int checksum = 0;
		
		for (int i = 0; i < 7; i++) {
			checksum += dataPacket[i] & 255;
		}
		
		return (byte)checksum;
	}
	
	
	/**
	 * The record index goes little-endian into bytes 2-3; the reply carries the record's first 4
	 * bytes.
	 */
	private void requestRecordPart1(int recordIndex, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)37;
		dataPacket[2] = (byte)recordIndex;
		dataPacket[3] = (byte)(recordIndex >> 8);
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		dataPacket[7] = calcChecksum(dataPacket);
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
		
		timeoutTask = new TimeoutTask(session, this);
		timer.schedule(timeoutTask, 3000);
	}
	
	
	/**
	 * Same layout as the first-half request but with command byte 38; the reply carries the
	 * record's other 4 bytes.
	 */
	private void requestRecordPart2(int recordIndex, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)38;
		dataPacket[2] = (byte)recordIndex;
		dataPacket[3] = (byte)(recordIndex >> 8);
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		dataPacket[7] = calcChecksum(dataPacket);
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
		
		timeoutTask = new TimeoutTask(session, this);
		timer.schedule(timeoutTask, 3000);
	}
	
	
	private void requestRecordCount(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)43;
		dataPacket[2] = (byte)0;
		dataPacket[3] = (byte)0;
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		// Fixed checksum: 81+43+163 = 287, low byte 31.
		dataPacket[7] = (byte)31;
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
		
		timeoutTask = new TimeoutTask(session, this);
		timer.schedule(timeoutTask, 3000);
	}
	
	
	// Returns true when the sum of bytes 0-5 differs from byte 7.
	private static boolean verifyChecksum(byte[] dataPacket) {
		int checksum = 0;
		
		for (int i = 0; i < 6; i++) {
			checksum += dataPacket[i] & 255;
		}

		return ((checksum & 255) != (dataPacket[7] & 255));
	}
	
	
	private void requestDeviceSwitchOff(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] dataPacket = new byte[8];
		
		dataPacket[0] = (byte)81;
		dataPacket[1] = (byte)80;
		dataPacket[2] = (byte)0;
		dataPacket[3] = (byte)0;
		dataPacket[4] = (byte)0;
		dataPacket[5] = (byte)0;
		dataPacket[6] = (byte)163;
		// Fixed checksum: 81+80+163 = 324, low byte 68.
		dataPacket[7] = (byte)68;
		
		characteristic.setValue(dataPacket);
		gatt.writeCharacteristic(characteristic);
		
		timeoutTask = new TimeoutTask(session, this);
		timer.schedule(timeoutTask, 3000);
	}
	
	
	@Override
	public final void onTimerFired() {
		System.out.println("onTimerFired");
		
		// Once the download has ended, a late timeout sends nothing.
		if (this.status == 2) {
			System.out.println("onTimerFired: done");
		
		} else {
        	BluetoothGattService service = this.gatt.getService(UUID.fromString("00001523-1212-efde-1523-785feabcd123"));
        	BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001524-1212-efde-1523-785feabcd123"));

        	// Unlike the fallback in onCharacteristicChanged, this path also resends the
        	// switch-off command in state 4.
        	if (this.state == 1) {
        		System.out.println("requestRecordCount");
        		requestRecordCount(this.gatt, characteristic);
        	
        	} else if (this.state == 2) {
        		System.out.println("requestRecordPart1");
        		requestRecordPart1(this.recordIndex, this.gatt, characteristic);
        	
        	} else if (this.state == 3) {
        		System.out.println("requestRecordPart2");
        		requestRecordPart2(this.recordIndex, this.gatt, characteristic);
        	
        	} else if (this.state == 4) {
        		System.out.println("requestDeviceSwitchOff");
        		requestDeviceSwitchOff(this.gatt, characteristic);
        	}
		}
	}

		
	@Override
	public final void onProgress(int status) {
		// Any failed write ends the download and reports an error.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.status = 2;
			this.listener.onError("Can't write characteristic!");
		}
	}

		
	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// A disconnect is reported as an error only while the download runs; after that it just
		// sets status 2.
		if (this.status == 1) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				this.status = 2;
				this.listener.onError("Connection was broken: " + status);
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
			this.listener.onError("Can't read characteristic!");
		}
	}

	
	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Notifications for other characteristics, and any that arrive before the first request,
		// are ignored.
		if (this.notifying) {
			if (characteristic.getUuid().toString().equalsIgnoreCase("00001524-1212-efde-1523-785feabcd123")) {
				if (this.state != 0) {
					// TimeoutTask.run locks this same object, so setting fired here under the lock
					// stops a pending timeout from resending while this reply is handled.
					synchronized(this) {
						this.timeoutTask.fired = true;
					
						// cancel returns false when the task has already run or been cancelled.
						// The download is then ended with an error, yet the packet below is still
						// parsed.
						if (this.timeoutTask.cancel()) {
							System.out.println("timer canceled");
						
						} else {
							System.out.println("timer not canceled");
							this.status = 2;
							this.state = 0;
							this.listener.onError("Could not read data!");
						}
					}
				
					boolean done = false;
					byte[] dataPacket = characteristic.getValue();
	        	
					System.out.println("onCharacteristicChanged");
					for (int i = 0; i < dataPacket.length; i++) {
						System.out.print((dataPacket[i] & 255) + " ");
					}
					System.out.println("\n----------------------------------------\n");
	
					// Packets that are not 8 bytes long, that fail header, marker 165 or
					// checksum, or that do not match the current state, fall through to
					// resending the current request.
					if (dataPacket.length == 8) {
						if ((dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)43) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
							// The count is little-endian in bytes 2-3: 0xC4 then 0x01 gives 452.
							this.recordCount = ((dataPacket[3] & 255) << 8) | (dataPacket[2] & 255);

							// With session type 8 the count is capped, so 452 becomes 450.
							if ((this.session.getType() == 8) && (this.recordCount > 450)) {
								this.recordCount = 450;
							}
						
		            		// Sized for 8 bytes per record, the most the download can fill.
		            		this.recordData = new byte[this.recordCount * 8];
		            		this.recordOffset = 0;
						
		            		if (this.recordCount > 0) {			
		            			this.state = 2;
		            			this.recordIndex = 0;
		            			this.requestRecordPart1(this.recordIndex, gatt, characteristic);
								
		            			done = true;
		            		} else {
		            			// With no records, the download goes straight to switch-off.
		            			this.state = 4;
		            			this.requestDeviceSwitchOff(gatt, characteristic);
		            			
		            			done = true;
		            		}
		            		
						} else if ((this.state == 2) && (dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)37) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
			        		// The date word packs the day in bits 0-4, the month in bits 5-8 and
			        		// the years since 2000 in bits 9-15. Example: 12465 gives day 17,
			        		// month 5, year 2024.
			        		int dateTmp = ((dataPacket[3] & 255) << 8) | (dataPacket[2] & 255);
			        		int yearMonth = dateTmp >> 5;
			        		int day = (dateTmp & 31);
			        		int minute = (dataPacket[4] & 255);
			        		int hour = (dataPacket[5] & 255);
			        	
			        		Calendar calendar = Calendar.getInstance();
				    		calendar.set(Calendar.YEAR, ((yearMonth >> 4) & 127) + 2000);
				    		// Calendar months count from 0, hence the minus 1.
				    		calendar.set(Calendar.MONTH, (yearMonth & 15) - 1);
				    		calendar.set(Calendar.DAY_OF_MONTH, day);
				    		calendar.set(Calendar.HOUR_OF_DAY, hour);
				    		calendar.set(Calendar.MINUTE, minute);
				    		calendar.set(Calendar.SECOND, 0);
				    		calendar.set(Calendar.MILLISECOND, 0);
				    		// Seconds since the epoch, computed in the default time zone that
				    		// Calendar.getInstance uses.
				    		long timestamp = calendar.getTimeInMillis() / 1000;
				    	
				    		// The first record not newer than this cutoff ends the download
				    		// without being stored, and recordData is trimmed to the bytes already
				    		// collected.
				    		if (((int)timestamp) <= this.profile.getStatus()) {
				    			byte[] collectedData = new byte[this.recordOffset];
				    			System.arraycopy(this.recordData, 0, collectedData, 0, this.recordOffset);
				    			this.recordData = collectedData;
				    		
				    			this.state = 4;
				    			this.requestDeviceSwitchOff(gatt, characteristic);
				    		
				    			done = true;
				    		} else {
				    			// Bytes 2-5 of the reply are this record's first half.
				    			System.arraycopy(dataPacket, 2, this.recordData, this.recordOffset, 4);
				    			this.recordOffset += 4;
				    		
				    			this.state = 3;
				    			this.requestRecordPart2(this.recordIndex, gatt, characteristic);
				    		
				    			done = true;
				    		}
		            		
						} else if ((this.state == 3) && (dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)38) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
							// recordIndex advances only after the second half is stored.
							System.arraycopy(dataPacket, 2, this.recordData, this.recordOffset, 4);
							this.recordOffset += 4;
							this.recordIndex += 1;
							System.out.println("currentRecordIndex: " + this.recordIndex);
		            	
							// recordIndex counts finished records, so equality means all
							// recordCount records were fetched.
							if (this.recordIndex == this.recordCount) {
								this.state = 4;
								this.requestDeviceSwitchOff(gatt, characteristic);
								
								done = true;
							} else {
		            			this.state = 2;
		            			this.requestRecordPart1(this.recordIndex, gatt, characteristic);
		            			
		            			done = true;
							}	
		            		
						} else if ((dataPacket[0] == (byte)81) && (dataPacket[1] == (byte)80) && ((dataPacket[6] & 255) == 165) && (verifyChecksum(dataPacket))) {
							// The switch-off reply is accepted in any state and hands recordData
							// to the listener.
							this.status = 2;
							this.state = 0;
							this.listener.onResponse(this.recordData, this.profile);
						}
					}
	        	
					// With no matching reply, the request for the current state is resent at once.
					// Nothing is resent here in state 4; the pending timeout handles that case.
					if (! done) {
						if (this.state == 1) {
	            			this.requestRecordCount(gatt, characteristic);
							
	            		} else if (this.state == 2) {
	            			this.requestRecordPart1(this.recordIndex, gatt, characteristic);
							
	            		} else if (this.state == 3) {
	            			this.requestRecordPart2(this.recordIndex, gatt, characteristic);
	            		}
					}
				}
			}
		}
	}
	
	
	@Override
	public final void onFailure(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			this.status = 2;
			this.listener.onError("Can't write descriptor!");
		}
		
		// Set even on failure, so run's wait loop ends at once and then sees status 2.
		this.descriptorSet = true;
	}
	
	
	@Override
	public final void onPacketReceived(BluetoothGatt gatt, BluetoothResult profile, ResponseListener listener) {
		// Arms a new download: it resets the counters, marks it running in state 1, and runs the
		// setup in run on a new thread.
		this.gatt = gatt;
		this.profile = profile;
		this.listener = listener;
		
		this.recordCount = 0;
		this.recordIndex = 0;
		this.state = 1;
		this.status = 1;
		this.notifying = false;
		
		new Thread(this).start();
	}
	
	
	@Override
	public final void onComplete(int status) { }
	
	
	@Override
	public final void run() {
		BluetoothGattService service = this.gatt.getService(UUID.fromString("00001523-1212-efde-1523-785feabcd123"));
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001524-1212-efde-1523-785feabcd123"));
		boolean success = this.gatt.setCharacteristicNotification(characteristic, true);
			
		this.descriptorSet = false;
		// The characteristic's first descriptor is treated as its notification configuration and
		// written with the enable value.
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(characteristic.getDescriptors().get(0).getUuid());
		boolean success1 = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		boolean success2 = this.gatt.writeDescriptor(clientConfig);
			
		if ((success1) && (success2) && (success)) {	
			int counter = 0;
			
			// Polls every 10 ms, at most 300 times (about 3 seconds), until the descriptor-write
			// callback sets descriptorSet or the download ends.
			while ((! this.descriptorSet) && (this.status == 1) && (counter < 30 * 10)) {
				counter += 1;
				
				try { Thread.sleep(10); }
				catch (Exception exc) { }
			}
			
			if ((! this.descriptorSet) || (this.status == 2)) {
				this.status = 2;
				this.listener.onError("Can't set descriptor!");
				
				return;
			}
			
			// This first request starts the state machine; its reply arrives in
			// onCharacteristicChanged.
			this.requestRecordCount(this.gatt, characteristic);
			
			this.notifying = true;
			
		} else {
			this.status = 2;
			this.listener.onError("Can't set descriptor!");
			
			return;
		}
	}
}
