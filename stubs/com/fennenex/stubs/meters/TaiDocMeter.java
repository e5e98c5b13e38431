/*
 * Stand-in for a glucose meter speaking the TaiDoc 8-byte frame protocol: Fora Diamond Mini and
 * Cignus Profi Line over Bluetooth SPP (serve: the socket's streams), Cignus Profi Line BLE and
 * Diamond Mini BLE over BLE notifications on characteristic 00001524-1212-efde-1523-785feabcd123
 * (answer: one reply frame per written request frame). The meters can't be had here.
 *
 * Request 51 CMD d0 d1 d2 d3 A3 CS, reply 51 CMD r0 r1 r2 r3 A5 CS, CS = sum(b0..b6) & FF.
 * 27/28: serial low/high half; 2B: record count; 25/26 (index LE): record bytes 0-3 / 4-7;
 * 50: end. Record (index 0 = newest): date LE (day bits 0-4, month 5-8, year-2000 9-15), minute,
 * hour, mg/dL LE, 0, marker bits (bit 7 / bit 6, as the meter stores them).
 */
package com.fennenex.stubs.meters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaiDocMeter implements GattMeter {

    public static final String SERVICE = "00001523-1212-efde-1523-785feabcd123";
    public static final String DATA = "00001524-1212-efde-1523-785feabcd123";

    private final byte[] serial = new byte[8];
    private final List<byte[]> memory = new ArrayList<byte[]>();
    private int faultyCommand = -1;

    /**
     * @param serialHex the 16 hex digits the meter reports as its serial
     * @param readings the stored readings (any order; the meter keeps the newest first)
     */
    public TaiDocMeter(String serialHex, List<MeterReading> readings) {
        for (int i = 0; i < 8; i++) {
            serial[i] = (byte) Integer.parseInt(serialHex.substring(i * 2, i * 2 + 2), 16);
        }
        List<MeterReading> sorted = new ArrayList<MeterReading>(readings);
        Collections.sort(sorted, Collections.reverseOrder());
        for (MeterReading r : sorted) {
            int date = r.day | (r.month << 5) | ((r.year - 2000) << 9);
            memory.add(new byte[] {(byte) date, (byte) (date >> 8), (byte) r.minute, (byte) r.hour,
                (byte) r.mgdl, (byte) (r.mgdl >> 8), 0, (byte) r.marker});
        }
    }

    /** From now on the replies to this command carry a wrong checksum (a meter answering badly). */
    public void setFaultyCommand(int cmd) {
        faultyCommand = cmd;
    }

    /** The reply frame to one request frame, or null if the request is not a valid frame. */
    public byte[] answer(byte[] req) {
        if (req == null || req.length != 8 || (req[0] & 0xFF) != 0x51 || (req[6] & 0xFF) != 0xA3
            || (req[7] & 0xFF) != (sum(req, 7) & 0xFF)) {
            return null;
        }
        int cmd = req[1] & 0xFF;
        int index = (req[2] & 0xFF) | ((req[3] & 0xFF) << 8);
        byte[] data = new byte[4];
        switch (cmd) {
            case 0x27:
                for (int i = 0; i < 4; i++) data[i] = serial[7 - i];
                break;
            case 0x28:
                for (int i = 0; i < 4; i++) data[i] = serial[3 - i];
                break;
            case 0x2B:
                data[0] = (byte) memory.size();
                data[1] = (byte) (memory.size() >> 8);
                break;
            case 0x25:
            case 0x26:
                if (index < memory.size()) {
                    System.arraycopy(memory.get(index), cmd == 0x25 ? 0 : 4, data, 0, 4);
                }
                break;
            case 0x50:
                break;
            default:
                return null;
        }
        byte[] reply = {0x51, (byte) cmd, data[0], data[1], data[2], data[3], (byte) 0xA5, 0};
        reply[7] = (byte) (cmd == faultyCommand ? sum(reply, 6) : sum(reply, 7));
        return reply;
    }

    /** Serves one connection: answers each request frame read from in on out until 50 or the end. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        byte[] req = new byte[8];
        while (true) {
            int total = 0;
            while (total < 8) {
                int n = in.read(req, total, 8 - total);
                if (n < 0) return;
                total += n;
            }
            byte[] reply = answer(req);
            if (reply != null) {
                out.write(reply);
                out.flush();
            }
            if ((req[1] & 0xFF) == 0x50) return;
        }
    }

    @Override
    public Map<String, String[]> services() {
        Map<String, String[]> map = new HashMap<String, String[]>();
        map.put(SERVICE, new String[] {DATA});
        return map;
    }

    @Override
    public byte[] read(String characteristic) {
        return null;
    }

    @Override
    public void write(String characteristic, byte[] value, Notifier out) {
        byte[] reply = DATA.equalsIgnoreCase(characteristic) ? answer(value) : null;
        if (reply != null) {
            out.send(DATA, reply);
        }
    }

    private static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xFF;
        return s;
    }
}
