package com.fennenex.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Build;

import com.fennenex.lib.devices.bt.BluetoothBroadcastReceiver;

import java.lang.reflect.Method;

/**
 * Helps to bond for the given device.
 *
 * 
 */
public final class BluetoothBondHelper {

    /**
     * Checks if bonding is supported on the current system
     * @return true if supported
     */
    public static boolean isSupported() {
        // Bonding needs an API level above 9 and a Bluetooth adapter.
        return Build.VERSION.SDK_INT > 9
                    && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Starts bonding for this device
     *
     * @param act the activity
     * @param device the device
     * @param receiver notified if bonding was successful
     * @return true if bonding was sucessful
     */
    public static boolean bond(final Activity act, final BluetoothDevice device,
        final BluetoothBroadcastReceiver receiver) {
        // The receiver is registered before bonding so no bond-state change is missed; it stays
        // registered after this call.
        act.registerReceiver(receiver, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
        boolean rv = false;
        try {
            // If the direct call throws, the same method is looked up and called through
            // reflection.
            rv = device.createBond();
        } catch (Throwable t) {
            try {
                final Class btclass = device.getClass();
                final Method createBond = btclass.getMethod("createBond");
                rv = (Boolean) createBond.invoke(device);
            } catch (Throwable t2) {
                rv = false;
            }
        }

        // True only means bonding was started; the outcome arrives through the receiver.
        return rv;
    }
}
