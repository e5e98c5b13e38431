/*
 * Downloads a log of 8-byte records from the device over one notifying characteristic, stopping
 * early at the first entry that is no newer than the value held by the result store.
 * onPacketReceived stores the GATT handle, store and listener, then starts run on a new thread.
 * run enables notifications, waits for the descriptor write to be confirmed through onFailure, and
 * sends the status request. From then on onCharacteristicChanged drives the exchange: a status
 * reply gives the block count, each block is fetched by a request and an ack, and a finish packet
 * ends it. step and state are shared by the callback threads and the worker thread.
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
import java.util.UUID;

final class BlockReceiver implements GattPacketListener, Runnable
{
	/**
	 * Set by onPacketReceived; every error path calls listener, so it must be set before any
	 * callback reports a failure.
	 */
	private BluetoothGatt			gatt;
	private BluetoothResult			store;
	private ResponseListener		listener;
	// step: 0 done, 1 status request, 2 block request, 3 block ack, 4 finishing
	// state: 0 idle, 1 running, 2 finished or failed
	private int						expectedBlocks, blockIndex, step, state;
	/**
	 * Holds 8 bytes per expected block: 4 from the block reply and 4 from its ack reply.
	 * bufferOffset is the next free index.
	 */
	private byte					buffer[ ];
	private int						bufferOffset;
	/**
	 * notified ends run's wait loop. notificationsEnabled lets onCharacteristicChanged accept
	 * packets only after run has sent the status request.
	 */
	private boolean					notified, notificationsEnabled;
	
	final CignusBleDevice owner;
	
	/**
	 * Returns the low byte of the unsigned sum of bytes 0 to 6. For a block request with index 0
	 * this is 81 + 37 + 163 = 281, which becomes 25.
	 */
	private static byte computeChecksum(final byte packet[ ])
	{
		int sum = 0;
		
		for (int i = 0; i < 7; i++)
			sum += (packet[i] & 0xFF);
		
		return ((byte)sum);
	}
	
	/**
	 * The index is split little-endian into bytes 2 and 3, so only indexes up to 65535 fit. For
	 * example, index 300 gives 44 and 1.
	 */
	private static void sendBlockRequest(final int index, final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 37;
		packet[2] = (byte)index;
		packet[3] = (byte)(index >> 8);
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = computeChecksum(packet);
		
		characteristic.setValue(packet);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Uses the same layout as a block request, with command 38. It is sent after a block reply has
	 * been stored, and its reply carries the second 4 bytes of that block.
	 */
	private static void sendBlockAck(final int index, final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 38;
		packet[2] = (byte)index;
		packet[3] = (byte)(index >> 8);
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = computeChecksum(packet);
		
		characteristic.setValue(packet);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * The checksum can be fixed because the payload is all zero: 81 + 43 + 163 = 287, whose low
	 * byte is 31, the value computeChecksum would return.
	 */
	private static void sendStatusRequest(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 43;
		packet[2] = 0;
		packet[3] = 0;
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = 31;
		
		characteristic.setValue(packet);
		gatt.writeCharacteristic(characteristic);
	}
	
	// true when byte 7 differs from the sum of bytes 0 to 5
	private static boolean isChecksumValid(final byte packet[ ])
	{
		int sum = 0;
		
		for (int i = 0; i < 6; i++)
			sum += (packet[i] & 0xFF);
		
		return ((sum & 0xFF) != (packet[7] & 0xFF));
	}
	
	// true when the buffer can take the next 4 bytes of a block
	private boolean hasRoomForBlockData()
	{
		// Also false before a status reply has allocated the buffer, so block replies arriving
		// early are treated as unmatched and trigger a resend.
		return ((buffer != null) && (bufferOffset >= 0) && ((bufferOffset + 4) <= buffer.length));
	}
	
	/**
	 * The fixed checksum 68 is the low byte of 81 + 80 + 163 = 324.
	 */
	private static void sendFinish(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 80;
		packet[2] = 0;
		packet[3] = 0;
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = 68;
		
		characteristic.setValue(packet);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Starts idle. onPacketReceived resets step and state before a transfer, so these values
	 * matter only for callbacks that arrive earlier.
	 */
	private BlockReceiver(final CignusBleDevice owner)
	{
		this.owner = owner;
		step = 2;
		state = 0;
		expectedBlocks = blockIndex = 0;
	}
	
	/**
	 * The byte argument is ignored, and construction goes through the private constructor.
	 */
	BlockReceiver(final CignusBleDevice owner, final byte unused)
	{
		this(owner);
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicRead(final BluetoothGattCharacteristic characteristic, final int status)
	{
		// A failed read ends the transfer and reports it. Successful reads are ignored, because
		// data arrives through notifications.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onError("Can't read characteristic!");
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		// Ignores packets before run has enabled notifications, packets from other
		// characteristics, and anything that arrives after the finish reply has set step to 0.
		if (notificationsEnabled && characteristic.getUuid().toString().equalsIgnoreCase("00001524-1212-efde-1523-785feabcd123") && (step != 0))
		{
			boolean isDone = false;
			final byte data[] = characteristic.getValue();
			
			// Only 8-byte packets are parsed; any other length falls through to the resend at the
			// end.
			if (data.length == 8)
			{
				// Status reply: bytes 2 and 3 give the block count little-endian. For example, 5
				// and 1 give 261 blocks and a 2088-byte buffer.
				if ((data[0] == 81) && (data[1] == 43) && ((data[6] & 0xFF) == 165) && isChecksumValid(data))
				{
					expectedBlocks = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
					buffer = new byte[(expectedBlocks * 8)];
					bufferOffset = 0;
					
					// With no blocks the buffer stays empty and the exchange goes straight to
					// finishing.
					if (expectedBlocks > 0)
					{
						step = 2;
						blockIndex = 0;
						sendBlockRequest(blockIndex, gatt, characteristic);
					}
					else
					{
						step = 4;
						sendFinish(gatt, characteristic);
					}
					
					isDone = true;
				}
				else if ((data[0] == 81) && (data[1] == 37) && ((data[6] & 0xFF) == 165) && isChecksumValid(data) && hasRoomForBlockData())
				{
					// Bytes 2 and 3 pack the entry date: bits 0 to 4 hold the day, bits 5 to 8 the
					// month, and bits 9 to 15 the years after 2000. Bytes 4 and 5 hold minute and
					// hour.
					final int hex = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
					final int dayInfo = (hex >> 5);
					
					final int minute = (data[4] & 0xFF);
					final int hour = (data[5] & 0xFF);
					
					// Every field from year down to millisecond is overwritten in the default time
					// zone, and the result is turned into seconds since the epoch.
					final Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, (((dayInfo >> 4) & 0x7F) + 2000));
					// Calendar months start at 0, so the 1-based month from the packet is reduced
					// by one.
					cal.set(Calendar.MONTH, ((dayInfo & 0xF) - 1));
					cal.set(Calendar.DAY_OF_MONTH, (hex & 0x1F));
					cal.set(Calendar.HOUR_OF_DAY, hour);
					cal.set(Calendar.MINUTE, minute);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					final int logTime = (int)(cal.getTimeInMillis() / 1000);
					
					if (logTime <= store.getStatus()) // entry is not newer than the stored time
					{
						// Trims the buffer to the bytes stored so far, so the listener receives
						// only entries newer than the stored value. The current block is not
						// copied.
						final byte temp[] = new byte[bufferOffset];
						System.arraycopy(buffer, 0, temp, 0, bufferOffset);
						buffer = temp;
						step = 4;
						sendFinish(gatt, characteristic);
						isDone = true; // we are finished
					}
					else
					{
						// Stores the first half of the block. Step 3 makes the resend path repeat
						// the ack if its reply is lost or malformed.
						System.arraycopy(data, 2, buffer, bufferOffset, 4);
						bufferOffset += 4;
						step = 3;
						sendBlockAck(blockIndex, gatt, characteristic);
						isDone = true;
					}
				}
				else if ((data[0] == 81) && (data[1] == 38) && ((data[6] & 0xFF) == 165) && isChecksumValid(data) && hasRoomForBlockData())
				{
					// The second half completes the block's 8 bytes before the index advances.
					System.arraycopy(data, 2, buffer, bufferOffset, 4);
					bufferOffset += 4;
					blockIndex++;
					
					// Reaching expectedBlocks means the last block, index expectedBlocks - 1, has
					// been stored, so the download finishes.
					if (blockIndex == expectedBlocks)
					{
						step = 4;
						sendFinish(gatt, characteristic);
						isDone = true;
					}
					else
					{
						step = 2;
						sendBlockRequest(blockIndex, gatt, characteristic);
						isDone = true;
					}
				}
				else if ((data[0] == 81) && (data[1] == 80) && ((data[6] & 0xFF) == 165) && isChecksumValid(data))
				{
					// Finish reply. isDone stays false here, but step 0 makes the resend block
					// below send nothing and makes later notifications ignored.
					state = 2;
					step = 0;
					listener.onResponse(buffer, store); // transfer is finished
				}
			}
			
			// An unmatched or malformed packet resends the packet for the current step. Step 4
			// resends nothing.
			if (!isDone)
			{
				if (step == 1) // status
					sendStatusRequest(gatt, characteristic);
				else if (step == 2) // roll-forward for the next block
					sendBlockRequest(blockIndex, gatt, characteristic);
				else if (step == 3) // ack received block
					sendBlockAck(blockIndex, gatt, characteristic);
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
	{
		// A disconnect during a transfer is reported. Any disconnect then sets state 2, which also
		// ends run's wait loop.
		if ((state == 1) && (newState == BluetoothProfile.STATE_DISCONNECTED))
		{
			state = 2;
			listener.onError("Connection was broken: " + status);
		}
		
		if (newState == BluetoothProfile.STATE_DISCONNECTED) state = 2;
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onProgress(final int status)
	{
		// Receives the write status of each request; a failure ends the transfer.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onError("Can't write characteristic!");
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onPacketReceived(final BluetoothGatt gatt, final BluetoothResult store, final ResponseListener listener)
	{
		// Resets the counters for a new transfer. Setup moves to a worker thread because run can
		// sleep for about 3 seconds.
		this.gatt = gatt;
		this.store = store;
		this.listener = listener;
		expectedBlocks = blockIndex = 0;
		notificationsEnabled = false;
		step = 1;
		state = 1;
		new Thread(this).start();
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onComplete(final int status)
	{
		// NOP
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onFailure(final int status)
	{
		// Receives the descriptor-write result. notified is set even on failure so that run stops
		// waiting, and run then finds state 2.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onError("Can't write descriptor!");
		}
		
		notified = true;
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void run()
	{
		boolean result1, result2;
		final BluetoothGattService service = gatt.getService(UUID.fromString("00001523-1212-efde-1523-785feabcd123"));
		final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001524-1212-efde-1523-785feabcd123"));
		final boolean result3 = gatt.setCharacteristicNotification(characteristic, true);
		
		notified = false;
		// The enable value is written to the characteristic's first descriptor.
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor((characteristic.getDescriptors().get(0)).getUuid());
		result1 = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		result2 = gatt.writeDescriptor(descriptor);
		
		if (result1 && result2 && result3)
		{
			int tries = 0;
			
			// Polls every 10 ms for at most 300 tries, about 3 seconds, until the descriptor write
			// is confirmed or state leaves 1.
			while (!notified && (state == 1) && (tries++ < 300))
			{
				try
				{
					Thread.sleep(10);
				}
				catch (final Exception ignore)
				{
					// NOP
				}
			}
			
			// notificationsEnabled is set only after the status request is written, which opens
			// the gate in onCharacteristicChanged.
			if (notified && (state != 2))
			{
				sendStatusRequest(gatt, characteristic);
				notificationsEnabled = true;
			}
			else
			{
				state = 2;
				listener.onError("Can't set descriptor!");
			}
		}
		else
		{
			state = 2;
			listener.onError("Can't set descriptor!");
		}
	}
}
