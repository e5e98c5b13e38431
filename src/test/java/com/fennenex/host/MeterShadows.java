/*
 * Routes the app's Bluetooth and NFC calls under Robolectric to meter objects that a test
 * registers first. The static registries are keyed by device address, or by tag id for NFC.
 * serialMeter, gattMeter and nfcTag fill them before the app acts, and the shadows read them at
 * call time when the app discovers, bonds, connects or transceives, so registration must come
 * first. Classic connections run the meter's serve loop on a daemon thread over piped streams.
 * Each GATT connection answers on its own single-thread executor after 5 ms, so callbacks arrive
 * off the main thread. clear empties everything between tests.
 */
package com.fennenex.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

import com.fennenex.stubs.meters.GattMeter;
import com.fennenex.stubs.meters.NfcVMeter;
import com.fennenex.stubs.meters.TaiDocMeter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the meters: Robolectric's Bluetooth shadows with the meter stand-ins of
 * stubs/com/fennenex/stubs/meters behind them. A classic meter serves the RFCOMM socket's streams,
 * a BLE meter answers GATT reads/writes with notifications on a "radio" thread, and an NfcV tag
 * hands each transceive command to its meter (Robolectric has no NfcV shadow).
 * Classic meters not yet bonded are found by discovery and bonded by createBond; BLE meters are
 * found by an LE scan. Use with @Config(shadows = {MeterShadows.Adapter.class,
 * MeterShadows.Device.class, MeterShadows.Gatt.class, MeterShadows.NfcTech.class}).
 */
public final class MeterShadows {

    /**
     * Classic meters by address: an entry lets createBond succeed, lets discovery announce the
     * device while unbonded, and gives RFCOMM sockets a meter to serve them.
     */
    private static final Map<String, TaiDocMeter> SERIAL_METERS = new HashMap<>();
    /**
     * BLE meters by address: only these are announced by startLeScan and reported as connected by
     * connectGatt.
     */
    private static final Map<String, GattMeter> GATT_METERS = new HashMap<>();
    /**
     * Keyed by Arrays.toString of the tag id because arrays hash by identity; id {1, 2} becomes
     * "[1, 2]", which NfcTech rebuilds from its tag's id.
     */
    private static final Map<String, NfcVMeter> NFC_METERS = new HashMap<>();
    /**
     * Every device created by serialMeter or gattMeter, in creation order; discovery and LE scan
     * walk it and filter through the meter maps, so registering one address twice lists it twice.
     */
    private static final List<BluetoothDevice> IN_RANGE = new ArrayList<>();
    /**
     * Added to every discovered characteristic; writeDescriptor treats a write to it as the
     * subscription switch.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private MeterShadows() {
    }

    /** A classic meter in range, named as the meter announces itself, bonded or not yet. */
    public static BluetoothDevice serialMeter(String name, String address, TaiDocMeter meter, boolean bonded) {
        // The map entry comes before the device exists so any shadow that looks the address up
        // already finds the meter.
        SERIAL_METERS.put(address, meter);
        BluetoothDevice device = inRange(name, address);
        // Bonded meters are never announced by discovery; the app must find them among the
        // adapter's bonded devices.
        if (bonded) {
            bond(device);
        }
        return device;
    }

    /** A BLE meter in range. */
    public static BluetoothDevice gattMeter(String name, String address, GattMeter meter) {
        GATT_METERS.put(address, meter);
        return inRange(name, address);
    }

    private static BluetoothDevice inRange(String name, String address) {
        // getRemoteDevice yields the device for this address; naming it on its shadow makes
        // getName report what the meter announces.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        IN_RANGE.add(device);
        return device;
    }

    private static void bond(BluetoothDevice device) {
        ((ShadowBluetoothDevice) Shadow.extract(device)).setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        // Copies the current bonded set and adds to it, so earlier bonds stay and bonding the same
        // device twice lists it once.
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        adapter.setBondedDevices(bonded);
    }

    /** A tag with this id whose NfcV commands the meter answers. */
    public static Tag nfcTag(byte[] id, NfcVMeter meter) {
        NFC_METERS.put(Arrays.toString(id), meter);
        // The technology list holds only 5 (NfcV) with one empty extras bundle, so the tag offers
        // NfcV alone.
        return Tag.createMockTag(id, new int[] {5 /* TagTechnology.NFC_V */},
            new android.os.Bundle[] {new android.os.Bundle()}, 0L);
    }

    /**
     * The maps are static and outlive a test, so without this a meter registered in one test
     * answers in the next.
     */
    public static void clear() {
        SERIAL_METERS.clear();
        GATT_METERS.clear();
        NFC_METERS.clear();
        IN_RANGE.clear();
    }

