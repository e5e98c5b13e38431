/*
 * Reads stored glucose records from a device over an open stream pair and converts them into
 * events. exchange() drives a fixed sequence of 8-byte requests from buildRequest, each reply
 * checked by checksum(). It builds a hex string from two replies, reads a record count, then
 * fetches two 4-byte halves per record. parseRecords() decodes each 8-byte record into a reading
 * item plus optional HI/LO and P1/P2 markers, logging each record, and toResult() hands the vector
 * to EventImporter. getName, getModel and loadIcon choose between two variants via getType().
 */
package com.fennenex.lib.devices.bt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.messwert.EventImporter;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.time.TimeUtils;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Diamond Mini (DIAMOND MOBILE), GD 40b
 */
public final class DiamondMiniDevice extends MeasurementDevice {

    /**
     * Constructor
     */
    public DiamondMiniDevice() {
        super(1);
    }

    @Override
    public final int getPacketSize() {
        return 31;
    }

    @Override
    public final String getName() {
        // Only types 1 and 2 have names; any other type returns null, as do getModel and loadIcon.
        switch (getType()) {
            case 1:
                return "Diamond Mini";
            case 2:
                return "GD 40b";
            default:
                return null;
        }
    }

    @Override
    public final String getModel() {
        switch (getType()) {
            case 1:
                return "DIAMOND MOBILE";
            case 2:
                return "GD 40b";
            default:
                return null;
        }
    }

