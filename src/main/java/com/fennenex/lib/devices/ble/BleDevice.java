/*
 * Extends the meter base with what a Bluetooth LE driver must supply: GATT discovery and packet
 * listeners, a connection object, and whether the meter keeps a stored history.
 */
package com.fennenex.lib.devices.ble;

import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;

public abstract class BleDevice extends MeasurementDevice {

    public BleDevice(int type) {
        super(type);
    }

    public abstract GattDiscoveryListener getReader();

    public abstract GattPacketListener getWriter();

    public abstract GattConnection getResultParser();

    public abstract boolean hasHistory();

}
