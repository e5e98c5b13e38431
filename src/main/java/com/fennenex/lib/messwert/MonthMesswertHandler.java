/*
 * Keeps one month of measurement tables in memory and tracks which slice of them belongs to the
 * selected day. The tables come from a per-month binary file in app storage or on external
 * storage. dayEntries stays sorted by date key and then by time, with a minimum and a maximum
 * marker table at its ends so the day scans stop without index checks. The navigation methods move
 * the day slice, or reload the month when the month changes. applyChanges and addEntry edit tables
 * in place and then call save, and records that applyChanges removes are collected in changes so
 * they are written along with the tables.
 */
package com.fennenex.lib.messwert;

import android.content.Context;
import android.os.Environment;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.Bundle2;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Session;
import com.fennenex.lib.time.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class MonthMesswertHandler {
	private String fileName = null;
	/**
	 * Sorted RecordTable list: getCount holds the date key and getVersion the time, and a version
	 * of -1 marks the table applyChanges puts at the front of a day. After any load, index 0 and
	 * the last index hold the MIN_VALUE and MAX_VALUE markers.
	 */
	private Vector dayEntries = new Vector();
	/**
	 * Bundle2 entries for records deleted by applyChanges, each carrying the table's date key in
	 * getFlags and its limit in getSize; save writes them after the tables and replaceRange
	 * filters them by date.
	 */
	private Vector changes = new Vector();
	/**
	 * Half-open range [dayStartPosition, dayEndPosition) of dayEntries whose date key equals the
	 * current day; equal values mean the day has no entries.
	 */
	private int dayStartPosition;
	private int dayEndPosition;
	/**
	 * True when the first table of the day slice has version -1; getEntry and getDayCount then
	 * skip it and getCurrentEntry returns it.
	 */
	private boolean hasDayMarker = false;
	/**
	 * loadDay replaces this with a calendar at midnight of the requested key, while nextDay and
	 * previousDay shift it in place, so a Calendar obtained from getCurrentDate follows those
	 * shifts.
	 */
	private Calendar currentDate = Calendar.getInstance();
	/**
	 * Result of the load done by getInstance, returned by getLoadResult.
	 */
	private int loadResult;
	/**
	 * Set when loadMonth stopped because external storage was unmounted or its directory could not
	 * be created; save and applyChanges then reload the month before using the file.
	 */
	private boolean needsRetry;
	private static MonthMesswertHandler instance;

	private MonthMesswertHandler() {
		AppLogger.getInstance().logError("MonthMesswertHandler",
				"CurrentDate: " + TimeUtils.dateKey(this.currentDate));

		// Positions of -1 mean no month is loaded yet; getInstance loads right after construction,
		// newInstance does not.
		this.dayEndPosition = -1;
		this.dayStartPosition = -1;
		this.needsRetry = false;
	}

	// Normalizes an entered value of the given type before it is stored
	private static String convertValue(String value, int type, Context context) {
		// Types not listed are stored as entered; type 7 only has its newlines encoded, while 1, 3
		// and 9 go through conversions that take the context.
		if (type == 3) {
			value = FormatUtils.formatRange(value, context);
		} else if (type == 9) {
			value = FormatUtils.convertToStorageUnits(value, context);
		} else if (type == 1) {
			value = FormatUtils.convertIntegerUnits(value, context);
		} else if (type == 7) {
			value = FormatUtils.encodeNewlines(value);
		}

		return value;
	}

	/**
	 * Linear scan: the first loop stops at the first key not below date, which the MAX_VALUE end
	 * marker guarantees, and the second steps past keys equal to date. With keys lower, date,
	 * date, higher at indexes 1 to 4, start is 2 and end is 4. Both markers must be in place.
	 */
	private void updateDayRange(int date) {
		for (this.dayStartPosition = 0; ((RecordTable) this.dayEntries
				.elementAt(this.dayStartPosition)).getCount() < date; this.dayStartPosition++)
			;

		for (this.dayEndPosition = this.dayStartPosition; ((RecordTable) this.dayEntries
				.elementAt(this.dayEndPosition)).getCount() == date; this.dayEndPosition++)
			;

		// Only the slice's first table is checked, since applyChanges inserts the version -1 table
		// at dayStartPosition.
		if ((this.dayStartPosition != this.dayEndPosition)
				&& (((RecordTable) this.dayEntries
						.elementAt(this.dayStartPosition)).getVersion() == -1)) {
			this.hasDayMarker = true;
		} else {
			this.hasDayMarker = false;
		}
	}

	/**
	 * Splits the date key into value / 10000, (value % 10000) / 100 and value % 100. A difference
	 * in either of the first two parts means another month and calls loadMonth. A difference only
	 * in the last part just moves the day slice within the loaded data. With overwrite set, the
	 * month is reloaded even for the same key, which drops unsaved in-memory edits.
	 */
	private int loadDay(int newDate, boolean overwrite, Context context) {
		boolean needFullLoad = false;
		boolean needDayUpdateOnly = false;

		int currentDateRaw = TimeUtils.dateKey(this.currentDate);

		if ((currentDateRaw % 10000) / 100 != (newDate % 10000) / 100) {
			needFullLoad = true;
		} else if ((currentDateRaw / 10000) != (newDate / 10000)) {
			needFullLoad = true;
		} else if ((currentDateRaw % 10000) % 100 != (newDate % 10000) % 100) {
			needDayUpdateOnly = true;
		}

		int result;

		// Same month without overwrite reads no file; an identical key changes nothing and returns
		// OK.
		if (!needFullLoad && !overwrite) {
			if (needDayUpdateOnly) {
				this.currentDate = TimeUtils.toCalendar(newDate, 0, 0, 0);

				AppLogger.getInstance().logError("MonthMesswertHandler",
						"CurrentDate: " + TimeUtils.dateKey(this.currentDate));

				updateDayRange(newDate);
			}

			result = ResultCode.OK;
		} else {
			// The calendar is rebuilt from the key at 00:00, so loadMonth and its day-range search
			// both use the requested day.
			this.currentDate = TimeUtils.toCalendar(newDate, 0, 0, 0);

			AppLogger.getInstance().logError("MonthMesswertHandler",
					"CurrentDate: " + TimeUtils.dateKey(this.currentDate));

			result = loadMonth(this.currentDate, context);
		}

		return result;
	}

	/**
	 * Replaces all in-memory entries and changes with the month file's contents. On every path,
	 * including errors, storage failures and a missing file, the finally block appends the end
	 * marker and recomputes the day range. The lists therefore always keep both markers. The early
	 * storage returns set needsRetry, and any other load clears it, so save reloads first instead
	 * of writing over the file with an empty month.
	 */
	private int loadMonth(Calendar currentMonth, Context context) {
		int result = ResultCode.OK;
		this.needsRetry = false;

		InputStream inStream = null;

		// The name depends only on the month key, so all days of a month share one file, which
		// save rewrites whole.
		this.fileName = "FenneNexData_" + TimeUtils.monthKey(currentMonth)
				+ ".txt";

		// Cleared before any I/O, so a failed or missing file leaves a month holding only the two
		// markers.
		this.dayEntries.removeAllElements();
		this.changes.removeAllElements();

		RecordTable recordTable = new RecordTable();
		// A MIN_VALUE date and time sort before any real table, which lets previousDay walk
		// backward without an index check.
		recordTable.setCount(Integer.MIN_VALUE);
		recordTable.setVersion(Integer.MIN_VALUE);

		this.dayEntries.add(recordTable);

		try {
			// Provisional values; the finally block recomputes the range from the loaded data.
			this.dayStartPosition = (this.dayEndPosition = 0);
			if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
				String extState = Environment.getExternalStorageState();
				if (!extState.toLowerCase().equals(
						Environment.MEDIA_MOUNTED.toLowerCase())) {
					this.needsRetry = true;
					result = ResultCode.STORAGE_NOT_MOUNTED;

					return result;
				}

				File sdCard = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/com.fennenex.app/files");

				if (!sdCard.exists()) {
					boolean cardFound = sdCard.mkdirs();

					if (!cardFound) {
						this.needsRetry = true;
						result = ResultCode.DIRECTORY_NOT_CREATED;

						return result;
					}
				}

				inStream = new FileInputStream(new File(
						sdCard.getAbsolutePath(), this.fileName));
			} else {
				inStream = context.openFileInput(this.fileName);
			}

			// Reads the whole file into memory and doubles the buffer each time it fills. A
			// 150000-byte file first fills 102400 bytes, the buffer then grows to 204800, and the
			// rest follows until read returns -1.
			byte[] data = new byte[102400];

			int offset = 0;
			int length = 0;
			do {
				length = inStream.read(data, offset, data.length - offset);

				if (length < 0) {
					break;
				}

				offset += length;

				if (offset == data.length) {
					byte[] bytes = new byte[offset << 1];

					System.arraycopy(data, 0, bytes, 0, offset);

					data = bytes;
				}
			} while (true);


			// The stream spans the whole buffer including its unused zero bytes, so an empty file
			// yields a version of 0 below.
			ByteArrayInputStream eninStream = new ByteArrayInputStream(data);

			// little-endian header: format version, then entry count and entries, then change count and changes
			int timeVersion = eninStream.read() & 0xFF | (eninStream.read() & 0xFF) << 8
					| (eninStream.read() & 0xFF) << 16 | (eninStream.read() & 0xFF) << 24;

			// Tables and changes are read only for a positive version, which is handed on to the
			// per-record readers.
			if (timeVersion > 0) {
				int count = eninStream.read() & 0xFF | (eninStream.read() & 0xFF) << 8
						| (eninStream.read() & 0xFF) << 16 | (eninStream.read() & 0xFF) << 24;

				for (int c = 0; c < count; c++) {
					this.dayEntries.add(RecordTable.read(eninStream,timeVersion));
				}

				count = eninStream.read() & 0xFF | (eninStream.read() & 0xFF) << 8
						| (eninStream.read() & 0xFF) << 16 | (eninStream.read() & 0xFF) << 24;

				for (int n = 0; n < count; n++) {
					this.changes.add(Bundle2.read(eninStream,timeVersion));
				}
			}

			// Only versions 1 and 2 count as success: a higher version is still parsed above but
			// reported as READ_ERROR, as is 0 or less.
			if(timeVersion > 2 || timeVersion <= 0) {
				result = ResultCode.READ_ERROR;
			}

		} catch (FileNotFoundException e) {
			result = ResultCode.FILE_NOT_FOUND;
		} catch (IOException ioe) {
			result = ResultCode.READ_ERROR;
			AppLogger.getInstance().logStackTrace("MonthMesswertHandler");
		} catch (Throwable t) {
			result = ResultCode.READ_ERROR;
			AppLogger.getInstance().logStackTrace("MonthMesswertHandler");
		} finally {
			try {
				// inStream is still null after the early storage returns; the exception close then
				// raises is swallowed here.
				inStream.close();
			} catch (Exception localException5) {
			}

			recordTable = new RecordTable();
			recordTable.setCount(Integer.MAX_VALUE);
			recordTable.setVersion(Integer.MAX_VALUE);

			this.dayEntries.add(recordTable);

			updateDayRange(TimeUtils.dateKey(currentMonth));
		}

		return result;
	}

	/**
	 * Returns a separate handler with no month loaded: its lists are empty and its positions -1
	 * until selectDay or reloadToday loads one.
	 */
	public static MonthMesswertHandler newInstance() {
		return new MonthMesswertHandler();
	}

	/**
	 * Creates and loads the shared handler on the first call only; later calls ignore context and
	 * return it without reloading.
	 */
	public static MonthMesswertHandler getInstance(Context context) {
		if (instance == null) {
			MonthMesswertHandler handler = new MonthMesswertHandler();
			instance = handler;
			handler.loadResult = handler.loadMonth(handler.currentDate, context);
		}

		return instance;
	}

	/**
	 * position counts from the start of the current day and skips the version -1 table: with
	 * dayStartPosition 5 and a marker, getEntry(0) returns index 6. Valid positions run from 0 to
	 * getDayCount() - 1.
	 */
	public final RecordTable getEntry(int position) {
		if (this.hasDayMarker) {
			position++;
		}

		return (RecordTable) this.dayEntries.elementAt(this.dayStartPosition
				+ position);
	}

	/**
	 * Tells whether a table dated searchDate already holds a record matching value, by
	 * value.getNumber(). Type 1 compares numbers within 5 in tables timed within five minutes,
	 * types 7 and 9 check every table of the day by substring and by case-insensitive equality,
	 * and other types need case-insensitive equality within the time window. The scans stop early
	 * using the date-then-time order.
	 */
	public final boolean hasMatchingValue(Item value, int searchDate,
			int searchTime) {
		boolean result = false;

		if (value.getNumber() == 1) {
			// search window of five minutes around searchTime, clipped at midnight
			int minSearchTime = TimeUtils.addMinutes(searchTime, -5);
			int maxSearchTime = TimeUtils.addMinutes(searchTime, 5);

			// A window that wrapped past midnight comes back with min above max, and the wrapped
			// side is clipped. For searchTime 2358 with max returned as 3, min 2353 shares hour
			// 23, so max becomes 2359; for searchTime 2 with min 2357 the hours differ, so min
			// becomes 0.
			if (minSearchTime > maxSearchTime) {
				if (searchTime / 100 == minSearchTime / 100) {
					maxSearchTime = 2359;
				} else {
					minSearchTime = 0;
				}
			}

			// parseInt throws NumberFormatException on non-numeric text, here and for the stored
			// type-1 value.
			Integer number = Integer.parseInt(value.getText());

			for (int index = 0; index < this.dayEntries.size(); index++) {
				RecordTable date = (RecordTable) this.dayEntries
						.elementAt(index);

				if (date.getCount() == searchDate) {
					if ((date.getVersion() >= minSearchTime)
							&& (date.getVersion() <= maxSearchTime)) {
						Record recordType = RecordTable.getRecordType1(date);

						if (recordType != null) {
							Integer searchPressure = Integer.parseInt(recordType
									.getValue());

							// Tolerance of 5 either way: a stored 120 matches searched values 115
							// through 125.
							int minimum = searchPressure.intValue() - 5;
							int maximum = searchPressure.intValue() + 5;

							if ((number.intValue() >= minimum)
									&& (number.intValue() <= maximum)) {
								result = true;
								break;
							}
						}
					}

					// Tables of a day are ordered by time, so once one lies past the window, no
					// later one can match.
					if (date.getVersion() > maxSearchTime) {
						break;
					}
				} else {
					// Keys are ascending, so passing searchDate ends the search; the MAX_VALUE end
					// marker also ends it here.
					if (date.getCount() > searchDate) {
						break;
					}
				}
			}
		} else if (value.getNumber() == 7) {
			// Time plays no part for type 7: any table of the day whose type-7 record contains the
			// searched text, ignoring case, matches.
			for (int index = 0; index < this.dayEntries.size(); index++) {
				RecordTable columns = (RecordTable) this.dayEntries
						.elementAt(index);

				if (columns.getCount() == searchDate) {
					Record record = RecordTable.getRecordType7(columns);

					if (record != null) {
						String text = record.getValue();

						if (text.toLowerCase().contains(
								value.getText().toLowerCase())) {
							result = true;
							break;
						}
					}
				} else {
					if (columns.getCount() > searchDate) {
						break;
					}
				}
			}
		} else if (value.getNumber() == 9) {
			// Type 9 also ignores time but needs the whole value equal, ignoring case.
			for (int index = 0; index < this.dayEntries.size(); index++) {
				RecordTable columns = (RecordTable) this.dayEntries
						.elementAt(index);

				if (columns.getCount() == searchDate) {
					Record record = RecordTable.getRecordType9(columns);

					if ((record != null)
							&& (record.getValue().equalsIgnoreCase(value
									.getText()))) {
						result = true;
						break;
					}
				} else {
					if (columns.getCount() > searchDate) {
						break;
					}
				}
			}
		} else {
			// Same window and clipping as type 1, but the record of the item's own type must equal
			// the text, ignoring case.
			int minSearchTime = TimeUtils.addMinutes(searchTime, -5);
			int maxSearchTime = TimeUtils.addMinutes(searchTime, 5);

			if (minSearchTime > maxSearchTime) {
				if (searchTime / 100 == minSearchTime / 100) {
					maxSearchTime = 2359;
				} else {
					minSearchTime = 0;
				}
			}

			for (int index = 0; index < this.dayEntries.size(); index++) {
				RecordTable columns = (RecordTable) this.dayEntries
						.elementAt(index);

				if (columns.getCount() == searchDate) {
					if ((columns.getVersion() >= minSearchTime)
							&& (columns.getVersion() <= maxSearchTime)) {
						Record record = RecordTable.getRecord(columns,
								value.getNumber());

						if ((record != null)
								&& (value.getText().equalsIgnoreCase(record
										.getValue()))) {
							result = true;
							break;
						}
					}

					if (columns.getVersion() > maxSearchTime) {
						break;
					}
				} else {
					if (columns.getCount() > searchDate) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The version -1 table is left out so the count lines up with getEntry positions.
	 */
	public final int getDayCount() {
		int dayCount;
		if(this.hasDayMarker) {
			dayCount = this.dayEndPosition - this.dayStartPosition - 1;
		} else {
			dayCount = this.dayEndPosition - this.dayStartPosition;
		}
		return dayCount;
	}

	/**
	 * Moves within the loaded month without rereading the file, so unsaved edits survive; another
	 * month still reloads.
	 */
	public final int loadDayQuiet(int newDate, Context context) {
		return loadDay(newDate, false, context);
	}

	/**
	 * Rewrites the whole month file from memory. After a failed storage load, the month is
	 * reloaded first, which replaces the in-memory lists with the file's contents; storage errors
	 * then abort the save.
	 */
	public final int save(Context context) {
		OutputStream dataOutStream = null;

		int result = ResultCode.OK;

		if (this.needsRetry) {
			result = loadMonth(this.currentDate, context);

			// A missing file leaves nothing to lose, so saving goes on as for OK.
			if ((result == ResultCode.OK) || (result == ResultCode.FILE_NOT_FOUND)) {
				this.needsRetry = false;
				result = ResultCode.OK;
			} else if ((result == ResultCode.DIRECTORY_NOT_CREATED) || (result == ResultCode.STORAGE_NOT_MOUNTED)) {
				return result;
			} else if (result == ResultCode.READ_ERROR) {
				this.needsRetry = false;
				result = ResultCode.OK;
			}
		}

		try {
			String monthFileName = "FenneNexData_"
					+ TimeUtils.monthKey(this.currentDate) + ".txt";

			if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
				String extState = Environment.getExternalStorageState();
				if (!extState.toLowerCase().equals(
						Environment.MEDIA_MOUNTED.toLowerCase())) {

					result = ResultCode.STORAGE_NOT_MOUNTED;

					return result;
				}

				File sdCard = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/com.fennenex.app/files");

				if (!sdCard.exists()) {
					boolean cardFound = sdCard.mkdirs();

					if (!cardFound) {
						result = ResultCode.DIRECTORY_NOT_CREATED;

						return result;
					}
				}
				dataOutStream = new FileOutputStream(new File(
						sdCard.getAbsolutePath(), monthFileName));
			} else {
				dataOutStream = context.openFileOutput(monthFileName, Context.MODE_PRIVATE);
			}

			// Everything is serialized in memory first and copied to the file by one writeTo call.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            // format version 2, little-endian
            outStream.write(2);
            outStream.write(0);
            outStream.write(0);
            outStream.write(0);

            // the boundary markers at both ends are not written
            int count = this.dayEntries.size();

            count -= 2;

            // write(int) keeps only the low 8 bits, so these four calls emit count little-endian:
            // 300 gives 44, 1, 0, 0.
            outStream.write(count);
            outStream.write(count >> 8);
            outStream.write(count >> 16);
            outStream.write(count >> 24);

            // n + 1 skips the start marker, and the end marker at size - 1 lies past the count.
            for (int n = 0; n < count; n++) {
                RecordTable.write(outStream, (RecordTable) this.dayEntries.elementAt(n + 1));
            }

            count = this.changes.size();

            outStream.write(count);
            outStream.write(count >> 8);
            outStream.write(count >> 16);
            outStream.write(count >> 24);

            for (int n = 0; n < count; n++) {
                Bundle2.write(outStream, (Bundle2) this.changes.elementAt(n));
            }

			outStream.writeTo(dataOutStream);


		} catch (FileNotFoundException e) {
			// Failure codes are OR-ed into result rather than assigned.
			result |= ResultCode.FILE_NOT_FOUND;
			AppLogger.getInstance().logStackTrace("MonthMesswertHandler");
		} catch (Exception e) {
			result |= ResultCode.WRITE_ERROR;
			AppLogger.getInstance().logStackTrace("MonthMesswertHandler");
		} finally {
			try {
				// dataOutStream is null after the early storage returns; those exceptions are
				// caught and printed.
				dataOutStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				dataOutStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Rereads the current month from its file, dropping unsaved edits, and recomputes the slice
	 * for the current date.
	 */
	public final int reloadToday(Context context) {
		return loadDay(TimeUtils.dateKey(this.currentDate), true, context);
	}

	/**
	 * Null when the current day has no version -1 table.
	 */
	public final RecordTable getCurrentEntry() {
		return this.hasDayMarker ? (RecordTable) this.dayEntries
				.elementAt(this.dayStartPosition) : null;
	}

	/**
	 * Calendar arithmetic handles month and year rollover; only a month change rereads the file.
	 */
	public final int nextDay(Context context) {
		int oldMonth = this.currentDate.get(Calendar.MONTH);

		this.currentDate.add(Calendar.DATE, 1);

		AppLogger.getInstance().logError("MonthMesswertHandler",
				"CurrentDate: " + TimeUtils.dateKey(this.currentDate));

		int result;

		int newMonth = this.currentDate.get(Calendar.MONTH);

		if (oldMonth != newMonth) {
			result = loadMonth(this.currentDate, context);
		} else {
			int newDate = TimeUtils.dateKey(this.currentDate);

			// Keys are sorted, so the new day's tables follow the old slice directly; the scan
			// starts at the old end and stops at a later key or the end marker.
			this.dayStartPosition = this.dayEndPosition;

			while (((RecordTable) this.dayEntries.elementAt(this.dayEndPosition))
					.getCount() == newDate) {
				this.dayEndPosition++;
			}
			if ((this.dayEndPosition != this.dayStartPosition)
					&& (((RecordTable) this.dayEntries
							.elementAt(this.dayStartPosition)).getVersion() == -1)) {
				this.hasDayMarker = true;
			} else {
				this.hasDayMarker = false;
			}

			result = ResultCode.OK;
		}

		return result;
	}

	public final Calendar getCurrentDate() {
		return this.currentDate;
	}

	public final int getLoadResult() {
		return this.loadResult;
	}

	public final int selectDay(int date, Context context) {
		return loadDay(date, true, context);
	}

	public final int previousDay(Context context) {
		int oldMonth = this.currentDate.get(Calendar.MONTH);

		this.currentDate.add(Calendar.DATE, -1);

		AppLogger.getInstance().logError("MonthMesswertHandler",
				"CurrentDate: " + TimeUtils.dateKey(this.currentDate));

		int result;

		int newMonth = this.currentDate.get(Calendar.MONTH);

		if (oldMonth != newMonth) {
			result = loadMonth(this.currentDate, context);
		} else {
			int newDate = TimeUtils.dateKey(this.currentDate);

			this.dayEndPosition = this.dayStartPosition;

			// Pre-decrement walks back over the new day's tables, and the MIN_VALUE marker at
			// index 0 always stops it; the += 1 below steps onto the first match. With the old
			// start at 4 and indexes 2 and 3 on the new day, the walk stops at 1 and the slice
			// becomes [2, 4).
			while (((RecordTable) this.dayEntries.elementAt(--this.dayStartPosition))
					.getCount() == newDate)
				;
			this.dayStartPosition += 1;

			if ((this.dayEndPosition != this.dayStartPosition)
					&& (((RecordTable) this.dayEntries
							.elementAt(this.dayStartPosition)).getVersion() == -1)) {
				this.hasDayMarker = true;
			} else {
				this.hasDayMarker = false;
			}

			result = ResultCode.OK;
		}
		return result;
	}

	/**
	 * Name of the file last loaded, or null before any load.
	 */
	public final String getFileName() {
		return this.fileName;
	}

	/**
	 * Adds the event's item as a new record to an existing table with exactly the event's date and
	 * time, then saves and returns save's result. Returns -1 without change when the item flag is
	 * 0, no such table exists, or the table already holds that item number. The scan stops once it
	 * passes the date, or on that date the time.
	 */
	public final int addEntry(Context context, EventItem value) {
		Record record = null;
		RecordTable defaultTable = null;
		if (value.getItem().getFlag() != 0) {
			Iterator it = dayEntries.iterator();
			boolean find = false;
			while (it.hasNext() && !find) {
				defaultTable = (RecordTable) it.next();
				if (defaultTable.getCount() == value.getDate()) {

					if (defaultTable.getVersion() == value.getTime()) {

						record = RecordTable.getRecord(defaultTable, Integer.valueOf(value.getItem().getNumber()));

						if (record == null) {
							AppLogger
									.getInstance()
									.logError(
											this.getClass().getSimpleName(),
											"addMesswert: Ein solcher Messwert ist in dieser Spalte noch nicht drin");


							// The record gets the current time as change stamp and the event's
							// record id as tag.
							record = Record.createWithNewKey();

							String timestamp = TimeUtils.toTimestampString(Calendar.getInstance());

							record.setCode(timestamp);
							record.setType(value.getItem().getFlag());
							record.setType(value.getItem().getNumber());
							record.setTag(value.getRecordId());
							record.setValue(value.getItem().getText());

							RecordTable.putRecord(defaultTable, record);
							int saveResult = save(context);

							return saveResult;
						}
					}

					if (defaultTable.getVersion() > value.getTime()) {
						find = true;
					}
				} else if (defaultTable.getCount() > value.getDate()) {
					find = true;
				}
			}
		}
		return -1;
	}

	/**
	 * Applies two sessions to the loaded month: eintrag edits the day's version -1 table and
	 * messwert a timed table. Each table is created when its session has none and removed again if
	 * it ends up empty. Both share one change stamp. The month is saved only when updateSyncTime
	 * is set and a session was modified; otherwise edits stay in memory and OK is returned.
	 */
	public final int applyChanges(Session messwert, Session eintrag,
								  Context context, boolean updateSyncTime) {
		int saveResult = ResultCode.OK;

		// On external storage these checks run before any edit, so a storage error returns with
		// memory unchanged; a pending retry reloads the month first.
		if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
			String extState = Environment.getExternalStorageState();
			if (!extState.toLowerCase().equals(
					Environment.MEDIA_MOUNTED.toLowerCase())) {
				return ResultCode.STORAGE_NOT_MOUNTED;
			}

			File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/com.fennenex.app/files");

			if (!sdCard.exists()) {
				boolean cardFound = sdCard.mkdirs();

				if (!cardFound) {
					return ResultCode.DIRECTORY_NOT_CREATED;
				}
			}

			if (this.needsRetry) {
				int loadResult = loadMonth(this.currentDate, context);

				if ((loadResult == ResultCode.OK) || (loadResult == ResultCode.FILE_NOT_FOUND)) {
					this.needsRetry = false;
				}
			}
		}

		Enumeration aRecord;

		int lastStartDate = -1;
		String lastChange = null;
		if ((eintrag != null) && (eintrag.isModified())) {
			RecordTable oldTable = eintrag.getTable();
			lastChange = TimeUtils.toTimestampString(Calendar.getInstance());
			if (oldTable == null) {
				// Version and limit -1 mark this as the day table, inserted at dayStartPosition so
				// it leads the slice.
				oldTable = new RecordTable();

				oldTable.setVersion(-1);
				oldTable.setLimit(-1);

				// Takes the slice's first key if the day has tables, else currentDate;
				// lastStartDate hands it to a new messwert table.
				int newDate = TimeUtils.dateKey(this.currentDate);

				if (this.dayStartPosition != this.dayEndPosition) {
					RecordTable startDate = (RecordTable) this.dayEntries.elementAt(this.dayStartPosition);

					newDate = startDate.getCount();
				}

				lastStartDate = newDate;

				oldTable.setCount(newDate);

				this.dayEntries.insertElementAt(oldTable, this.dayStartPosition);

				this.dayEndPosition += 1;

				this.hasDayMarker = true;
			}

			Enumeration values = eintrag.getItems().elements();
			while (values.hasMoreElements()) {
				Item newItem = (Item) values.nextElement();

				Record oldRecord = RecordTable.getRecord(oldTable, Integer.valueOf(newItem.getNumber()));
				if (oldRecord == null) {
					// Blank or whitespace-only text creates nothing, but for an existing record
					// only an empty string deletes it; spaces are converted and stored.
					if (newItem.getText().trim().length() != 0) {
						Record record = Record.createWithNewKey();

						record.setCode(lastChange);
						record.setType(newItem.getFlag());
						record.setType(newItem.getNumber());
						record.setTag(eintrag.getVersion());
						record.setValue(convertValue(newItem.getText(),
								newItem.getNumber(), context));

						RecordTable.putRecord(oldTable, record);
					}
				} else {
					oldRecord.setCode(lastChange);

					if (newItem.getText().length() == 0) {
						// Deleted records go into changes with the table's date key and limit, so
						// save writes the deletion too.
						RecordTable.removeRecord(oldTable, oldRecord);

						Bundle2 change = new Bundle2();
						change.setRecord(oldRecord);
						change.setFlags(oldTable.getCount());
						change.setSize(oldTable.getLimit());

						this.changes.add(change);
					} else {
						oldRecord.setValue(convertValue(newItem.getText(),
								newItem.getNumber(), context));
					}
				}
			}

			if (RecordTable.isEmpty(oldTable)) {
				this.dayEntries.remove(oldTable);
				this.dayEndPosition--;
				this.hasDayMarker = false;
			}
		}

		if ((messwert != null) && (messwert.isModified())) {
			// Reuses the eintrag stamp so both tables edited in one call share the same change
			// time.
			if (lastChange == null) {
				lastChange = TimeUtils.toTimestampString(Calendar.getInstance());
			}

			RecordTable oldTable = messwert.getTable();
			if (oldTable == null) {
				oldTable = new RecordTable();

				AppLogger.getInstance().logError(this.getClass().getSimpleName(),
						"addMesswert: Es werden Daten in eine Leere Spalte hinzugef\u00fcgt");


				// Prefers the date just used for a new day table, then the slice's first key, then
				// currentDate.
				int newDate = lastStartDate;

				if (newDate == -1) {
					newDate = TimeUtils.dateKey(this.currentDate);
					if (this.dayStartPosition != this.dayEndPosition) {
						RecordTable startDate = (RecordTable) this.dayEntries
								.elementAt(this.dayStartPosition);

						newDate = startDate.getCount();

						AppLogger
								.getInstance()
								.logError(
										this.getClass().getSimpleName(),
										"addMesswert: An diesem Tag wurden bereits Werte abgespeichert");
					}
				}

				oldTable.setCount(newDate);
				oldTable.setVersion(messwert.getRevision());
				oldTable.setLimit(messwert.getRevision());
				int newPos;
				// Inserts before the first table with a later version, so the new table follows
				// others with the same time, or lands at dayEndPosition if none is later.
				for (newPos = this.dayStartPosition; newPos < this.dayEndPosition; newPos++) {
					RecordTable afterTimeTable = (RecordTable) this.dayEntries
							.elementAt(newPos);

					if (oldTable.getVersion() < afterTimeTable.getVersion()) {
						break;
					}
				}

				this.dayEntries.insertElementAt(oldTable, newPos);

				this.dayEndPosition += 1;
			}

			AppLogger.getInstance().logError(
					this.getClass().getSimpleName(),
					"addMesswert: dayStartPosition: "
							+ this.dayStartPosition + ", dayEndPosition: "
							+ this.dayEndPosition);

			Enumeration values = messwert.getItems().elements();

			while (values.hasMoreElements()) {
				Item newItem = (Item) values.nextElement();

				Record oldRecord = RecordTable.getRecord(oldTable, Integer.valueOf(newItem.getNumber()));

				AppLogger
						.getInstance()
						.logError(
								this.getClass().getSimpleName(),
								"addMesswert: Type: "
										+ newItem.getNumber()
										+ ", Value: " + newItem.getText());

				if (oldRecord == null) {
					AppLogger
							.getInstance()
							.logError(
									this.getClass().getSimpleName(),
									"addMesswert: Ein solcher Messwert ist in dieser Spalte noch nicht drin");

					if (newItem.getText().trim().length() != 0) {
						Record record = Record.createWithNewKey();

						record.setCode(lastChange);
						record.setType(newItem.getFlag());
						record.setType(newItem.getNumber());
						record.setTag(messwert.getVersion());

						String text = newItem.getText();

						// A new value is converted only when messwert.isEnabled(), while an
						// updated value below is always converted.
						if (messwert.isEnabled()) {
							text = convertValue(text, newItem.getNumber(),
									context);
						}

						record.setValue(text);

						RecordTable.putRecord(oldTable, record);
					}
				} else {
					oldRecord.setCode(lastChange);

					AppLogger
							.getInstance()
							.logError(
									this.getClass().getSimpleName(),
									"addMesswert: lastChange: "
											+ lastChange);

					if (newItem.getText().length() == 0) {
						RecordTable.removeRecord(oldTable, oldRecord);

						Bundle2 change = new Bundle2();
						change.setRecord(oldRecord);
						change.setFlags(oldTable.getCount());
						change.setSize(oldTable.getLimit());

						this.changes.add(change);
					} else {
						oldRecord.setValue(convertValue(newItem.getText(),newItem.getNumber(), context));
					}
				}
			}

			if (RecordTable.isEmpty(oldTable)) {
				this.dayEntries.remove(oldTable);

				this.dayEndPosition -= 1;
			} else {
				// A changed revision means the table's time changed: its records all get the new
				// stamp, and the table is taken out and reinserted so the slice stays sorted by
				// time.
				if (oldTable.getVersion() != messwert.getRevision()) {
					oldTable.setVersion(messwert.getRevision());
					oldTable.setLimit(messwert.getRevision());

					AppLogger
							.getInstance()
							.logError(
									this.getClass().getSimpleName(),
									"addMesswert: Die Uhrzeit wurde ge\u00e4ndert");

					aRecord = RecordTable.elements(oldTable);

					while (aRecord.hasMoreElements()) {
						Record record = (Record) aRecord.nextElement();
						record.setCode(lastChange);
					}

					boolean found = this.dayEntries.remove(oldTable);

					if (found) {
						this.dayEndPosition -= 1;
					}

					AppLogger.getInstance().logError(this.getClass().getSimpleName(),
							"addMesswert: found: " + found);

					int newPos;
					// The element at newPos is read before the bound is tested; at dayEndPosition
					// that is the next day's first table or the end marker, so the index is still
					// valid.
					for (newPos = this.dayStartPosition; (oldTable.getVersion() >= ((RecordTable) this.dayEntries
							.get(newPos)).getVersion())
							&& (newPos < this.dayEndPosition); newPos++)
						;

					this.dayEntries.insertElementAt(oldTable, newPos);

					this.dayEndPosition += 1;

					AppLogger
							.getInstance()
							.logError(
									this.getClass().getSimpleName(),
									"addMesswert: dayStartPosition: "
											+ this.dayStartPosition
											+ ", dayEndPosition: "
											+ this.dayEndPosition);
				}

			}

		}

		// On a successful save, lastEmailSync is lowered to the current date key when that key is
		// smaller; it is never raised here.
		if ((updateSyncTime)
				&& (((eintrag != null) && (eintrag.isModified())) || ((messwert != null) && (messwert
				.isModified())))) {
			saveResult = save(context);

			if (saveResult == ResultCode.OK) {
				int dateTime = TimeUtils.dateKey(this.currentDate);

				if (dateTime < SettingsStore.getInstance(context).getLastEmailSync()) {
					SettingsStore.getInstance(context).setLastEmailSync(dateTime);
				}

			}
		}
		return saveResult;
	}

	/**
	 * Swaps all tables dated defaultDay through lastDay for replacementDayEntries, inserted in
	 * their given order where the first removed one stood, so the replacements must be sorted and
	 * within that range to keep the list ordered. Changes for the range are swapped only when
	 * replacementChanges is non-empty; otherwise the old ones stay.
	 */
	public final void replaceRange(int defaultDay, int lastDay,
			Vector replacementDayEntries, Vector replacementChanges) {
		for (this.dayStartPosition = 0; ((RecordTable) this.dayEntries
				.elementAt(this.dayStartPosition)).getCount() < defaultDay; this.dayStartPosition += 1)
			;

		// The MAX_VALUE end marker stops the removal.
		while (((RecordTable) this.dayEntries.elementAt(this.dayStartPosition))
				.getCount() <= lastDay) {
			this.dayEntries.removeElementAt(this.dayStartPosition);
		}
		for (int n = 0; n < replacementDayEntries.size(); n++) {
			this.dayEntries.insertElementAt(replacementDayEntries.elementAt(n),
					this.dayStartPosition + n);
		}

		// Needed because the removals and insertions shift the stored positions.
		updateDayRange(TimeUtils.dateKey(this.currentDate));

		if (replacementChanges.size() > 0) {
			int n = 0;

			// keep only the changes outside the replaced range
			while (n < this.changes.size()) {
				// Changes are compared by getFlags against the replaced day range.
				if ((((Bundle2) this.changes.elementAt(n)).getFlags() < defaultDay)
						|| (((Bundle2) this.changes.elementAt(n)).getFlags() > lastDay)) {
					n++;
				} else {
					this.changes.removeElementAt(n);
				}
			}

			for (n = 0; n < replacementChanges.size(); n++)
				this.changes.add(replacementChanges.elementAt(n));
		}
	}

}
