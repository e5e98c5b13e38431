/*
 * Describes a glucose meter for the BLE layer. Type 8, passed by the constructor, or type 9
 * selects the icon, name, model text and product code. parseRecords turns a byte array of 8-byte
 * records into EventItems, and toResult hands them to EventImporter. The GATT listeners are
 * created on first request and reused on later calls.
 */
package com.fennenex.lib.devices.ble;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.time.TimeUtils;
import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.messwert.EventImporter;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class GlucoseMeterDevice extends BleDevice {
	/**
	 * Each of these is created by its getter on first use and returned again afterwards.
	 */
	private SerialNumberReader connectionListener = null;
	private GattPacketListener dataListener = null;
	private GattConnection featureHandler = null;

	public GlucoseMeterDevice() {
		super(8);
	}

	@Override
	public final Bitmap loadIcon(final Context context) {
		Bitmap icon = null;
		if (this.getType() == 8) {
			Resources resources = context.getResources();
			icon = BitmapFactory.decodeResource(resources, R.drawable.diamond_mini_b);
		} else if (this.getType() == 9) {
			Resources resources = context.getResources();
			icon = BitmapFactory.decodeResource(resources, R.drawable.fora_gd40b);
		}
		return (icon);
	}

	@Override
	public final ParseResult toResult(Vector items,
	                                  BluetoothResult btData, Context context) {
		EventImporter importer = new EventImporter();
		return (importer.importEvents(items, btData, context));
	}

	@Override
	public final Vector parseRecords(byte[] data, BluetoothResult result,
	                                 Context context) {
		Vector items = new Vector();
		ProfileSettings settings = ProfileSettings.getInstance(context);
		// Unit setting 0 means mg/dL; any other value applies the rounding below.
		boolean mgdl = (settings.getGlucoseUnit() == 0);
		String productCode = "";
		if (this.getType() == 8) {
			productCode = "301";
		} else if (this.getType() == 9) {
			productCode = "302";
		}

		// each record is 8 bytes: packed date, minutes, hours, glucose value and flags
		int count = data.length >> 3;
		for (int i = 0; i < count; i++) {
			int index = i << 3;
			int mins = 0;
			int hours = 0;
			int day = 0;
			int month = 0;
			int year = 0;
			int E1 = data[index] & 0xff;
			int E2 = data[index + 1] & 0xff;
			// Packed date: e.g. E1 0x4F and E2 0x30 give year 2000 + 24 = 2024, month (0 << 3) | 2
			// = 2 and day 0x0F = 15.
			year = 2000 + (E2 >> 1);
			month = ((E2 & 0x01) << 3) | (E1 >> 5);
			day = E1 & 0x1f;
			mins = data[index + 2] & 0x3f;
			hours = data[index + 3] & 0x1f;
			int value = (data[index + 5] & 0xff) << 8 | (data[index + 4] & 0xff);
			boolean hi = false;
			boolean lo = false;
			// These checks use the raw reading before any unit rounding; a HI or LO marker item is
			// added later.
			if (value > 600) {
				hi = true;
			} else if (value < 20) {
				lo = true;
			}
			float rRet;
			// The reading is divided by 18, truncated to one decimal and scaled back by 18.0182,
			// e.g. 100 → 5.555 → 5.5 → 99.1 → 99.
			if (!mgdl) {
				rRet = value;
				rRet = rRet / 18.0f;
				rRet = (int) (rRet * 10);
				rRet = rRet / 10f;
				rRet = rRet * 18.0182f;
				value = Math.round(rRet);
			}
			// The top two bits of byte 7 pick the record kind: 0xC0 meal, 0x80 afterMeal, 0x40
			// control, 0x00 none. The three are therefore exclusive.
			boolean meal = (data[index + 7] & 0xc0) == 0xc0;
			boolean afterMeal = (data[index + 7] & 0xc0) == 0x80;
			boolean control = (data[index + 7] & 0xc0) == 0x40;
			int eventDate = TimeUtils.packDate((int) year, (int) month,
					(int) day);
			int time = hours * 100 + mins;
			// A non-meal record yields one value item. A meal record instead yields an "MC" marker
			// plus a text item holding the time and the formatted number.
			if (!meal) {
				Item valueItem = new Item();
				valueItem.setText(String.valueOf((int) value));
				valueItem.setFlag((byte) 1);
				valueItem.setNumber(1);
				items.add(new EventItem(valueItem, eventDate, time,
						productCode));
			} else {
				Item mealItem = new Item();
				mealItem.setText("MC");
				mealItem.setFlag((byte) 1);
				mealItem.setNumber(2);
				items.add(new EventItem(mealItem, eventDate, time,
						productCode));
				Item infoItem = new Item();
				String resultString = FormatUtils.convertSignedNumber(String
						.valueOf(value), context);
				infoItem.setText(TimeUtils.formatTime(time, context) + ": "
						+ Translations.getInstance(context).getTextWithOneArg(
						context, "1816", resultString));
				infoItem.setFlag((byte) 0);
				infoItem.setNumber(7);
				items.add(new EventItem(infoItem, eventDate, time,
						productCode));
			}
			if (hi) {
				Item hiItem = new Item();
				hiItem.setText("HI");
				hiItem.setFlag((byte) 1);
				hiItem.setNumber(2);
				items.add(new EventItem(hiItem, eventDate, time,
						productCode));
			} else if (lo) {
				Item hiItem = new Item();
				hiItem.setText("LO");
				hiItem.setFlag((byte) 1);
				hiItem.setNumber(2);
				items.add(new EventItem(hiItem, eventDate, time,
						productCode));
			}
			if (control) {
				Item controlItem = new Item();
				controlItem.setText("P1");
				controlItem.setFlag((byte) 1);
				controlItem.setNumber(2);
				items.add(new EventItem(controlItem, eventDate, time,
						productCode));
			} else if (afterMeal) {
				Item controlItem = new Item();
				controlItem.setText("P2");
				controlItem.setFlag((byte) 1);
				controlItem.setNumber(2);
				items.add(new EventItem(controlItem, eventDate, time,
						productCode));
			}
		}
		return (items);
	}

	@Override
	public final byte[] exchange(InputStream in, OutputStream out, BluetoothResult result)
			throws IOException {
		// Stream exchange is not supported for this device; every call throws.
		throw new IOException("Not implemented!");
	}

	@Override
	public final String getName() {
		String name = null;
		if (this.getType() == 8) {
			name = "Diamond Mini BLE";
		} else if (this.getType() == 9) {
			name = "GD40h";
		}
		return (name);
	}

	@Override
	public final int getPacketSize() {
		return (36);
	}

	@Override
	public final String getModel() {
		String model = null;
		if (this.getType() == 8) {
			model = "DIAMOND MOBILE";
		} else if (this.getType() == 9) {
			model = "FORA GD40";
		}
		return (model);
	}

	@Override
	public final GattDiscoveryListener getReader() {
		if (connectionListener == null) {
			connectionListener = new SerialNumberReader(this, (byte) 0);
		}
		return (connectionListener);
	}

	@Override
	public final GattPacketListener getWriter() {
		if (dataListener == null) {
			dataListener = new RecordDownloader(this, (byte) 0);
		}
		return (dataListener);
	}

	@Override
	public final GattConnection getResultParser() {
		if (featureHandler == null) {
			featureHandler = new GattConnector();
		}
		return (featureHandler);
	}

	@Override
	public final boolean hasHistory() {
		return (true);
	}
}
