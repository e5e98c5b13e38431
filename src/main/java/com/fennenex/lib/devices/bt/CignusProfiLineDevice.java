/*
 * Reads stored records from a device over an open stream pair and turns them into glucose events.
 * exchange() sends 8-byte requests built by buildRequest and checks each 8-byte reply with
 * checksum(). The first two replies become a hex string, a third gives the record count, and two
 * requests per record each collect 4 payload bytes. parseRecords() decodes the resulting 8-byte
 * records into EventItem objects, and toResult() passes them to EventImporter. parseRecords
 * therefore expects the layout that exchange returns.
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
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.time.TimeUtils;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Cignus Profi Line Meter
 */
public final class CignusProfiLineDevice extends MeasurementDevice {

    /**
     * Constructor
     */
    public CignusProfiLineDevice() {
        super(4);
    }

    @Override
    public final int getPacketSize() {
        return 31;
    }

    @Override
    public final String getName() {
        return "Cignus Profi Line";
    }

    @Override
    public final String getModel() {
        return "TaiDoc-Device";
    }

    @Override
    public final Bitmap loadIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.cignus_profi_line);
    }

    @Override
    public final byte[] exchange(InputStream inputStream, OutputStream outputStream, BluetoothResult btResult) throws IOException {
        // Both arrays are reused for every request and reply, so each reply's payload must be
        // copied out before the next read overwrites buffer.
        byte[] text = new byte[8];
        byte[] buffer = new byte[8];

        // Every request has the same shape. For example, command 0x27 with zero data gives 51 27
        // 00 00 00 00 A3 and checksum 0x1B, because 0x51+0x27+0xA3 = 283 and 283 & 0xFF = 27.
        buildRequest(text, (byte) 0X27, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);

        int total = 0;
        // Reads until all 8 bytes have arrived or read() returns 0 or less. For this reply a
        // partial buffer is not rejected here and goes straight to the checksum test.
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            } else {
                total += count;
                System.out.println("total: " + total);
            }
        } while (total != buffer.length);

        byte checksum = checksum(buffer);
        String str;
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 1!");
        } else {
            // Each reply byte is prepended, so payload bytes 01 02 03 04 in positions 2..5 become
            // "04030201".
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
            } else {
                total += count;
                System.out.println("total2: " + total);
            }
        } while (total != buffer.length);
        checksum = checksum(buffer);
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 2!");
        } else {
            // The second reply's payload is prepended in the same reversed order, giving 16 hex
            // digits in all. These are stored through setErrorMessage.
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
            } else {
                total += count;
            }
        } while (total != buffer.length);
        checksum = checksum(buffer);
        if (checksum != buffer[7]) {
            throw new IOException("Checksum error 3!");
        }
        // The record count is little-endian in reply bytes 2 and 3. For example, 0x2C and 0x01
        // give 0x012C = 300.
        int amount = ((buffer[3] & 0XFF) << 8) | (buffer[2] & 0XFF);
        // When the result is not marked successful, at most 10 records are fetched. A count of 0
        // yields an empty array and skips the loop.
        if (!btResult.getSuccessful() && amount > 10) {
            amount = 10;
        }
        // Each record takes 8 bytes: the first reply fills positions 0-3 and the second fills
        // positions 4-7.
        byte[] back = new byte[amount << 3];
        int current = 0;
        for (int i = 0; i < amount; i++) {
            // The record index is sent as low byte then high byte, so index 300 is sent as 0x2C,
            // 0x01. Indices above 65535 lose their upper bits.
            buildRequest(text, (byte) 0X25, new byte[] { (byte) i, (byte) (i >> 8), 0X00, 0X00 });
            outputStream.write(text);
            total = 0;
            do {
                int count = inputStream.read(buffer, total, buffer.length - total);
                if (count <= 0) {
                    break;
                } else {
                    total += count;
                }
            } while (total != buffer.length);
            // Unlike the three earlier replies, per-record replies must be complete, or the
            // exchange throws.
            if (total != buffer.length) {
                throw new IOException("Read error 4!");
            }
            checksum = checksum(buffer);
            if (checksum != buffer[7]) {
                throw new IOException("Checksum error 4!" + checksum + " - " + buffer[7]);
            } else {
                // Reply bytes 2-5 become record bytes 0-3, which parseRecords reads as date and
                // time.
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
                } else {
                    total += count;
                }
            } while (total != buffer.length);
            if (total != buffer.length) {
                throw new IOException("Read error 5!");
            }
            checksum = checksum(buffer);
            if (checksum != buffer[7]) {
                throw new IOException("Checksum error 5!" + checksum + " - " + buffer[7]);
            } else if (buffer[0] != text[0]) {
                throw new IOException("Ack error 5! " + buffer[7]);
            }
            // These become record bytes 4-7, holding the 16-bit reading and the marker byte.
            System.arraycopy(buffer, 2, back, current, 4);
            current += 4;
        }
        // A closing request is sent and its reply is read into buffer. The method does not use
        // that reply before returning.
        buildRequest(text, (byte) 0X50, new byte[] { 0X00, 0X00, 0X00, 0X00 });
        outputStream.write(text);
        total = 0;
        do {
            int count = inputStream.read(buffer, total, buffer.length - total);
            if (count <= 0) {
                break;
            } else {
                total += count;
            }
        } while (total != buffer.length);
        return back;
    }

    @Override
    public final Vector parseRecords(byte[] input, BluetoothResult btResult,
            Context context) {
        // One record per 8 bytes. Any trailing bytes beyond a multiple of 8 are ignored.
        Vector events = new Vector(input.length >> 3);
        // Any glucose unit setting other than 0 sends readings through the rounding step below.
        boolean isMgdl = ProfileSettings.getInstance(context).getGlucoseUnit() == 0;
        for (int i = 0; i < input.length >> 3; i++) {
            int idx = i << 3;
            int left = input[idx] & 0XFF;
            int right = input[idx + 1] & 0XFF;
            int value = 0X00;
            int fl = 0;
            int fh = 0;
            boolean mealFlag = false;
            // The date is packed into bytes 0 and 1. Year is byte 1's upper seven bits plus 2000,
            // and month is byte 1's low bit placed above byte 0's top three bits. For example, an
            // odd byte 1 with byte 0 bits 7-5 set to 010 gives month 8+2 = 10. Day is byte 0's low
            // five bits.
            int year = (right >> 1) + 2000;
            int month = ((right & 0X01) << 3) | (left >> 5);
            int day = (left & 0X1F);
            // left and right are reused. right takes byte 2's low six bits and left takes byte 3's
            // low five bits.
            right = input[idx + 2] & 0X3F;
            left = input[idx + 3] & 0X1F;
            // The reading is little-endian. Byte 4 = 0x78 with byte 5 = 0x00 gives 120.
            int result = ((input[idx + 5] & 0XFF) << 8) | (input[idx + 4] & 0XFF);
            // The HI/LO thresholds test the raw value before any rounding, so a raw 605 is marked
            // HI even after conversion.
            if (result < 10) {
                fl = 0X01;
            } else if (result > 600) {
                fh = 0X01;
            }
            if (!isMgdl) {
                // Divides by 18, truncates to one decimal, and multiplies back. For example, 100
                // gives 5.555, then 55, then 5.5, then 99.1001, which rounds to 99.
                result = Math.round(((int) ((result / 18.0f) * 10.0f) / 10.0f) * 18.0182f);
            }
            // Both top bits set means a meal-type record. Otherwise bit 7 selects P2 and bit 6
            // selects P1. The order matters, because 0xC0 would otherwise match the 0x80 test.
            if ((input[idx + 7] & 0XC0) == 0XC0) {
                mealFlag = true;
            } else if ((input[idx + 7] & 0X80) == 0X80) {
                value = (value | 0X02);
            } else if ((input[idx + 7] & 0X40) == 0X40) {
                value = (value | 0X01);
            }
            int datetime =
                    TimeUtils.packDate(year, month, day);
            // Combines the two time fields as left*100+right. For example, 14 and 30 give 1430.
            int dt = left * 100 + right;
            // A meal-type record gets no plain reading item (number 1). The reading appears only
            // in the text item added further down.
            if (!mealFlag) {
                Item item = new Item();
                item.setText(String.valueOf(result));
                item.setFlag((byte) 1);
                item.setNumber(1);
                events.add(new EventItem(item, datetime, dt, "338"));
            }
            // HI or LO is added independently of the meal bits. HI takes precedence, and the two
            // are exclusive because of the thresholds.
            if (fh != 0) {
                Item item = new Item();
                item.setText("HI");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "338"));
            } else if (fl != 0) {
                Item item = new Item();
                item.setText("LO");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "338"));
            }
            if (value == 0X01) {
                Item item = new Item();
                item.setText("P1");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "338"));
            } else if (value == 0X02) {
                Item item = new Item();
                item.setText("P2");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "338"));
            } else if (mealFlag) {
                Item item = new Item();
                item.setText("MC");
                item.setFlag((byte) 1);
                item.setNumber(2);
                events.add(new EventItem(item, datetime, dt, "338"));
                item = new Item();
                item.setText(TimeUtils.formatTime(dt, context) + ": " +
                        Translations.getInstance(context).getTextWithOneArg(context, "1816", FormatUtils.convertSignedNumber(String.valueOf(result), context)));
                item.setFlag((byte) 0);
                item.setNumber(7);
                events.add(new EventItem(item, datetime, dt, "338"));
            }
        }
        return events;
    }

    @Override
    public final ParseResult toResult(Vector entries, BluetoothResult btResult,
            Context context) {
        // Import is done by the static EventImporter.importEvents. The instance created on the
        // previous line is not used.
        new EventImporter();
        return EventImporter.importEvents(entries, btResult, context);
    }

    /**
     * Sums bytes 0-6 as unsigned values and keeps the low 8 bits. Callers compare the result with
     * byte 7, so the array must hold at least 8 bytes.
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
     * Overwrites all 8 bytes of text in place, with a fixed first byte, the command, four data
     * bytes, a fixed seventh byte and the checksum. data needs at least 4 entries.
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
