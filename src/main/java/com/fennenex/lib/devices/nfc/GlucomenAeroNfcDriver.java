/*
 * Reads a meter's stored readings over NFC-V and converts them into event items. parseIntent first
 * requests a header, whose bytes 3 to 10 become the BluetoothResult's error message. It then
 * requests record pages, four records per reply, and packs every 7-byte record into one compact
 * array, stopping at the first empty slot. parseRecords decodes that array record by record into
 * reading, marker and comment items, and toResult hands them to EventImporter.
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
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.time.TimeUtils;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.nfc.MeterDriver;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.util.Vector;

/**
 * The driver class for the glucose meter Glucomen Aero with NFC support.
 */
public final class GlucomenAeroNfcDriver extends MeterDriver {
  public GlucomenAeroNfcDriver() {
    super(3);
  }

  @Override
  public final String getName() {
    return "Glucomen Aero";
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
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.glucomen_aero);
  }

  @Override
  public final ParseResult toResult(final Vector records, final BluetoothResult result, final Context context) {
    return new EventImporter().importEvents(records, result, context);
  }

  @Override
  public final Vector parseRecords(final byte[] buffer, final BluetoothResult result, final Context context) {
    final Vector items = new Vector(buffer.length / 7);
    int mg;
    int minute;
    int hour;
    int day;
    int month;
    int year;
    boolean beforeMeal;
    boolean mgdlMode;
    boolean aboveRange;
    boolean belowRange;
    for (int i = 0; i < buffer.length / 7; i++) {
      int p = i * 7;
      // Byte 0 holds bit 7 as the mg/dL flag, bit 6 as the control-measurement flag and the year
      // offset in bits 0-5.
      mgdlMode = (buffer[p] & 0x80) == 0x80;
      year = 2000 + (buffer[p] & 0x3F);
      // Month is the high nibble of byte 1. Byte 1 also holds the after-meal flag in bit 2 and the
      // before-meal flag in bit 1.
      month = (buffer[p + 1] & 0xFF) >> 4;
      day = buffer[p + 2] & 0x1F;
      // Hour spans two bytes: bits 0-1 of byte 3 form its high part and bits 5-7 of byte 2 its low
      // part. Bytes 0x6F and 0xB6 give day 15, hour (2 << 3) | 3 = 19 and minute 0xB6 >> 2 = 45,
      // so time is 1945.
      hour = ((buffer[p + 3] & 0x03) << 3) | (((buffer[p + 2] & 0xFF) >> 5) & 7);
      minute = (buffer[p + 3] & 0xFF) >> 2;
      final boolean controlMeasurement = (buffer[p] & 0x40) == 0x40;
      final boolean afterMeal = (buffer[p + 1] & 0x04) == 0x04;
      beforeMeal = (buffer[p + 1] & 0x02) == 0x02;
      if (mgdlMode) {
        // In mg/dL mode byte 4 holds tens and byte 6 units, so 12 and 5 give 125.
        mg = (buffer[p + 4] & 0xFF) * 10;
        mg += buffer[p + 6] & 0xFF;
      } else {
        final int mmol = buffer[p + 4] & 0xFF;
        // Otherwise byte 4 is the whole part and byte 6 the tenths, scaled by 18.0182 and rounded:
        // 7 and 3 give 7.3 * 18.0182 = 131.53, stored as 132.
        mg = Math.round((mmol + (buffer[p + 6] & 0xFF) / 10.0f) * 18.0182f);
      }
      final int date = TimeUtils.packDate(year, month, day);
      final int time = hour * 100 + minute;
      // Reset for each record so a flag left from the previous record cannot add a stray HI or LO
      // marker.
      aboveRange = false;
      belowRange = false;
      // Clamping to 600 or 20 applies only to records without the control-measurement flag, and it
      // changes the value shown.
      if (mg >= 600 && controlMeasurement == false) {
        mg = 600;
        aboveRange = true;
      } else if (mg <= 20 && controlMeasurement == false) {
        mg = 20;
        belowRange = true;
      }
      // A control-measurement record adds no reading item. Its value goes only into the comment
      // below.
      if (controlMeasurement == false) {
        final Item number = new Item();
        number.setText(String.valueOf(mg));
        number.setFlag((byte) 1);
        number.setNumber(1);
        items.add(new EventItem(number, date, time, "322"));
      }
      if (aboveRange) {
        final Item number = new Item();
        number.setText("HI");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "322"));
      } else if (belowRange) {
        final Item number = new Item();
        number.setText("LO");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "322"));
      }
      // Before-meal wins if both meal bits are set. MC and its comment are added only when neither
      // bit is set.
      if (beforeMeal) {
        final Item number = new Item();
        number.setText("P1");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "322"));
      } else if (afterMeal) {
        final Item number = new Item();
        number.setText("P2");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "322"));
      } else if (controlMeasurement) {
        final Item number = new Item();
        number.setText("MC");
        number.setFlag((byte) 1);
        number.setNumber(2);
        items.add(new EventItem(number, date, time, "322"));
        final Item comment = new Item();
        // The comment item (number 7, flag 0) carries the formatted time and the control value,
        // inserted into a translated text.
        comment.setText(TimeUtils.formatTime(time, context) + ": " + Translations.getInstance(context)
            .getTextWithOneArg(context, "1816",
                FormatUtils.convertSignedNumber(String.valueOf(mg), context)));
        comment.setFlag((byte) 0);
        comment.setNumber(7);
        items.add(new EventItem(comment, date, time, "322"));
      }
      // Every record, control measurements included, is logged at error level.
      AppLogger.getInstance().logError("Messwert",
          year + "-" + month + "-" + day + " " + hour + ":" + minute + " -> " + mg);
    }
    return items;
  }

  /**
   * Adds bytes 2 to dataLength - 1 as unsigned values and compares the low 8 bits with byte
   * dataLength, so data must be longer than dataLength. Bytes summing to 0x1F3 need 0xF3 there.
   */
  private static boolean isChecksumValid(final byte[] data, int dataLength) {
    int checksum = 0;
    for (int i = 2; i < dataLength; i++) {
      checksum += data[i] & 255;
    }
    return (data[dataLength] & 255) == (checksum & 255);
  }

  /**
   * Reads a dump received by the NFC tag from the Glucomen Aero.
   *
   * @param  intent      intent containing the tag details
   * @param  result      a <code>BluetoothResult</code> that receives the text read from the meter's header
   * @return			 the data read from the tag
   * @exception  IOException	thrown in case of an I/O error
   */
  @Override
  public final byte[] parseIntent(final Intent intent, final BluetoothResult result) throws IOException {
    final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    final NfcV nfcV = NfcV.get(tag);
    // The starting size holds 730 records. It doubles when the next record might not fit, and only
    // the first cnt bytes are returned.
    byte[] buf = new byte[5111];
    int cnt = 0;
    try {
      // pos is the record index sent in bytes 7 and 8. It starts at 1 and advances by four per
      // reply.
      int pos = 1;
      nfcV.connect();
      if (nfcV.isConnected()) {
        final byte[] packet = new byte[17];
        packet[0] = 0x02;
        packet[1] = (byte) 0xa2;
        packet[2] = 0x2b;
        packet[3] = 0x10;
        packet[4] = 0x0b;
        packet[5] = (byte) 0xaa;
        packet[16] = 0x1f;
        packet[6] = 0x0f;
        // Byte 15 follows byte 6 here and becomes byte 6 + pos later, so it must be recomputed
        // whenever either changes.
        packet[15] = (byte) packet[6];

        byte[] answer;

        boolean response = false;
        // Repeats until byte 1 of the reply is 0xdd and its checksum over bytes 2-10 matches byte
        // 11. continue jumps straight to the while test, where response is false.
        do {
          answer = nfcV.transceive(packet);
          try {
            // The 20 ms pause follows every transceive, whether the reply is accepted or not.
            Thread.sleep(20);
          } catch (Exception ex) {
          }

          if (answer[1] != (byte) 0xdd) { // Check if the answer byte at index 1 is 0xdd
            response = false;
            continue;
          }

          response = isChecksumValid(answer, 11);
        } while (!response);
        // Bytes 3 to 10 of the header reply are read in reverse order, each byte cast to a char.
        result.setErrorMessage(String.valueOf((char)answer[10]) + String.valueOf((char)answer[9]) + String.valueOf((char)answer[8]) + String.valueOf((char)answer[7]) + String.valueOf((char)answer[6]) + String.valueOf((char)answer[5]) + String.valueOf((char)answer[4]) + String.valueOf((char)answer[3]));

        // read the records, four per answer, until an empty slot is found
        packet[6] = 0x10;
        boolean finish = false;
        while (!finish) {
          // pos is sent little-endian, and byte 15 is byte 6 plus pos truncated to a byte: pos 5
          // gives bytes 5, 0 and 0x15.
          packet[7] = (byte) pos;
          packet[8] = (byte) (pos >>8);
          packet[15] = (byte)(packet[6] + pos);
          do {
            answer = nfcV.transceive(packet);
            try {
              Thread.sleep(20);
            } catch (Exception ex) {
            }

            if (answer[1] != (byte) 0xdd) { // Check if the answer byte at index 1 is 0xdd
              response = false;
              continue;
            }
            // Record replies carry a checksum over bytes 2-30 in byte 31.
            response = isChecksumValid(answer, 31);
          } while (!response);

          for (int i = 0; i < 4; i++) {
            if (finish) {
              break;
            }

            // The four records sit at offsets 3, 10, 17 and 24. A first byte of 0 or 0xFF marks an
            // empty slot, which ends the read and skips the rest of this reply.
            int pos2 = i * 7 + 3;
            if ((answer[pos2] & 255) == 255 || answer[pos2] == 0) {
              finish = true;
            } else {
              // Grows before copying so the 7 bytes always fit, taking 5111 to 10222.
              if (cnt + 7 >= buf.length) {
                byte[] buffCopy = new byte[buf.length * 2];
                System.arraycopy(buf, 0, buffCopy, 0, buf.length);
                buf = buffCopy;
              }
              System.arraycopy(answer, pos2, buf, cnt, 7);
              cnt += 7;
            }
          }
          pos += 4;
        }
      }
    } finally {
      try {
        // Close errors are swallowed so the finally block never replaces an exception thrown by
        // the reads.
        nfcV.close();
      } catch (Exception e) {
      }
    }

    // Trimming to cnt bytes makes buffer.length / 7 in parseRecords equal the record count. With
    // no records an empty array is returned.
    byte[] buf2 = new byte[cnt];
    System.arraycopy(buf, 0, buf2, 0, cnt);
    return buf2;
  }
}
