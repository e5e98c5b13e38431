/*
 * Reads a meter's memory over NFC-V and turns the stored readings into event items. parseIntent
 * reads 32 chunks of 128 bytes into one 4096-byte dump. parseRecords walks the 8-byte records of a
 * ring buffer inside that dump, using the record count and start index stored near its end.
 * toResult passes the resulting Vector to EventImporter, while the model text found in the dump is
 * handed to the BluetoothResult as its error message.
 */
package com.fennenex.lib.devices.nfc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.messwert.EventImporter;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.time.TimeUtils;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.nfc.MeterDriver;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.util.Vector;

/**
 * The driver class for the glucose meter GL50 Evo with NFC support.
 */
public final class GL50EvoNfcDriver extends MeterDriver {
  public GL50EvoNfcDriver() {
    super(6);
  }

  @Override
  public final String getName() {
    return "GL50 Evo NFC";
  }

  @Override
  public final String getModel() {
    return null;
  }

  @Override
  public final int getPacketSize() {
    return 35;
  }

  @Override
  public final Bitmap loadIcon(final Context context) {
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.gl50_evo);
  }

  @Override
  public final ParseResult toResult(final Vector records, final BluetoothResult result, final Context context) {
    return new EventImporter().importEvents(records, result, context);
  }

  @Override
  public final Vector parseRecords(final byte[] buffer, final BluetoothResult result, final Context context) {
    int i;
    int value;
    int day;
    int month;
    int year;
    int hour;
    int minute;
    int marker;
    boolean controlMeasurement;
    // Capacity 480 matches the 3840 / 8 records the ring can hold.
    final Vector items = new Vector(480);
    int p;
    // number of stored records and index of the first record
    final int used = buffer[3874] & 255 | ((buffer[3875] & 255) << 8);
    final int start = buffer[3877] & 255 | ((buffer[3878] & 255) << 8);
    // Ten bytes are decoded with the platform default charset and reported through
    // setErrorMessage.
    final String model = new String(buffer, 4084, 10);
    result.setErrorMessage(model);
    // start counts records, so it is scaled to a byte offset: start 479 gives 3832.
    int index = start * 8;
    for (i = 0; i < used; i++) {
      // records are 8 bytes each, kept in a ring buffer of 3840 bytes
      p = index % 3840;
      // The first decoded byte counts hundreds, so decoded values 1 and 25 give 125.
      value = (FormatUtils.decodeBcd(buffer[p]) * 100) + FormatUtils.decodeBcd(buffer[p + 1]);
      year = 2000 + FormatUtils.decodeBcd(buffer[p + 2]);
      month = FormatUtils.decodeBcd(buffer[p + 3]);
      day = FormatUtils.decodeBcd(buffer[p + 4]);
      hour = FormatUtils.decodeBcd(buffer[(p + 5)]);
      minute = FormatUtils.decodeBcd(buffer[p + 6]);
      // Only the low nibble of the last byte is used: 4 marks a control measurement, 2 gives P1
      // and 3 gives P2.
      marker = buffer[p + 7] & 15;
      if (marker == 4) {
        controlMeasurement = true;
      } else {
        controlMeasurement = false;
      }
      final int date = TimeUtils.packDate(year, month, day);
      // Hours and minutes are packed into one number, so 14:05 becomes 1405.
      final int time = hour * 100 + minute;
      // A control-measurement record adds no reading item; its value appears only in the comment
      // text below.
      if (controlMeasurement) {
        // do nothing
      } else {
        final Item number = new Item();
        number.setText(String.valueOf(value));
        number.setFlag((byte) 1);
        number.setNumber(1);
        items.add(new EventItem(number, date, time, "332"));
      }
      // These thresholds apply only to readings. A value of 630 or more adds an HI marker and 20
      // or less adds an LO marker, beside the reading item itself.
      if (value >= 630 && controlMeasurement == false) {
        value = 630;
        final Item number = new Item();
        number.setText("HI");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "332"));
      } else if (value <= 20 && controlMeasurement == false) {
        value = 20;
        final Item number = new Item();
        number.setText("LO");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "332"));
      }
      if (marker == 2) {
        final Item number = new Item();
        number.setText("P1");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "332"));
      } else if (marker == 3) {
        final Item number = new Item();
        number.setText("P2");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "332"));
      } else if (controlMeasurement) {
        final Item number = new Item();
        number.setText("MC");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "332"));
        final Item comment = new Item();
        comment.setText(TimeUtils.formatTime(time, context) + ": " + Translations.getInstance(context)
            .getTextWithOneArg(context, "1816",
                FormatUtils.convertSignedNumber(String.valueOf(value), context)));
        comment.setFlag((byte) 0);
        comment.setNumber(7);
        items.add(new EventItem(comment, date, time, "332"));
      }
      // Advancing from p rather than index keeps the offset inside the ring. With start 479 the
      // first record sits at 3832, the next index is 3840, and it wraps to p 0.
      index = p + 8;
    }
    return items;
  }

  @Override
  public final byte[] parseIntent(final Intent intent, final BluetoothResult result) throws IOException {
    final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    final NfcV nfcV = NfcV.get(tag);
    final byte[] dump = new byte[4096];
    byte[] data = null;
    // Bytes 2 and 3 are rewritten per chunk with the little-endian value j * 32, while the other
    // bytes stay the same for every request.
    final byte[] buf = new byte[]{10, 35, 0, 0, 31};
    int startIndex = 0;
    for (int j = 0; j < 32; j++) {
      // For j = 9 this gives 288, sent as bytes 32 and 1.
      final int flags = j * 32;
      buf[2] = (byte) flags;
      buf[3] = (byte) (flags >> 8);
      // retry until the tag answers, giving up after three failed attempts
      int attempt = 1;
      while (attempt < 4) {
        try {
          // The tag is closed and reconnected before every attempt, so each try starts on a new
          // connection.
          nfcV.close();
          nfcV.connect();
          data = nfcV.transceive(buf);
          // A first byte of 0 is accepted. A first byte of 1 also leaves the loop, but it fails
          // the whole read below. Only exceptions count toward the three attempts.
          if (data[0] == 0) {
            break;
          } else if (data[0] == 1) {
            break;
          }
        } catch (Exception e) {
          attempt++;
        }
        if (attempt == 4) {
          throw new IOException("Cannot read data from device!");
        }
      }
      if (data[0] == 1) {
        throw new IOException("Invalid data!");
      }
      // The first reply byte is dropped, so each reply must carry at least 129 bytes.
      System.arraycopy(data, 1, dump, startIndex, 128);
      startIndex += 128;
    }
    return dump;
  }
}
