/*
 * Turns a raw payload of back-to-back glucose records into event items and hands them on for
 * import. parseRecords walks the payload one record at a time. A flags byte at the start of each
 * record decides which optional fields follow, and so how far to advance. Each usable reading
 * becomes a value item plus marker items. The GATT handlers are created lazily on first request
 * and then reused, so the reader and writer getters return one shared handler object. toResult
 * passes the collected items to EventImporter.
 */
package com.fennenex.lib.devices.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.FormatUtils;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class Gl50EvoDriver extends BleDevice {
	private GattConnector infoHandler;
	/**
	 * Created by whichever of getReader or getWriter runs first and returned by both afterwards.
	 */
	private GlucoseGattHandler gattHandler;
	
	
	public Gl50EvoDriver() {
		super(5);
	}
	
	
	@Override
	public final String getName() {
		return "GL50 Evo BLE";
	}
	
	
	@Override
	public final String getModel() {
		return "Beurer GL50Evo";
	}
	
	
	@Override
	public final int getPacketSize() {
		return 36;
	}
	
	
	@Override
	public final boolean hasHistory() {
		return false;
	}
	
	
	@Override
	public final GattDiscoveryListener getReader() {
		if (this.gattHandler == null) this.gattHandler = new GlucoseGattHandler();
		
		return this.gattHandler;
	}
	
	
	@Override
	public final GattPacketListener getWriter() {
		if (this.gattHandler == null) this.gattHandler = new GlucoseGattHandler();
		
		return this.gattHandler;
	}
	
	
	@Override
	public final GattConnection getResultParser() {
		if (this.infoHandler == null) this.infoHandler = new GattConnector();
		
		return this.infoHandler;
	}
	
	
	@Override
	public final ParseResult toResult(Vector records, BluetoothResult blePacket, Context context) {
		new EventImporter();
		
		return EventImporter.importEvents(records, blePacket, context);
	}
	
	
	@Override
	public final Vector parseRecords(final byte[] payload, BluetoothResult blePacket, final Context context) {
		// Starts with one slot per 17 payload bytes; the vector grows past that if more items are
		// added.
		Vector records = new Vector(payload.length / 17);
		
		for (int i = 0; i < payload.length;) {
			// A record needs its fixed nine bytes (flags, index, date, hour, minute). A shorter
			// tail ends parsing, and the records already built are returned.
			if (i + 9 > payload.length) {
				break;
			}
			
			boolean timeOffsetPresent = (payload[i] & 1) == 1;
			boolean concentrationPresent = (payload[i] & 2) == 2;
			boolean molPerLitre = (payload[i] & 4) == 4;
			boolean sensorStatusPresent = (payload[i] & 8) == 8;
			boolean contextFollows = (payload[i] & 16) == 16;
			// Multi-byte fields are little-endian, low byte first: index bytes 0x2C then 0x01 give
			// 300. The index is only printed.
			int recordIndex = ((payload[i + 2] & 255) << 8) | (payload[i + 1] & 255);
			System.out.println("sequenceNr: " + recordIndex);
			int year = ((payload[i + 4] & 255) << 8) | (payload[i + 3] & 255);
			int month = (payload[i + 5] & 255);
			int day = (payload[i + 6] & 255);
			int hour = (payload[i + 7] & 255);
			int minute = (payload[i + 8] & 255);
			// time packs hour and minute as HHMM, so 14:05 becomes 1405.
			int date = TimeUtils.packDate(year, month, day);
			int time = hour * 100 + minute;
			// The fixed fields end at offset 8, but the next field is read from offset 10, so the
			// byte at offset 9 is always skipped.
			int nextIndex = 10;
			
			if (timeOffsetPresent) {
				nextIndex += 2;
			}
			int glu = 0;
			boolean hi = false, lo = false, p1 = false, p2 = false, controlMeasurement = false;
			
			if (concentrationPresent) {
				// Running out of bytes inside a record ends the whole loop. That partial record is
				// dropped and earlier ones are kept.
				if (i + nextIndex + 2 > payload.length) {
					break;
				}
				
				// Decodes a 2-byte value. In mol/L the result is scaled by 1000 * 18.0182. For
				// example, 0.0055 becomes about 99.
				float glu2 = FormatUtils.decodeNibbleFloat(payload[i + nextIndex + 1], payload[i + nextIndex]);
				
				// Adding 0.5 before the int cast rounds positive values to the nearest integer, as
				// Math.round does in the other branch.
				if (molPerLitre) {
					glu2 = glu2 * 1000 * 18.0182f;
					glu = (int)(glu2 + 0.5f);
				
				} else {
					// Example: a decoded 0.00099 times 100000 gives 99.
					glu2 *= 100000;
					glu = Math.round(glu2);
				}
				
				// Both thresholds apply to the rounded integer, so 19 is LO, 631 is HI, and 20
				// through 630 are neither.
				lo = glu < 20;
				hi = glu > 630;
				
				nextIndex += 2;
			}
			
			// Skips one byte after the optional value, when the value is present.
			if (concentrationPresent) {
				nextIndex += 1;
			}
			
			int sensorStatus = 0;
			
			if (sensorStatusPresent) {
				if (i + nextIndex + 2 > payload.length) {
					break;
				}
				
				// Any nonzero status makes this record yield no events further down.
				sensorStatus = ((payload[i + nextIndex + 1] & 255) << 8) | (payload[i + nextIndex] & 255);
				
				nextIndex += 2;
			}
			
			if (contextFollows) {
				if (i + nextIndex + 1 > payload.length) {
					break;
				}
				
				// Only question_list is read for content; the other bits only decide how many
				// bytes to skip.
				boolean standard_note = ((payload[i + nextIndex] & 1) == 1);
				boolean question_list = ((payload[i + nextIndex] & 2) == 2);
				boolean questionnaire = ((payload[i + nextIndex] & 4) == 4);
				boolean user_tag = ((payload[i + nextIndex] & 8) == 8);
				boolean flags_available = ((payload[i + nextIndex] & 16) == 16);
				boolean drop_down_tag_list_flag = ((payload[i + nextIndex] & 32) == 32);
				boolean temporary_blood_glucose_meas_flag = ((payload[i + nextIndex] & 64) == 64);
				boolean measurement_context_flag = ((payload[i + nextIndex] & 128) == 128);
				
				// The context part takes at least three bytes, counting its own flags byte; each
				// set flag below adds its field's length.
				nextIndex += 3;
				
				if (measurement_context_flag) {
					nextIndex += 1;
				}
				if (standard_note) {
					nextIndex += 3;
				}
				if (question_list) {
					if (i + nextIndex + 1 > payload.length) {
						break;
					}
					
					// A question-list byte of 1 or 2 tags the record P1 or P2. A value of 4 marks
					// it as a control measurement instead of a glucose reading.
					p2 = (payload[i + nextIndex] == 2);
					p1 = (payload[i + nextIndex] == 1);
					controlMeasurement = (payload[i + nextIndex] == 4);
					
					nextIndex += 1;
				}
				if (questionnaire) {
					nextIndex += 1;
				}
				if (user_tag) {
					nextIndex += 3;
				}
				if (flags_available) {
					nextIndex += 1;
					
					if (drop_down_tag_list_flag) {
						nextIndex += 2;
					}
				}
				if (temporary_blood_glucose_meas_flag) {
					nextIndex += 2;
				}
			}
			
			// Trace: flags 0x0A (value and status, no context) put the value at offsets 10-11,
			// skip 12, and read the status at 13-14, so the next record starts 15 bytes later.
			i += nextIndex;
			
			// Only records with a value and a zero sensor status produce events. All others
			// are skipped but still advance i.
			if (concentrationPresent && sensorStatus == 0) {
				// Each accepted record yields a main item: either the value with number 1, or an
				// MC marker with number 2 plus a note with number 7. At most one HI/LO marker and
				// one P1/P2 marker may follow, all sharing the date, time and category "332".
				if (! controlMeasurement) {
					Item item = new Item();
					
					item.setText(String.valueOf(glu));
					item.setFlag((byte)1);
					item.setNumber(1);
					
					records.add(new EventItem(item, date, time, "332"));
				
				} else {
					Item item = new Item();
					item.setText("MC");
					item.setFlag((byte)1);
					item.setNumber(2);
					
					records.add(new EventItem(item, date, time, "332"));
					
					// Control measurements produce a marker item plus a text note holding the formatted
					// time and the value.
					item = new Item();
					item.setText(TimeUtils.formatTime(time, context) + ": " + Translations.getInstance(context).getTextWithOneArg(context, "1816", FormatUtils.convertSignedNumber(String.valueOf(glu), context)));
					item.setFlag((byte)0);
					item.setNumber(7);
					
					records.add(new EventItem(item, date, time, "332"));
				}
				
				// The two markers never both apply, since no value is both above 630 and below 20.
				if (hi) {
					Item item = new Item();
					item.setText("HI");
					item.setFlag((byte)1);
					item.setNumber(2);
					
					records.add(new EventItem(item, date, time, "332"));
						
				} else if (lo) {
					Item item = new Item();
					item.setText("LO");
					item.setFlag((byte)1);
					item.setNumber(2);
					
					records.add(new EventItem(item, date, time, "332"));
				}
				
				// p1 and p2 test different values of the same byte, so at most one is true.
				if (p1) {
					Item item = new Item();
					item.setText("P1");
					item.setFlag((byte)1);
					item.setNumber(2);
					
					records.add(new EventItem(item, date, time, "332"));
						
				} else if (p2) {
					Item item = new Item();
					item.setText("P2");
					item.setFlag((byte)1);
					item.setNumber(2);
					
					records.add(new EventItem(item, date, time, "332"));
				}
					
				AppLogger.getInstance();
				// Logged through the error channel for every accepted record, including control
				// measurements.
				AppLogger.logError("Messwert", year + "-" + month + "-" + day + " " + hour + ":" + minute + " -> " + glu);
			}
		}
		
		return records;
	}
	
	
	@Override
	public final byte[] exchange(InputStream in, OutputStream out, BluetoothResult blePacket) {
		return null;
	}
	
	
	@Override
	public final Bitmap loadIcon(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.gl50_evo);
	}
}
