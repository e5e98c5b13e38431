package com.fennenex.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.DeviceSockets;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.devices.ble.BleDevice;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the data from the bluetooth serial device.
 *
 * 
 */
public final class BluetoothDataReader implements Runnable {

    /**
     * The application context
     */
    private Context context;

    /**
     * The list of devices that should be checked
     */
    private Vector devices;

    /**
     * Listener that is notified if data was imported
     */
    private DeviceSelectionListener listener;

    /**
     * Bluetooth result
     */
    private BluetoothResult result;

    /**
     * Reads the data of the given list of bluetooth devices
     *
     * @param devices list of devices to automatically read
     * @param listener the listener being notified
     * @param result the results
     * @param ctx the context
     */
    public void readDevices(final Vector devices, final DeviceSelectionListener listener, final BluetoothResult result,
        final Context ctx) {
        // Fields are set before run, which reads them all.
        context = ctx;
        this.devices = devices;
        this.listener = listener;
        this.result = result;
        // Calls run directly instead of starting a thread; the caller blocks until all devices are
        // read.
        this.run();
    }

    /**
     * Reads all selected devices.
     */
    @Override
    public void run() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth disabled no device is read and the listener gets no callback.
        if (!adapter.isEnabled()) {
            return;
        }

        // read each selected device
        for (final Iterator<MeasurementDevice> it = devices.iterator(); it.hasNext();) {
            final MeasurementDevice dev = it.next();
            
            // BLE devices
            if (DeviceRegistry.isSpecialType(dev)) {
                final BleDevice handler = (BleDevice) dev;

                final BluetoothConnectionHandler conn = new BluetoothConnectionHandler(this, context, handler,
                    listener);
                // If no stored address exists, connect returns false and no wait happens.
                if (conn.connect()) {
                    try {
                        synchronized (this) {
                            wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            

            AppLogger.getInstance().logError("BTThread", "BTThread");
            String error = null;
            byte[] data = null;
            BluetoothSocket socket = null;
            AppLogger.getInstance().logError("BTThread", "vor wait...");

            try {
                // read device
                socket = DeviceSockets.openSocket(dev);
                if (socket == null) {
                    // Text key "956" is used when no socket could be opened.
                    error = Translations.getInstance(context).getText(context, "956");
                } else {
                    data = dev.exchange(socket.getInputStream(), socket.getOutputStream(), result);
                }
            } catch (Throwable t) {
                error = "Error: " + t.getMessage();

                // init results
                data = null;
                t.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (Exception ignored) {
                    
                }
            }
            
            AppLogger.getInstance().logError("BTThread", "vor import data...");

            // write measured data to the database
            if (error == null) {
                // synchronize with the database access
                try {                               
                    NamedMutex.forDb().lock();
                    final ParseResult results = dev.toResult(dev.parseRecords(data, result, context), result, context);
                    listener.onDeviceSelected(dev, results, result);
                } catch (Exception eimp) {
                    AppLogger.getInstance().logError("BTThread", "Error: " + eimp + "; " + eimp.getMessage());
                    listener.onMessage(eimp.getMessage());
                } finally {
                    // The database mutex is released even if parsing or the listener throws.
                    NamedMutex.forDb().unlock();
                }
            } else {    // error
                listener.onMessage(error);
            }
            AppLogger.getInstance().logError("BTThread", "BTThread finished");
        }
    }
}
