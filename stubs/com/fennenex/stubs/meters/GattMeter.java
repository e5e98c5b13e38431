/*
 * Stand-in part: what a BLE glucose meter stand-in offers over GATT (the meters can't be had
 * here). The host's GATT shadow (src/test) builds the services from services(), hands reads and
 * writes to the meter and delivers what it notifies as characteristic notifications/indications.
 */
package com.fennenex.stubs.meters;

import java.util.Map;

public interface GattMeter {

    /** Receives what the meter sends on a characteristic. */
    interface Notifier {
        void send(String characteristic, byte[] value);
    }

    /** Service UUID to its characteristic UUIDs. */
    Map<String, String[]> services();

    /** The value of a readable characteristic, or null. */
    byte[] read(String characteristic);

    /** A value written by the phone; replies go to out. */
    void write(String characteristic, byte[] value, Notifier out);
}
