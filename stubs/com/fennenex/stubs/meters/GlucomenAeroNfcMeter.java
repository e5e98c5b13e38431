/*
 * Stand-in for the Menarini GlucoMen areo meter's NFC interface (NfcV custom command A2), the
 * meter can't be had here. Frame 02 A2 2B 10 0B AA CMD p7 p8 0 0 0 0 0 0 p15 1F. CMD 0F (p15 0F)
 * answers the header: 00 DD 0F, the 8 serial characters last first, checksum. CMD 10 with
 * position p (LE, from 1; p15 = 10 + p) answers 00 DD 10, the 7-byte records p .. p+3 (FF when
 * empty), checksum; the checksum is the low byte of the sum from byte 2 on. Record: b0 = 80 (mg/dL
 * mode) | marker bit 40 (control) | year-2000; b1 = month << 4 | marker bits 04 (postprandial) /
 * 02 (preprandial); b2 = day | (hour & 7) << 5; b3 = hour >> 3 | minute << 2; b4 = mg/dL / 10;
 * b5 = 0; b6 = mg/dL % 10. Frames other than these get no DD answer.
 */
package com.fennenex.stubs.meters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlucomenAeroNfcMeter implements NfcVMeter {

    private static final byte[] PREFIX = {0x02, (byte) 0xA2, 0x2B, 0x10, 0x0B, (byte) 0xAA};

    private final String serial;
    private final List<byte[]> memory = new ArrayList<byte[]>();

    public GlucomenAeroNfcMeter(String serial, List<MeterReading> readings) {
        this.serial = serial;
        List<MeterReading> sorted = new ArrayList<MeterReading>(readings);
        Collections.sort(sorted, Collections.reverseOrder());
        for (MeterReading r : sorted) {
            memory.add(new byte[] {(byte) (0x80 | (r.marker & 0x40) | (r.year - 2000)),
                (byte) ((r.month << 4) | (r.marker & 0x06)), (byte) (r.day | ((r.hour & 7) << 5)),
                (byte) ((r.hour >> 3) | (r.minute << 2)), (byte) (r.mgdl / 10), 0, (byte) (r.mgdl % 10)});
        }
    }

    @Override
    public byte[] transceive(byte[] c) {
        for (int i = 0; i < PREFIX.length; i++) {
            if (c.length != 17 || c[i] != PREFIX[i] || c[16] != 0x1F) {
                return new byte[] {1, 1};
            }
        }
        int cmd = c[6] & 0xFF;
        int pos = (c[7] & 0xFF) | ((c[8] & 0xFF) << 8);
        if (cmd == 0x0F && c[15] == 0x0F) {
            byte[] a = new byte[12];
            for (int i = 0; i < 8; i++) {
                a[10 - i] = (byte) serial.charAt(i);
            }
            return frame(a, cmd);
        } else if (cmd == 0x10 && c[15] == (byte) (0x10 + pos) && pos >= 1) {
            byte[] a = new byte[32];
            for (int i = 0; i < 4; i++) {
                int index = pos - 1 + i;
                byte[] rec = index < memory.size() ? memory.get(index)
                    : new byte[] {-1, -1, -1, -1, -1, -1, -1};
                System.arraycopy(rec, 0, a, 3 + i * 7, 7);
            }
            return frame(a, cmd);
        }
        return new byte[] {1, 1};
    }

    private static byte[] frame(byte[] a, int cmd) {
        a[0] = 0;
        a[1] = (byte) 0xDD;
        a[2] = (byte) cmd;
        int sum = 0;
        for (int i = 2; i < a.length - 1; i++) sum += a[i] & 0xFF;
        a[a.length - 1] = (byte) sum;
        return a;
    }
}
