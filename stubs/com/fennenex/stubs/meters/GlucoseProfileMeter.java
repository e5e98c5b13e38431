/*
 * Stand-in for a BLE glucose meter speaking the Bluetooth SIG Glucose profile (Beurer GL50 evo),
 * the meter can't be had here. Device information 180A/2A25 gives the serial (ASCII); glucose
 * service 1808: measurement 2A18 and context 2A34 (notify), record access control point 2A52
 * (write/indicate). RACP "report number of stored records" (04) answers 05 00 n; "report stored
 * records" (01) sends each measurement (17 bytes: flags 0B, +10 with a context; sequence; user
 * facing time; time offset 0; SFLOAT kg/L; type/location; sensor status 0), its context (flags 02,
 * sequence, meal) where the reading has a marker, then 06 00 01 01. Operators: 01 all records,
 * 03 user facing time >= the given time. marker = the context's meal value (1 preprandial,
 * 2 postprandial, 4 casual ...).
 */
package com.fennenex.stubs.meters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlucoseProfileMeter implements GattMeter {

    public static final String DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
    public static final String GLUCOSE = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String MEASUREMENT = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String CONTEXT = "00002a34-0000-1000-8000-00805f9b34fb";
    public static final String RACP = "00002a52-0000-1000-8000-00805f9b34fb";

    private final String serial;
    private final List<MeterReading> memory;

    public GlucoseProfileMeter(String serial, List<MeterReading> readings) {
        this.serial = serial;
        this.memory = new ArrayList<MeterReading>(readings);
        Collections.sort(memory); // sequence numbers in the order of recording
    }

    @Override
    public Map<String, String[]> services() {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put(DEVICE_INFO, new String[] {SERIAL});
        map.put(GLUCOSE, new String[] {MEASUREMENT, CONTEXT, RACP});
        return map;
    }

    @Override
    public byte[] read(String characteristic) {
        return SERIAL.equalsIgnoreCase(characteristic) ? serial.getBytes() : null;
    }

    @Override
    public void write(String characteristic, byte[] v, Notifier out) {
        if (!RACP.equalsIgnoreCase(characteristic) || v.length < 2) {
            return;
        }
        int op = v[0] & 0xFF;
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < memory.size(); i++) {
            if ((v[1] & 0xFF) == 0x01 || ((v[1] & 0xFF) == 0x03 && v.length >= 10 && (v[2] & 0xFF) == 0x02
                && memory.get(i).stamp() * 100 >= stampOf(v, 3))) {
                selected.add(i);
            }
        }
        // Op codes other than 01 and 04 get no answer here, while the Glucose profile answers
        // every RACP request with a response code.
        if (op == 0x04) {
            out.send(RACP, new byte[] {5, 0, (byte) selected.size(), (byte) (selected.size() >> 8)});
        } else if (op == 0x01) {
            for (int i : selected) {
                MeterReading r = memory.get(i);
                int seq = i + 1;
                int sfloat = (0xB << 12) | (r.mgdl & 0x0FFF); // mg/dL = value x 10^-5 kg/L
                out.send(MEASUREMENT, new byte[] {(byte) (r.marker != 0 ? 0x1B : 0x0B), (byte) seq, (byte) (seq >> 8),
                    (byte) r.year, (byte) (r.year >> 8), (byte) r.month, (byte) r.day, (byte) r.hour, (byte) r.minute, 0,
                    0, 0, (byte) sfloat, (byte) (sfloat >> 8), 0x11, 0, 0});
                if (r.marker != 0) {
                    out.send(CONTEXT, new byte[] {0x02, (byte) seq, (byte) (seq >> 8), (byte) r.marker});
                }
            }
            // Success is sent even when nothing was selected, where the Glucose profile answers
            // "no records found" (06 00 01 06).
            out.send(RACP, new byte[] {6, 0, 1, 1});
        }
    }

    /** yyyyMMddHHmmss of a user facing time field. */
    private static long stampOf(byte[] v, int o) {
        long year = (v[o] & 0xFF) | ((v[o + 1] & 0xFF) << 8);
        return ((((year * 100 + (v[o + 2] & 0xFF)) * 100 + (v[o + 3] & 0xFF)) * 100 + (v[o + 4] & 0xFF)) * 100
            + (v[o + 5] & 0xFF)) * 100 + (v[o + 6] & 0xFF);
    }
}