    @Override
    public final Bitmap loadIcon(Context context) {
        switch (getType()) {
            case 1:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.diamond_mini_b);
            case 2:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.fora_gd40b);
            default:
                return null;
        }
    }

    @Override
    public final byte[] exchange(InputStream inputStream, OutputStream outputStream, BluetoothResult btResult) throws IOException {
        // One request array and one reply buffer serve the whole exchange. Payload is copied out
        // of buffer before the next reply arrives.
        byte[] text = new byte[8];
        byte[] buffer = new byte[8];

        // Requests share one layout. Command 0x27 with zero data becomes 51 27 00 00 00 00 A3 with
        // checksum (0x51+0x27+0xA3) & 0xFF = 0x1B.
        buildRequest(text, (byte) 0X27, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);

        int total = 0;
        // Collects up to 8 bytes, stopping early if read() returns 0 or less. A short reply here
        // is caught only if the checksum then fails.
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            }
            total += count;
        } while (total != buffer.length);

        byte checksum = checksum(buffer);
        String str;
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 1!");
        } else {
            // Prepending reverses the byte order: payload 01 02 03 04 becomes "04030201".
            str = FormatUtils.toHexByte(buffer[2]);
            str = FormatUtils.toHexByte(buffer[3]) + str;
            str = FormatUtils.toHexByte(buffer[4]) + str;
            str = FormatUtils.toHexByte(buffer[5]) + str;
        }
        buildRequest(text, (byte) 0X28, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);
        total = 0;
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            }
            total += count;
        } while (total != buffer.length);
        checksum = checksum(buffer);
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 2!");
        } else {
            // The second reply's four bytes are prepended the same way, and the 16-digit string is
            // stored with setErrorMessage.
            str = FormatUtils.toHexByte(buffer[2]) + str;
            str = FormatUtils.toHexByte(buffer[3]) + str;
            str = FormatUtils.toHexByte(buffer[4]) + str;
            str = FormatUtils.toHexByte(buffer[5]) + str;
            btResult.setErrorMessage(str);
        }
        buildRequest(text, (byte) 0X2B, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);
        total = 0;
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            }
            total += count;
        } while (total != buffer.length);
        checksum = checksum(buffer);
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 3!");
        }
        // The count is little-endian: byte 2 is low and byte 3 is high, so 0x0A, 0x00 gives 10.
        int amount = ((buffer[3] & 0XFF) << 8) | (buffer[2] & 0XFF);
        // An unsuccessful result limits the transfer to 10 records. Count 0 returns an empty array
        // after the closing request.
        if (!btResult.getSuccessful() && amount > 10) {
            amount = 10;
        }
        byte[] back = new byte[amount << 3];
        int current = 0;
        for (int i = 0; i < amount; i++) {
            // Record index is sent low byte first, for example index 258 as 0x02, 0x01.
            buildRequest(text, (byte) 0X25, new byte[] { (byte) i, (byte) (i >> 8), 0X00, 0X00 });
            outputStream.write(text);
            total = 0;
            do {
                int count = inputStream.read(buffer, total, buffer.length - total);
                if (count <= 0) {
                    break;
                }
                total += count;
            } while (total != buffer.length);
            // Per-record replies must be exactly 8 bytes; a shorter one aborts the whole exchange.
            if (total != buffer.length) {
                throw new IOException("Short read 4!");
            }
            checksum = checksum(buffer);
            if (checksum != buffer[7]) {
                throw new IOException("Checksum error 4!" + checksum + " - " + buffer[7]);
            } else {
                // First half of the record (bytes 0-3): date and time fields.
                System.arraycopy(buffer, 2, back, current, 4);
            }
            current += 4;
            buildRequest(text, (byte) 0X26, new byte[] { (byte) i, (byte) (i >> 8), 0X00, 0X00 });
            outputStream.write(text);
            total = 0;
            do {
                int count = inputStream.read(buffer, total, buffer.length - total);
                if (count <= 0) {
                    break;
                }
                total += count;
            } while (total != buffer.length);
            if (total != buffer.length) {
                throw new IOException("Short read 5!");
            }
            checksum = checksum(buffer);
            if (checksum != buffer[7]) {
                throw new IOException("Checksum error 5!" + checksum + " - " + buffer[7]);
            } else if (buffer[0] != text[0]) {
                throw new IOException("Ack error 5! " + buffer[7]);
            }
            // Second half (bytes 4-7): reading and marker byte, written at current, which advances
            // 8 per record.
            System.arraycopy(buffer, 2, back, current, 4);
            current += 4;
        }
        // The closing request's reply is read but not examined before the collected records are
        // returned.
        buildRequest(text, (byte) 0X50, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);
        total = 0;
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            }
            total += count;
        } while (total != buffer.length);
        return back;
    }

    @Override
    public final Vector parseRecords(byte[] input, BluetoothResult btResult,
            Context context) {
        // Number of records is input length / 8. Leftover bytes are skipped.
        Vector events = new Vector(input.length >> 3);
        // With a glucose unit setting other than 0, readings go through the rounding below.
        boolean isMgdl = ProfileSettings.getInstance(context).getGlucoseUnit() == 0;
        for (int i = 0; i < input.length >> 3; i++) {
            int idx = i << 3;
            int left = input[idx] & 0XFF;
            int right = input[idx + 1] & 0XFF;
            int value = 0X00;
            int fl = 0;
            int fh = 0;
            // Year is byte 1 >> 1 plus 2000. Month joins byte 1's low bit with byte 0's top three
            // bits, so an even byte 1 and bits 011 give month 3. Day is byte 0's low five bits.
            int year = (right >> 1) + 2000;
            int month = ((right & 0X01) << 3) | (left >> 5);
            int day = (left & 0X1F);
            // left and right now hold byte 3's low five bits and byte 2's low six bits, joined
            // below as left*100+right.
            right = input[idx + 2] & 0X3F;
            left = input[idx + 3] & 0X1F;
            // 16-bit little-endian reading: 0x2C, 0x01 gives 300.
            int result = ((input[idx + 5] & 0XFF) << 8) | (input[idx + 4] & 0XFF);
            // This variant marks LO below 20 (the other device below 10). Both tests use the raw
            // value before conversion.
            if (result > 600) {
                fh = 0X01;
            } else if (result < 20) {
                fl = 0X01;
            }
            if (!isMgdl) {
                // Truncates reading/18 to one decimal, then scales by 18.0182 and rounds. For
                // example, 120 gives 6.666, then 66, then 6.6, then 118.92, which rounds to 119.
                result = Math.round(((int) ((result / 18.0f) * 10.0f) / 10.0f) * 18.0182f);
            }
            // Bit 7 is tested first, so a byte with both top bits set is marked P2. There is no
            // separate meal case here.
            if ((input[idx + 7] & 0X80) == 0X80) {
                value = (value | 0X02);
            } else if ((input[idx + 7] & 0X40) == 0X40) {
                value = (value | 0X01);
            }
            int datetime =
                    TimeUtils.packDate(year, month, day);
            int dt = left * 100 + right;
            // Every record yields a reading item (flag 1, number 1). Markers follow as number-2
            // items with the same date and time.
            Item item = new Item();
            item.setText(String.valueOf(result));
            item.setFlag((byte) 1);
            item.setNumber(1);
            events.add(new EventItem(item, datetime, dt, "301"));
            // HI and LO are mutually exclusive because the thresholds do not overlap.
            if (fh != 0) {
                item = new Item();
                item.setText("HI");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "301"));
            } else if (fl != 0) {
                item = new Item();
                item.setText("LO");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "301"));
            }
            if (value == 0X01) {
                item = new Item();
                item.setText("P1");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "301"));
            } else if (value == 0X02) {
                item = new Item();
                item.setText("P2");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "301"));
            }

            // Logs every decoded record through the error channel, printing the two time fields as
            // left:right.
            AppLogger.getInstance().logError("Messwert", year + "-" + month + "-" + day + " " + left + ":" + right + " -> " + result);
        }
        return events;
    }

    @Override
    public final ParseResult toResult(Vector entries, BluetoothResult btResult,
            Context context) {
        // Importing uses the static importEvents; the object created here is discarded.
        new EventImporter();
        return EventImporter.importEvents(entries, btResult, context);
    }

    /**
     * Low 8 bits of the unsigned sum of bytes 0-6; callers compare it with byte 7.
     */
    private static final byte checksum(byte[] text) {
        int checksum = text[0] & 0XFF;
        checksum += text[1] & 0XFF;
        checksum += text[2] & 0XFF;
        checksum += text[3] & 0XFF;
        checksum += text[4] & 0XFF;
        checksum += text[5] & 0XFF;
        checksum += text[6] & 0XFF;
        checksum = checksum & 0XFF;
        return (byte) checksum;
    }

    /**
     * Fills text in place: a fixed lead byte, the command, four data bytes, a fixed trailer and
     * the checksum over the first seven bytes.
     */
    private static void buildRequest(byte[] text, byte cmd, byte[] data) {
        text[0] = (byte) 0X51;
        text[1] = cmd;
        text[2] = data[0];
        text[3] = data[1];
        text[4] = data[2];
        text[5] = data[3];
        text[6] = (byte) 0XA3;
        text[7] = checksum(text);
    }

}
