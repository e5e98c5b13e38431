/*
 * Reads a device serial number in two 4-byte parts over the same notifying characteristic that the
 * block transfer uses. onBondStateChange stores the GATT handle and listener, then starts run on a
 * new thread. run enables notifications, waits for the descriptor write to be confirmed through
 * onFailure, and sends the serial request. The first reply forms the trailing hex of the serial,
 * and an ack fetches the leading part. The joined string goes to listener.onFailureMessage, and
 * error text goes to listener.onSuccess. step and state are shared by the callback threads and the
 * worker thread.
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

final class SerialReader implements GattDiscoveryListener, Runnable
{
	private BluetoothGatt				gatt;
	private ResultListener				listener;
	// step: 0 done, 1 serial request, 2 serial ack
	// state: 0 idle, 1 running, 2 finished or failed
	private int							step, state;
	private String						serial;
	/**
	 * Set by the descriptor-write callback to end run's wait loop.
	 */
	private boolean						notified;
	
	final CignusBleDevice owner;
	
	/**
	 * The checksum 27 is the low byte of 81 + 39 + 163 = 283.
	 */
	private static void sendSerialRequest(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 39;
		packet[2] = 0;
		packet[3] = 0;
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = 27;
		
		characteristic.setValue(packet);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * The checksum 28 is the low byte of 81 + 40 + 163 = 284. The reply to this packet carries the
	 * leading part of the serial.
	 */
	private static void sendSerialAck(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		final byte packet[] = new byte[8];
		packet[0] = 81;
		packet[1] = 40;
		packet[2] = 0;
		packet[3] = 0;
		packet[4] = 0;
		packet[5] = 0;
		packet[6] = -93;
		packet[7] = 28;
		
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
	
	/**
	 * Starts idle with an empty serial. onBondStateChange resets step, state and serial before
	 * each read.
	 */
	private SerialReader(final CignusBleDevice owner)
	{
		this.owner = owner;
		step = 2;
		state = 0;
		serial = "";
		notified = false;
	}
	
	/**
	 * The byte argument is ignored, and construction goes through the private constructor.
	 */
	SerialReader(final CignusBleDevice owner, final byte unused)
	{
		this(owner);
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicRead(final BluetoothGattCharacteristic characteristic, final int status)
	{
		// A failed read ends the read and reports the error text. Successful reads are not used.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onSuccess("Can't read characteristic!");
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		boolean isDone = false;
		final byte data[] = characteristic.getValue();
		
		// There is no notifications gate here, so a matching packet is handled as soon as it
		// arrives. Once step is 0, all further packets are ignored.
		if (characteristic.getUuid().toString().equalsIgnoreCase("00001524-1212-efde-1523-785feabcd123") && (step != 0))
		{
			if (data.length == 8)
			{
				// Serial reply: bytes 2 to 5 are read as a little-endian value and written most
				// significant byte first.
				if ((data[0] == 81) && (data[1] == 39) && ((data[6] & 0xFF) == 165) && isChecksumValid(data))
				{
					// get hex number from byte[2] to byte[5]
					serial = FormatUtils.toHexByte(data[5]) + FormatUtils.toHexByte(data[4]) + FormatUtils.toHexByte(data[3]) + FormatUtils.toHexByte(data[2]);
					
					// Step 2 makes the resend path repeat the ack until its reply arrives.
					step = 2;
					sendSerialAck(gatt, characteristic);
					isDone = true;
				}
				else if ((data[0] == 81) && (data[1] == 40) && ((data[6] & 0xFF) == 165) && isChecksumValid(data))
				{
					// get hex number from byte[2] to byte[5]
					serial = FormatUtils.toHexByte(data[5]) + FormatUtils.toHexByte(data[4]) + FormatUtils.toHexByte(data[3]) + FormatUtils.toHexByte(data[2]) + serial;
					
					// The ack reply's hex was placed in front of the first part, so the first
					// reply forms the end of the serial. Step 0 then blocks further handling.
					state = 2;
					step = 0;
					isDone = true;
					listener.onFailureMessage(serial); // serial request is finished
				}
			}
			
			// An unmatched or malformed packet resends the request while at step 1 and the ack
			// otherwise.
			if (!isDone)
			{
				if (step == 1) // request the serial number
					sendSerialRequest(gatt, characteristic);
				else
					// get the next block of the serial number
					sendSerialAck(gatt, characteristic);
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
	{
		// A disconnect during the read is reported. Any disconnect then sets state 2, which ends
		// run's wait loop.
		if ((state == 1) && (newState == BluetoothProfile.STATE_DISCONNECTED))
		{
			state = 2;
			listener.onSuccess("Connection was broken: " + status);
		}
		
		if (newState == BluetoothProfile.STATE_DISCONNECTED) state = 2;
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onProgress(final int status)
	{
		// Receives the write status of each request or ack; a failure ends the read.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onSuccess("Can't write characteristic!");
		}
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onBondStateChange(final BluetoothGatt gatt, final ResultListener listener)
	{
		// Clears the serial so a repeated read starts empty. Setup moves to a worker thread
		// because run can wait about 3 seconds.
		this.gatt = gatt;
		this.listener = listener;
		serial = "";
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
		// waiting.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 2;
			listener.onSuccess("Can't write descriptor!");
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
			
			// Up to 300 polls of 10 ms, about 3 seconds, ending early once notified is set or
			// state leaves 1.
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
			
			// The serial request goes out only if the descriptor write was confirmed and nothing
			// ended the read in the meantime.
			if (notified && (state != 2))
			{
				sendSerialRequest(gatt, characteristic);
			}
			else
			{
				state = 2;
				listener.onSuccess("Can't set descriptor!");
			}
		}
		else
		{
			state = 2;
			listener.onSuccess("Can't set descriptor!");
		}
	}
}
