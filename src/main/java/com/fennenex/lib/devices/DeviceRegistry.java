/*
 * Builds, once when the class is first used, a fixed catalogue of meter drivers under the group
 * keys 0 to 3. It keeps only the drivers whose radio (Bluetooth LE, classic Bluetooth or NFC) the
 * package manager reports. Each registered group also gets a vendor name, and those names form a
 * list in key order; typeAt turns a position in that list back into a group key for getDevicesFor.
 * findDevice and getPreferredDevices instead scan every registered driver by its type number. All
 * state is static and is filled only by the static initializer.
 */
package com.fennenex.lib.devices;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.nfc.MeterDriver;
import com.fennenex.lib.devices.ble.CignusBleDevice;
import com.fennenex.lib.devices.ble.GlucoseMeterDevice;
import com.fennenex.lib.devices.ble.Gl50EvoDriver;
import com.fennenex.lib.devices.bt.CignusProfiLineDevice;
import com.fennenex.lib.devices.bt.DiamondMiniDevice;
import com.fennenex.lib.devices.nfc.GL50EvoNfcDriver;
import com.fennenex.lib.devices.nfc.GlucomenAeroNfcDriver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DeviceRegistry {

    /**
     * Types returned by getPreferredDevices; each such device must implement MeterDriver or
     * the cast there fails.
     */
    private final static int[] supportedTypes = {3, 6};

    /**
     * Type numbers that isSpecialType reports; CignusBleDevice, constructed with type 7, is one of
     * them.
     */
    private final static int[] ignoredTypes = {5, 7, 8};

    /**
     * Group key to the array of drivers registered for it; a key is absent when none of its
     * drivers' radios is present, so lookups must expect null.
     */
    private static Hashtable devicesByGroup = new Hashtable();

    /**
     * Maps each group key to itself, with an entry only for groups present in devicesByGroup; the
     * vendor-list loop and typeAt use it as a presence set walked in key order.
     */
    private static Hashtable groupIndex = new Hashtable();

    private static Hashtable groupNames = new Hashtable();

    /**
     * Vendor names of the registered groups in ascending key order, so position n in this list
     * matches typeAt(n).
     */
    private static Vector groupNameList = new Vector();

    static {

        // Needs ContextHolder.getAnyContext() to supply a Context when the class loads. Group 0
        // gets both of its drivers only when both LE and NFC are present, otherwise just the one
        // its hardware allows, or no entry at all.
        if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")
            && ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.nfc")) {

            devicesByGroup.put(0, new MeasurementDevice[] { new Gl50EvoDriver(), new GL50EvoNfcDriver() });

        } else if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {

            devicesByGroup.put(0, new MeasurementDevice[] { new Gl50EvoDriver() });

        } else if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.nfc")) {

            devicesByGroup.put(0, new MeasurementDevice[] { new GL50EvoNfcDriver() });
        }

        // Groups 1 and 2 prefer LE, which adds their second driver; with only classic Bluetooth
        // they keep just the first one.
        if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {

            devicesByGroup.put(1, new MeasurementDevice[] { new CignusProfiLineDevice(), new CignusBleDevice() });

        } else if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {

            devicesByGroup.put(1, new MeasurementDevice[] { new CignusProfiLineDevice() });
        }

        if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {

            devicesByGroup.put(2, new MeasurementDevice[] { new DiamondMiniDevice(), new GlucoseMeterDevice() });

        } else if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {

            devicesByGroup.put(2, new MeasurementDevice[] { new DiamondMiniDevice() });
        }

        if (ContextHolder.getAnyContext().getPackageManager().hasSystemFeature("android.hardware.nfc")) {

            devicesByGroup.put(3, new MeasurementDevice[] { new GlucomenAeroNfcDriver() });
        }

        // Names are recorded only for groups registered above, which keeps groupIndex and
        // devicesByGroup in step.
        if (devicesByGroup.get(0) != null) {
            groupIndex.put(0, 0);
            groupNames.put(0, "Beurer");
        }
        if (devicesByGroup.get(1) != null) {
            groupIndex.put(1, 1);
            groupNames.put(1, "Cignus");
        }
        if (devicesByGroup.get(2) != null) {
            groupIndex.put(2, 2);
            groupNames.put(2, "Fora");
        }
        if (devicesByGroup.get(3) != null) {
            groupIndex.put(3, 3);
            groupNames.put(3, "Menarini");
        }

        // Walks the keys in ascending order because Hashtable enumeration order is unspecified;
        // with classic Bluetooth only, for example, groups 1 and 2 exist and the list holds two
        // names.
        for (int g = 0; g < 4; g++) {
            if (groupIndex.get(g) != null) {
                groupNameList.add(groupNames.get(groupIndex.get(g)));
            }
        }

    }

    /**
     * Returns the first driver with this type in Hashtable enumeration order, or null when no
     * registered driver has it.
     */
    public final static MeasurementDevice findDevice(int type) {
        Enumeration e = devicesByGroup.elements();
        while (e.hasMoreElements()) {
            MeasurementDevice[] devices = (MeasurementDevice[]) e.nextElement();
            for (int i = 0; i < devices.length; i++) {
                if (devices[i].getType() == type) {
                    return devices[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the shared list itself, so any change a caller makes shows in every later call.
     */
    public final static Vector getVendorNames() {
        return groupNameList;
    }

    public final static boolean isSpecialType(MeasurementDevice device) {
        boolean result = false;
        for (int i = 0; i < ignoredTypes.length; i++) {
            if (device.getType() == ignoredTypes[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final static Vector getPreferredDevices() {
        Vector vector = new Vector();
        Enumeration e = devicesByGroup.elements();
        while (e.hasMoreElements()) {
            MeasurementDevice[] devices = (MeasurementDevice[]) e.nextElement();
            for (int i = 0; i < devices.length; i++) {
                for (int s = 0; s < supportedTypes.length; s++) {
                    if (devices[i].getType() == supportedTypes[s]) {
                        vector.add((MeterDriver) devices[i]);
                        break;
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Returns the registered array itself, or null for a group key not registered on this
     * hardware.
     */
    public final static MeasurementDevice[] getDevicesFor(int group) {
        return (MeasurementDevice[]) devicesByGroup.get(group);
    }

    /**
     * Maps a position in getVendorNames to its group key by counting registered groups in key
     * order; with groups 1 and 2 present, index 0 gives 1, index 1 gives 2, and any other index
     * gives -1.
     */
    public final static int typeAt(int index) {
        int result = -1;
        int entry = -1;
        for (int g = 0; g < 4; g++) {
            if (groupIndex.get(g) != null) {
                entry = entry + 1;
                if (entry == index) {
                    result = ((Integer) groupIndex.get(g)).intValue();
                    break;
                }
            }
        }
        return result;
    }

}
