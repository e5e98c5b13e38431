/*
 * Driver for a Bluetooth LE glucose meter, registered with type 7. It creates its GATT listeners
 * and connection object on first request and reuses them afterwards. parseRecords decodes a buffer
 * of 8-byte records into EventItem entries, one or more per reading, and toResult passes that
 * Vector to EventImporter to build the ParseResult. exchange always throws an IOException.
 */
package com.fennenex.lib.devices.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.messwert.EventImporter;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class CignusBleDevice extends BleDevice {

    /**
     * Created by getReader on first call and then kept, like the two fields below.
     */
    private SerialReader reader = null;

    private GattPacketListener writer = null;

    private GattConnection resultParser = null;

    public CignusBleDevice() {
        super(7);
    }

    @Override
    public final GattDiscoveryListener getReader() {
        if (reader == null) {
            reader = new SerialReader(this, (byte) 0);
        }
        return reader;
    }

    @Override
    public final GattPacketListener getWriter() {
        if (writer == null) {
            writer = new BlockReceiver(this, (byte) 0);
        }
        return writer;
    }

    @Override
    public final GattConnection getResultParser() {
        if (resultParser == null) {
            resultParser = new GattConnector();
        }
        return resultParser;
    }

    /**
     * Decodes each whole 8-byte block and ignores trailing bytes, so a 20-byte buffer yields two
     * readings. Each reading adds its value item (number 1), or for MC an MC item (number 2) plus
     * a note (number 7). A HI or LO item and a P1 or P2 item may follow. Every entry carries the
     * same packed date, the hhmm time and the tag "338".
     */
    @Override
    public final Vector parseRecords(byte[] panel, BluetoothResult result, Context context) {
        Vector values = new Vector();
        int targetUnit = ProfileSettings.getInstance(context).getGlucoseUnit();
        // we have a block with 8 bytes for each glucose result
        int max = panel.length >> 3;
        for (int i = 0; i < max; i++) {
            int value = 0;
            boolean hi = false;
            boolean lo = false;
            // parse values
            int index = i << 3;
            // first byte
            int month = panel[index] & 0xFF;
            // second byte
            int year = panel[index + 1] & 0xFF;
            // The month has 4 bits: bit 0 of byte 1 is its high bit and the top 3 bits of byte 0
            // are the rest. The other 7 bits of byte 1 count years after 2000, and the low 5 bits
            // of byte 0 hold the day.
            month = ((year & 1) << 3) | (month >> 5);
            year = (year >> 1) + 2000;
            int day = (panel[index] & 0xFF) & 0x1F;
            // index is now block start + 1, so index + 1 and index + 2 below read bytes 2 and 3 of
            // the block.
            index++;
            // thirth byte
            int minute = (panel[index + 1] & 0xFF) & 0x3F;
            // 4th byte
            int hour = (panel[index + 2] & 0xFF) & 0x1F;
            // index becomes block start + 3, so the reading is little-endian in bytes 4 and 5; for
            // example 0x2C then 0x01 gives 300.
            index = index + 2;
            // 5th and 6th byte
            value = ((panel[index + 2] & 0xFF) << 8) | (panel[index + 1] & 0xFF);
            // HI and LO are judged on the raw reading, before any unit scaling.
            if (value > 600) {
                hi = true;
            } else if (value < 10) {
                lo = true;
            }
            // Any unit setting other than 0 divides by 18, cuts to one decimal and multiplies by
            // 18.0182 with rounding; for example 100 becomes 5.5 and then 99.
            if (targetUnit != 0) {
                // scale result to 1 digit
                value = Math.round((int)(value / 18.0F * 10) / 10.0F * 18.0182F);
            }
            // Moves to block start + 7; byte 6 is never read.
            index = index + 4;
            // 8th byte
            boolean mc = (panel[index] & 0xC0) == 192;
            boolean p2 = (panel[index] & 0xC0) == 64;
            boolean p1 = (panel[index] & 0xC0) == 128;
            // format event values
            int date = TimeUtils.packDate(year, month, day);
            int time = hour * 100 + minute;
            if (mc == false) {
                // main event item
                Item item = new Item();
                item.setText(String.valueOf(value));
                item.setFlag((byte) 1);
                item.setNumber(1);
                values.add(new EventItem(item, date, time, "338"));
            } else {
                // "mc"
                Item mcItem = new Item();
                mcItem.setText("MC");
                mcItem.setFlag((byte) 1);
                mcItem.setNumber(2);
                values.add(new EventItem(mcItem, date, time, "338"));
                // note with time and value
                Item note = new Item();
                note.setText(
                    TimeUtils.formatTime(time, context) + ": " +
                        Translations.getInstance(context).getTextWithOneArg(context, "1816",
                            FormatUtils.convertSignedNumber(String.valueOf(value), context)));
                note.setFlag((byte) 0);
                note.setNumber(7);
                values.add(new EventItem(note, date, time, "338"));
            }
            if (hi == true) {
                Item item = new Item();
                item.setText("HI");
                item.setFlag((byte) 1);
                item.setNumber(2);
                values.add(new EventItem(item, date, time, "338"));
            } else if (lo == true) {
                Item item = new Item();
                item.setText("LO");
                item.setFlag((byte) 1);
                item.setNumber(2);
                values.add(new EventItem(item, date, time, "338"));
            }
            if (p1 == true) {
                Item item = new Item();
                item.setText("P1");
                item.setFlag((byte) 1);
                item.setNumber(2);
                values.add(new EventItem(item, date, time, "338"));
            } else if (p2 == true) {
                Item item = new Item();
                item.setText("P2");
                item.setFlag((byte) 1);
                item.setNumber(2);
                values.add(new EventItem(item, date, time, "338"));
            }
        }
        return values;
    }

    @Override
    public final boolean hasHistory() {
        return true;
    }

    @Override
    public final Bitmap loadIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable
            .cignus_profi_line_ble);
    }

    @Override
    public final ParseResult toResult(Vector object, BluetoothResult result, Context context) {
        ParseResult parseResult = null;
        new EventImporter();
        parseResult = EventImporter.importEvents(object, result, context);
        return parseResult;
    }

    @Override
    public final byte[] exchange(InputStream is, OutputStream os, BluetoothResult result) throws
        IOException {
        throw new IOException("Not implemented!");
    }

    @Override
    public final String getName() {
        return "Cignus Profi Line BLE";
    }

    @Override
    public final int getPacketSize() {
        return 36;
    }

    @Override
    public final String getModel() {
        return "TAIDOC TD4279";
    }

}