    /** Discovery finds the classic meters in range that are not bonded; an LE scan the BLE ones. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        /**
         * Broadcasts ACTION_FOUND synchronously, once per unbonded classic meter in range; BLE
         * meters and bonded ones stay silent. Returns true even when nothing is found.
         */
        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            for (BluetoothDevice device : IN_RANGE) {
                if (SERIAL_METERS.containsKey(device.getAddress())
                    && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                }
            }
            return true;
        }

        /**
         * Results are posted to the main looper instead of called inline, so the app sees them
         * only after startLeScan returns and the looper runs; a callback stopped in between gets
         * nothing.
         */
        @Implementation
        @Override
        protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
            super.startLeScan(callback);
            for (BluetoothDevice device : IN_RANGE) {
                if (GATT_METERS.containsKey(device.getAddress())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (getLeScanCallbacks().contains(callback)) {
                            callback.onLeScan(device, -60, new byte[0]);
                        }
                    });
                }
            }
            return true;
        }
    }

    /** A Bluetooth device that reaches its meter stand-in over RFCOMM or GATT. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Each call makes a new socket with its own pipe and serving thread; with no classic
            // meter at this address the socket gets no streams.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class); // a new connection each time
            final TaiDocMeter meter = SERIAL_METERS.get(real.getAddress());
            if (meter != null) {
                final ShadowBluetoothSocket s = Shadow.extract(socket);
                // what the phone writes reaches the meter at once, as over the air
                final PipedInputStream toMeter = new PipedInputStream();
                // flush after each write wakes a meter blocked in read at once rather than leaving
                // it to notice the bytes later.
                s.setOutputStream(new PipedOutputStream(toMeter) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        super.write(b, off, len);
                        flush();
                    }
                });
                // The meter reads the phone's bytes from toMeter and answers through the socket's
                // input feeder; an IOException just ends the thread. Daemon so a meter left
                // waiting never blocks the JVM's exit.
                Thread t = new Thread(() -> {
                    try {
                        meter.serve(toMeter, s.getInputStreamFeeder());
                    } catch (IOException e) {
                        // connection closed by the phone
                    }
                }, "meter " + real.getAddress());
                t.setDaemon(true);
                t.start();
            }
            return socket;
        }

        /** Pairing succeeds when a meter stands behind the device. */
        @Implementation
        @Override
        protected boolean createBond() {
            // Addresses without a classic meter, BLE meters included, fail with no broadcast.
            if (!SERIAL_METERS.containsKey(real.getAddress())) {
                return false;
            }
            bond(real);
            // Broadcast only after bond, so receivers that query the bond state or bonded devices
            // already see BOND_BONDED.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            return true;
        }

        @Implementation
        @Override
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
            GattMeter meter = GATT_METERS.get(real.getAddress());
            Gatt g = Shadow.extract(gatt);
            // Null when no BLE meter has this address; the scheduled state change then reports
            // status 133 with STATE_DISCONNECTED.
            g.meter = meter;
            // Runs 5 ms later on the radio thread, so the app already holds the returned gatt when
            // the callback fires.
            g.later(() -> callback.onConnectionStateChange(gatt,
                meter != null ? BluetoothGatt.GATT_SUCCESS : 133 /* GATT_ERROR */,
                meter != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
            return gatt;
        }
    }

    /** A GATT client whose peer is a meter stand-in; callbacks come on a radio thread. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt real;
        /**
         * Set by Device.connectGatt before any callback is scheduled.
         */
        GattMeter meter;
        /**
         * Rebuilt by each discoverServices; getServices and getService read from it.
         */
        private final List<BluetoothGattService> services = new ArrayList<>();
        /**
         * Characteristic UUIDs enabled through the subscription descriptor; only these receive
         * onCharacteristicChanged.
         */
        private final Set<UUID> subscribed = new HashSet<>();
        /**
         * One thread per connection, so its callbacks never overlap. Daemon, as the executor is
         * never shut down.
         */
        private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "gatt radio");
            t.setDaemon(true);
            return t;
        });

        /**
         * Every task gets the same 5 ms delay, so a later submission never triggers earlier and
         * tasks run in submission order.
         */
        void later(Runnable r) {
            radio.schedule(r, 5, TimeUnit.MILLISECONDS);
        }

        @Implementation
        @Override
        protected boolean discoverServices() {
            // Clearing first keeps a repeated discovery from listing each service twice.
            services.clear();
            // meter.services() maps service UUID strings to characteristic UUID strings; each
            // characteristic gets all read, write, notify and indicate properties plus the
            // subscription descriptor, whatever the meter answers.
            for (Map.Entry<String, String[]> e : meter.services().entrySet()) {
                BluetoothGattService service = new BluetoothGattService(UUID.fromString(e.getKey()),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (String c : e.getValue()) {
                    BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                    ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                    service.addCharacteristic(ch);
                }
                services.add(service);
            }
            // Scheduled after the list is complete, so the app's handler sees every service.
            later(() -> getGattCallback().onServicesDiscovered(real, BluetoothGatt.GATT_SUCCESS));
            return true;
        }

        @Implementation
        @Override
        protected List<BluetoothGattService> getServices() {
            // The live list itself, which the next discovery rebuilds in place.
            return services;
        }

        @Implementation
        @Override
        protected BluetoothGattService getService(UUID uuid) {
            // First service with this UUID; null when absent, as before any discovery.
            for (BluetoothGattService s : services) {
                if (s.getUuid().equals(uuid)) {
                    return s;
                }
            }
            return null;
        }

        @Implementation
        @Override
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
            // Accepted without effect; only the descriptor write subscribes.
            return true;
        }

        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor d) {
            final byte[] v = d.getValue();
            later(() -> {
                // Any nonzero first byte subscribes: {1, 0} or {2, 0} does, while {0, 0}, null or
                // empty is acknowledged but unsubscribes nothing.
                if (CCCD.equals(d.getUuid()) && v != null && v.length > 0 && v[0] != 0) {
                    subscribed.add(d.getCharacteristic().getUuid());
                }
                getGattCallback().onDescriptorWrite(real, d, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
            // Cloned now so the meter gets the bytes as written even if the app reuses the
            // characteristic's array before the task runs.
            final byte[] v = ch.getValue().clone();
            later(() -> {
                // The write is acknowledged before the meter handles it; each notification the
                // meter emits is scheduled again, so it always follows the acknowledgement.
                getGattCallback().onCharacteristicWrite(real, ch, BluetoothGatt.GATT_SUCCESS);
                meter.write(ch.getUuid().toString(), v, (uuid, value) -> later(() -> {
                    // Notifications for undiscovered or unsubscribed characteristics are dropped.
                    BluetoothGattCharacteristic target = find(UUID.fromString(uuid));
                    if (target != null && subscribed.contains(target.getUuid())) {
                        // Set before the callback because the app reads the new value from the
                        // characteristic.
                        target.setValue(value);
                        getGattCallback().onCharacteristicChanged(real, target);
                    }
                }));
            });
            return true;
        }

        @Implementation
        @Override
        protected boolean readCharacteristic(BluetoothGattCharacteristic ch) {
            later(() -> {
                // A null from the meter leaves the value untouched and reports
                // GATT_READ_NOT_PERMITTED.
                byte[] v = meter.read(ch.getUuid().toString());
                if (v != null) {
                    ch.setValue(v);
                }
                getGattCallback().onCharacteristicRead(real, ch,
                    v != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_READ_NOT_PERMITTED);
            });
            return true;
        }

        /**
         * The characteristic from the first service that holds this UUID, or null.
         */
        private BluetoothGattCharacteristic find(UUID uuid) {
            for (BluetoothGattService s : services) {
                if (s.getCharacteristic(uuid) != null) {
                    return s.getCharacteristic(uuid);
                }
            }
            return null;
        }
    }

    /** NfcV (and the other tag technologies) talking to the tag's meter stand-in. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class NfcTech {
        @RealObject
        private Object real;
        private boolean connected;

        private NfcVMeter meter() throws IOException {
            // The real object is a tag technology; its tag's id, turned to the same string key
            // nfcTag used, finds the meter.
            NfcVMeter meter = NFC_METERS.get(Arrays.toString(((TagTechnology) real).getTag().getId()));
            if (meter == null) {
                // An unknown or cleared tag behaves as a lost tag.
                throw new IOException("Tag was lost.");
            }
            return meter;
        }

        @Implementation
        protected void connect() throws IOException {
            // Called only for its check: connecting a tag without a meter throws and leaves
            // connected false.
            meter();
            connected = true;
        }

        @Implementation
        protected void close() {
            connected = false;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws IOException {
            // transceive before connect throws IllegalStateException rather than an IOException.
            if (!connected) {
                throw new IllegalStateException("Call connect() first!");
            }
            // The raw flag is ignored; the meter is looked up again, so a clear after connect
            // shows up as a lost tag.
            return meter().transceive(data);
        }
    }
}
