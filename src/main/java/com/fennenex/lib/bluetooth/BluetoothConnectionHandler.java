package com.fennenex.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.devices.ble.BleDevice;
import com.fennenex.lib.devices.ble.BleGattCallback;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.listeners.ResponseListener;
import com.fennenex.lib.listeners.ResultListener;
import com.fennenex.lib.listeners.StatusListener;
import com.fennenex.lib.sync.NamedMutex;

import java.util.Vector;

/**
 * Gatt connection handler that manages the communication with a
 * bluetooth low-energy device. After reading the data, the listener
 * is called and it is tried to connect to the next device.
 *
 * 
 */
final class BluetoothConnectionHandler implements StatusListener,
        ResponseListener, ResultListener {

    /**
     * Gatt callback of the current connection
     */
    private BleGattCallback packet;

    /**
     * The owning bluetooth reader
     */
    final BluetoothDataReader owner;

    /**
     * The application context
     */
    private Context context;

    /**
     * Connection to be read
     */
    private GattConnection connection;

    /**
     * Reader that performs the data exchange
     */
    private GattDiscoveryListener reader;

    /**
     * Listener that gets notified if data was imported
     */
    private DeviceSelectionListener listener;

    /**
     * Response listener that also sends data
     */
    private GattPacketListener dataRequest;

    /**
     * Bluetooth manager
     */
    private BluetoothManager bluetoothManager;

    /**
     * Bluetooth adapter
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * List of pending devices
     */
    private Vector pendingDevices;

    /**
     * Current device being connected
     */
    private BluetoothDevice currentDevice;

    /**
     * Last device response
     */
    private String lastResponse;

    /**
     * Measurement handler
     */
    private BleDevice device;

    /**
     * Creates a new gatt connection listener. The measured
     * data is stored into the database. 
     *
     * @param owner the owning reader
     * @param ctx the application context
     * @param handler handles the services
     * @param listener notified if data was imported
     */
    public BluetoothConnectionHandler(final BluetoothDataReader owner, final Context ctx, final BleDevice handler,
            final DeviceSelectionListener listener) {
        this.owner = owner;
        pendingDevices = null;
        currentDevice = null;
        device = handler;
        context = ctx;
        this.listener = listener;
    }

    /**
     * Connects to the next device
     *
     * @return device found
     */
    private boolean connectNext() {
        // Returns false once every stored address has been tried.
        if (pendingDevices.size() == 0) {
            return false;
        }

        // Addresses are tried in stored order, each removed before connecting.
        currentDevice = (BluetoothDevice) pendingDevices.remove(0);
        final BluetoothDevice device = currentDevice;

        connection = this.device.getResultParser();
        packet = new BleGattCallback();
        packet.setHandler(connection);
        // The handler reports back through the listener methods below.
        connection.connect(context, device, packet, this);   // start communication with next device
        return true;
    }

    /**
     * Notified if a response was received.
     * @param response received data
     * @param result bluetooth result
     */
    @Override
    public void onResponse(final byte[] response, final BluetoothResult result) {
        // Handler is reset to the connection before disconnecting, for each terminal callback.
        packet.setHandler(connection);
        connection.disconnect();
                        
        try {
            // store data
            NamedMutex.forDb().lock();
            final ParseResult r = device.toResult(device.parseRecords(response, result, context), result, context);
            listener.onDeviceSelected(device, r, result);
        } catch (Exception e) {
            AppLogger.getInstance().logError("BleDeviceView", "Error: " + e + "; " + e.getMessage());
            listener.onMessage(e.getMessage());
        } finally {                                
            // wake up the waiting reader
            NamedMutex.forDb().unlock();
            synchronized (owner) {
                owner.notify();
            }
        }
    }

    /**
     * Opens the connection to the first known device.
     * @return true if a device was found
     */
    public boolean connect() {
        // Builds the pending list from all stored addresses for this device type; null entries are
        // skipped.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        
        // get all bluetooth devices matching the given model type
        final String[] addresses = SettingsStore.getInstance(context).getBtAddressesForDevice(device.getType());

        // collect all bluetooth addresses, so all devices are checked
        pendingDevices = new Vector();
        for (final String address : addresses) {
            if (address == null) {
                continue;
            }
            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            pendingDevices.add(device);
        }
        
        return connectNext();
    }

    /**
     * Called on success.
     * @param msg the message
     */
    @Override
    public void onSuccess(final String msg) {
        packet.setHandler(connection);
        connection.disconnect();
        
        synchronized (owner) {
            owner.notify();
        }
    }

    /**
     * Called once receiving has finished.
     */
    @Override
    public void onFinished() {
        // Next stage: the reader handler takes over the callback for bonding.
        reader = device.getReader();
        packet.setHandler(reader);
        reader.onBondStateChange(connection.getGatt(), this);
    }

    /**
     * Called on failure.
     * @param msg the error message
     */
    @Override
    public void onFailureMessage(final String msg) {
        // The trimmed response is compared with stored addresses for the current device.
        lastResponse = msg.trim();

        // check whether the response matches a stored entry of the device
        boolean found = false;
        final String[] addresses = SettingsStore.getInstance(context).findBtAddresses(currentDevice.getAddress());
        for (final String address : addresses) {
            if (address.equals(lastResponse)) {
                found = true;
                break;
            }
        }

        // An unknown response ends the exchange and releases the waiting reader.
        if (!found) {    // notify listener
            packet.setHandler(connection);
            connection.disconnect();
            synchronized (owner) {
                owner.notify();
            }
            return;
        }

        final BluetoothResult result = new BluetoothResult();
        result.setErrorMessage(lastResponse);
        result.setSuccessful(false);
        // The last read timestamp for this response is carried in the result's status.
        result.setStatus(SettingsStore.getInstance(context).getLastReadValueTimestamp(lastResponse));

        dataRequest = device.getWriter();
        packet.setHandler(dataRequest);
        // The writer stage requests data; its reply arrives via onResponse.
        dataRequest.onPacketReceived(connection.getGatt(), result, this);
    }

    /**
     * Called on error.
     * @param msg the error message
     */
    @Override
    public void onError(final String msg) {
        // Ends the whole exchange, not trying further addresses.
        packet.setHandler(connection);
        connection.disconnect();
        synchronized (owner) {
            owner.notify();
        }
    }

    /**
     * Called on error.
     * @param msg the error message
     */
    @Override
    public void onConnectionError(final String msg) {
        packet.setHandler(connection);
        connection.disconnect();
        // Unlike onError, this moves on to the next address and only wakes the reader when none
        // remain.
        if (!connectNext()) {    // try next device
            synchronized (owner) {
                owner.notify();
            }
        }
    }
}
