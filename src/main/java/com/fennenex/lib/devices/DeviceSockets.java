package com.fennenex.lib.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Opens the serial (RFCOMM) connection to a classic Bluetooth meter.
 */
public final class DeviceSockets {

    /**
     * Serial port profile
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Connects to the bonded device whose name is the model of the given device.
     *
     * @param dev the device
     * @return the connected socket, or null if no such device is bonded
     * @throws IOException if the connection fails
     */
    public static BluetoothSocket openSocket(final MeasurementDevice dev) throws IOException {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final Set pairedDevices = adapter.getBondedDevices();

        // Only the first bonded device whose trimmed name equals the model is tried. A later match
        // is never reached, and a failed connect throws instead of moving on.
        for (Iterator it = pairedDevices.iterator(); it.hasNext();) {
            final BluetoothDevice btDev = (BluetoothDevice) it.next();
            // Devices with no name are skipped, so getName is never trimmed while null.
            if (btDev.getName() != null && btDev.getName().trim().equals(dev.getModel())) {
                // The SPP UUID asks the meter for its serial port service.
                final BluetoothSocket socket = btDev.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                return socket;
            }
        }
        return null;
    }
}
