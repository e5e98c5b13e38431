/*
 * Opens a GATT connection and carries it through service discovery, reporting to a StatusListener.
 * connect records the listener and starts the connection. onConnectionStateChange either reports a
 * failure or starts discovery, and onComplete reports the discovery result. The state field keeps
 * the connecting and connected phases apart, so a drop after connecting is reported only once.
 */
package com.fennenex.lib.devices.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.StatusListener;

/**
 * Tracks one GATT connection. It reports failure once through `onConnectionError` and success
 * through `onFinished` after service discovery.
 */
public final class GattConnector implements GattConnection
{
	private BluetoothGatt			gatt;
	private StatusListener			callback;
	// 0 idle, 1 connecting, 2 connected, 3 failed
	private int						state = 0;
	
	@Override
	public final BluetoothGatt getGatt()
	{
		return gatt;
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicRead(final BluetoothGattCharacteristic characteristic, final int status)
	{
		// NOP
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		// NOP
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
	{
		// While connecting, only status is checked. Success moves to connected and starts service
		// discovery, whose result arrives in onComplete.
		if (state == 1)
		{
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				state = 3;
				callback.onConnectionError("Can't establish connection: " + status);
			}
			else
			{
				state = 2;
				gatt.discoverServices();
			}
		}
		else if ((state == 2) && (newState == BluetoothProfile.STATE_DISCONNECTED))
		{
			state = 3;
			callback.onConnectionError("Connection broken!");
		}
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onProgress(final int status)
	{
		// NOP
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void connect(final Context context, final BluetoothDevice device, final BleGattCallback gattCallback, final StatusListener callback)
	{
		this.callback = callback;
		state = 1;
		// autoConnect is false, so this is a direct connection attempt. The returned handle is
		// what getGatt later returns.
		gatt = device.connectGatt(context, false, gattCallback);
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void disconnect()
	{
		// Requires a prior connect, since gatt stays null until then.
		gatt.close();
		gatt.disconnect();
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onFailure(final int status)
	{
		// NOP
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onComplete(final int status)
	{
		// Receives the service discovery status; on success, control passes to the listener
		// through onFinished.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			state = 3;
			callback.onConnectionError("Can't discover services: " + status);
		}
		else callback.onFinished();
	}
}
