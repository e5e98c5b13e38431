/*
 * Stand-in for the NFC side of the Beurer GL50 evo meter (an NfcV tag over the meter's memory),
 * the meter can't be had here. Memory: 1024 blocks of 4 bytes (a 4096-byte image): a ring of
 * 8-byte records at 0-3839, the number of used records at 3874 (LE), the index of the first record
 * at 3877 (LE), the 10-character serial at 4084. Record: mg/dL as BCD hundreds and BCD units,
 * BCD yy mm dd hh mi, marker nibble (2 preprandial, 3 postprandial, 4 control). Answers READ
 * MULTIPLE BLOCKS with a 2-byte block number (flags 0A, command 23, block LE, count-1) with 00
 * and the blocks, anything else with the ISO 15693 error 01 01.
 */
package com.fennenex.stubs.meters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Gl50NfcMeter implements NfcVMeter {

    private final byte[] memory = new byte[4096];

    public Gl50NfcMeter(String serial, List<MeterReading> readings) {
        List<MeterReading> sorted = new ArrayList<MeterReading>(readings);
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            MeterReading r = sorted.get(i);
            byte[] rec = {bcd(r.mgdl / 100), bcd(r.mgdl % 100), bcd(r.year - 2000), bcd(r.month), bcd(r.day),
                bcd(r.hour), bcd(r.minute), (byte) (r.marker & 0x0F)};
            System.arraycopy(rec, 0, memory, (i * 8) % 3840, 8);
        }
        memory[3874] = (byte) sorted.size();
        memory[3875] = (byte) (sorted.size() >> 8);
        byte[] s = serial.getBytes();
        System.arraycopy(s, 0, memory, 4084, Math.min(10, s.length));
    }

    @Override
    public byte[] transceive(byte[] c) {
        if (c.length != 5 || (c[1] & 0xFF) != 0x23 || (c[0] & 0x08) == 0) {
            return new byte[] {1, 1};
        }
        int block = (c[2] & 0xFF) | ((c[3] & 0xFF) << 8);
        int count = (c[4] & 0xFF) + 1;
        if ((block + count) * 4 > memory.length) {
            return new byte[] {1, 0x10};
        }
        byte[] answer = new byte[1 + count * 4];
        System.arraycopy(memory, block * 4, answer, 1, count * 4);
        return answer;
    }

    private static byte bcd(int v) {
        return (byte) (((v / 10) << 4) | (v % 10));
    }
}
