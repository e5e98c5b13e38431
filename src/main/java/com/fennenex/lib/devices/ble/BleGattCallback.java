/*
 * Relays Android GATT callbacks to the single GattEventListener given to setHandler, renaming some
 * on the way: a characteristic write reports onProgress, a descriptor write reports onFailure, and
 * finished service discovery reports onComplete, each with the raw status.
 */
package com.fennenex.lib.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.fennenex.lib.listeners.GattEventListener;

public final class BleGattCallback extends BluetoothGattCallback {

    /**
     * Null until setHandler runs, so any callback that arrives earlier throws
     * NullPointerException; replacing the handler redirects all later callbacks.
     */
    private GattEventListener handler = null;

    public final void setHandler(GattEventListener handler) {
        this.handler = handler;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
        characteristic) {
        handler.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
        characteristic, int status) {
        // The gatt argument is dropped here; only the characteristic and the status are passed on.
        handler.onCharacteristicRead(characteristic, status);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
        characteristic, int status) {
        handler.onProgress(status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        handler.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int
        status) {
        handler.onFailure(status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        handler.onComplete(status);
    }

}
