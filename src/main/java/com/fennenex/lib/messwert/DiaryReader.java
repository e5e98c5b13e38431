/*
 * Loads diary records for a span of months from one binary file per month, kept in internal app
 * storage or, depending on a setting, in the app's folder on external storage, and then walks them
 * day by day. openWithReminders (or open) must run first: it reads each month through loadMonth
 * into one list framed by two marker records, trims the list to the requested day keys and version
 * window, and sets up the day cursor. After that, nextDay moves a window [position, endIndex) over
 * the records of each following day, which remaining and getEntry read, and resetDay rewinds to
 * the start. Reminders are gathered into a second list only on request. A month that fails to load
 * is reported through the return code and getErrorMessage, except storage-not-ready errors, which
 * propagate.
 */
package com.fennenex.lib.messwert;

import android.content.Context;
import android.os.Environment;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.exceptions.SdCardException;
import com.fennenex.lib.model.Bundle2;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.time.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

public final class DiaryReader {
    /**
     * File name of the last month whose load failed; a new open does not clear it, so it can still
     * hold a name from an earlier call.
     */
    private String errorMessage;
    /**
     * position and endIndex bound the current day's records as the half-open window [position,
     * endIndex) in entries; both are 1 right after open, which gives an empty window until nextDay
     * runs.
     */
    private int endIndex;
    private int position;
    /**
     * Read buffer shared by every loadMonth call; it starts at 102400 bytes, doubles whenever a
     * file fills it, and keeps its grown size for later months.
     */
    private byte[] buffer = new byte[102400];
    /**
     * Day the cursor is on; null means there is nothing to walk, so nextDay returns false and
     * resetDay does nothing.
     */
    private Calendar cursorDate = null;
    /**
     * Day key (year*10000 + month*100 + day) of the day before the first day to walk, used by
     * resetDay; rangeEnd is the last key nextDay may reach.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    /**
     * RecordTable list in the order read from the files, with a marker record at each end once
     * open has run.
     */
    private Vector entries = null;
    /**
     * Replaced only when reminders are requested; an open without reminders leaves the previous
     * list, or null before any such call.
     */
    private Vector reminders = null;

    /**
     * One file per month, e.g. FenneNexData_ plus the formatted year and month.
     */
    private static String buildFileName(int year, int month) {
        // Called with the zero-based month counter that openWithReminders steps through.
        return "FenneNexData_" + TimeUtils.formatMonthKey(year, month) + ".txt";
    }

    /**
     * Appends one month's records to entries and, if includeReminders, its reminders to reminders,
     * so both lists must already exist. A missing file adds nothing and raises nothing, unmounted
     * external storage or a folder that cannot be created raises SdCardException, and other read
     * failures or an unsupported version raise IOException.
     */
    private void loadMonth(int year, int month, boolean includeReminders, Context context) throws SdCardException, IOException {
        int bytesRead;
        String fileName = buildFileName(year, month);
        InputStream inputStream = null;
        try {
            try {
                if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
                    if (!Environment.getExternalStorageState().toLowerCase().equals(
                            Environment.MEDIA_MOUNTED.toLowerCase())) {
                        throw new SdCardException("SD-Card not ready!");
                    }
                    File dir = new File(
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new SdCardException("SD-Card permission denied!");
                    }
                    inputStream = new FileInputStream(new File(dir.getAbsolutePath(), fileName));
                } else {
                    inputStream = context.openFileInput(fileName);
                }
                int offset = 0;
                do {
                    // read may return fewer bytes than asked, so offset accumulates them until end
                    // of stream returns a negative count.
                    bytesRead = inputStream.read(buffer, offset, buffer.length - offset);
                    if (bytesRead < 0) {
                        break;
                    }
                    offset += bytesRead;
                    // A full buffer is doubled and the bytes so far copied over, e.g. 102400
                    // becomes 204800, so the next read has room.
                    if (offset == buffer.length) {
                        byte[] newBuffer = new byte[offset << 1];
                        System.arraycopy(buffer, 0, newBuffer, 0, offset);
                        buffer = newBuffer;
                    }
                } while (true);
                // The stream spans the whole buffer, not only the offset bytes just read; the
                // counts in the header decide how much is parsed.
                ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                // integers are stored little-endian
                int version = (byteStream.read() & 0xFF)
                        | ((byteStream.read() & 0xFF) << 8)
                        | ((byteStream.read() & 0xFF) << 16)
                        | ((byteStream.read() & 0xFF) << 24);
                // Each int is four bytes, lowest first, so bytes 2, 0, 0, 0 read as version 2;
                // only a positive version is followed by the entry count and entries.
                if (version > 0) {
                    int entryCount = (byteStream.read() & 0xFF)
                            | ((byteStream.read() & 0xFF) << 8)
                            | ((byteStream.read() & 0xFF) << 16)
                            | ((byteStream.read() & 0xFF) << 24);
                    // RecordTable.read receives the file version so it can parse that version's
                    // layout.
                    for (int i = 0; i < entryCount; i++) {
                        entries.add(RecordTable.read(byteStream, version));
                    }
                    // Reminder count and reminders follow the entries and are parsed only on
                    // request; otherwise they stay unread.
                    if (includeReminders) {
                        int reminderCount = (byteStream.read() & 0xFF)
                                | ((byteStream.read() & 0xFF) << 8)
                                | ((byteStream.read() & 0xFF) << 16)
                                | ((byteStream.read() & 0xFF) << 24);
                        for (int i = 0; i < reminderCount; i++) {
                            reminders.add(Bundle2.read(byteStream, version));
                        }
                    }
                }
                // Only versions 1 and 2 pass; any other becomes an IOException, which
                // openWithReminders turns into ResultCode.ERROR.
                if (version > 2 || version <= 0) {
                    throw new IOException();
                }
            } catch (FileNotFoundException fnf) {
                // A month without a file is not an error: the exception is swallowed and the month
                // adds no records.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (IOException ioe) {
                // Logged and rethrown so openWithReminders can mark the result as failed.
                ioe.printStackTrace();
                throw ioe;
            }
        } finally {
            // Closes whichever stream was opened, whatever the outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored2) {
                }
            }
        }
    }

    /**
     * Scans the file names in the configured storage; yields -1 in every output when no diary file
     * exists.
     */
    private static void findMonthRange(int[] earliestYear, int[] earliestMonth,
                                       int[] latestYear, int[] latestMonth, Context context) {
        // Months compare as year*100 + month, e.g. 2024-03 gives 202403, so the int extremes are
        // replaced by the first prefixed file; results come back through the one-element arrays.
        int earliest = Integer.MAX_VALUE;
        int latest = Integer.MIN_VALUE;
        earliestYear[0] = -1;
        earliestMonth[0] = -1;
        latestYear[0] = -1;
        latestMonth[0] = -1;
        String[] files;
        if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
            files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.fennenex.app/files").list();
            // list() returns null when the folder cannot be read, which is handled as having no
            // files.
            if (files == null) {
                files = new String[0];
            }
        } else {
            files = context.fileList();
        }
        String prefix = "FenneNexData_";
        for (int i = 0; i < files.length; i++) {
            if (files[i].startsWith(prefix)) {
                // Takes the seven characters after the prefix, shaped like 0000-00: the year from
                // the first four and the month from index 5; a name too short or not numeric there
                // makes substring or parseInt throw.
                String ymd = files[i].substring(prefix.length(), prefix.length() + "0000-00".length());
                int y = Integer.parseInt(ymd.substring(0, 4));
                int m = Integer.parseInt(ymd.substring(5));
                int ym = y * 100 + m;
                if (ym > latest) {
                    latest = ym;
                    latestYear[0] = y;
                    latestMonth[0] = m;
                }
                if (ym < earliest) {
                    earliest = ym;
                    earliestYear[0] = y;
                    earliestMonth[0] = m;
                }
            }
        }
    }

    /**
     * Count of records in the current day's window; 0 for a day without records.
     */
    public final int remaining() {
        return endIndex - position;
    }

    /**
     * Same as openWithReminders without loading reminders; the SdCardException it declares reaches
     * callers through rethrow.
     */
    public final int open(Calendar start, Calendar end, int category, int subCategory, Context context) throws SdCardException {
        return openWithReminders(start, end, category, subCategory, false, context);
    }

    /**
     * Loads and filters records for the days from rangeStart2 to rangeEnd2, or for every stored
     * month when rangeStart2 is null (rangeEnd2 must be non-null otherwise), and readies the day
     * cursor. With category >= 0, records are also filtered by version. readableOnly additionally
     * loads the reminders whose getFlags lies within the key range. Returns ResultCode.SUCCESS, or
     * ResultCode.ERROR if any month failed, with that file in getErrorMessage.
     */
    public final int openWithReminders(Calendar rangeStart2, Calendar rangeEnd2, int category,
                                       int subCategory, boolean readableOnly, Context context) {
        int hasMonth;
        int totalMonths;
        int monthYear;
        int monthMonth;
        int startKey = 0;
        int endKey = 0;
        Bundle2 bundle;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.entries = new Vector();
        if (readableOnly) {
            this.reminders = new Vector();
        }
        int code = ResultCode.SUCCESS;
        if (rangeStart2 != null) {
            this.cursorDate = Calendar.getInstance();
            // The cursor starts one day (86400000 ms) before the start so the first nextDay lands
            // on the start day itself.
            this.cursorDate.setTimeInMillis(rangeStart2.getTimeInMillis() - 86400000L);
            int startYear = rangeStart2.get(1);
            int startMonth = rangeStart2.get(2);
            // Calendar field 1 is YEAR, 2 the zero-based MONTH and 5 DAY_OF_MONTH, so 5 March 2024
            // gives 2024*10000 + 3*100 + 5 = 20240305.
            int dayRangeStart2 = startYear * 10000 + (startMonth + 1) * 100 + rangeStart2.get(5);
            int endYear = rangeEnd2.get(1);
            int endMonth = rangeEnd2.get(2);
            int dayRangeEnd = endYear * 10000 + (endMonth + 1) * 100 + rangeEnd2.get(5);
            hasMonth = 0;
            // Months spanned inclusive: January to March 2024 gives (2024*12+2) - (2024*12+0) + 1
            // = 3.
            totalMonths = endYear * 12 + endMonth - (startYear * 12 + startMonth) + 1;
            if (dayRangeStart2 > dayRangeEnd) {
                // reversed range: months are read starting at the end date's month
                monthYear = endYear;
                monthMonth = endMonth;
                // Keys are swapped so that startKey <= endKey for the filters below.
                startKey = dayRangeEnd;
                endKey = dayRangeStart2;
            } else {
                monthYear = startYear;
                monthMonth = startMonth;
                startKey = dayRangeStart2;
                endKey = dayRangeEnd;
            }
            this.rangeStart = TimeUtils.dateKey(this.cursorDate);
            this.rangeEnd = endKey;
        } else {
            int[] earliestYear = new int[1];
            int[] earliestMonth = new int[1];
            int[] latestYear = new int[1];
            int[] latestMonth = new int[1];
            findMonthRange(earliestYear, earliestMonth, latestYear, latestMonth, context);
            int startYear2 = earliestYear[0];
            int startMonth2 = earliestMonth[0];
            int endYear2 = latestYear[0];
            int endMonth2 = latestMonth[0];
            monthYear = startYear2;
            // file names give 1-based months; the month counter below is zero-based
            monthMonth = startMonth2 - 1;
            // No diary file: nothing is loaded and the cursor stays null, so nextDay returns
            // false.
            if (startYear2 < 0) {
                this.cursorDate = null;
                totalMonths = 0;
                hasMonth = 0;
            } else {
                // Day 00 of the earliest month, e.g. 20231100, is below every real day key of that
                // month.
                startKey = startYear2 * 10000 + startMonth2 * 100;
                // Inclusive count from 1-based months, e.g. November 2023 to February 2024:
                // (24288+2-1) - (24276+11-1) + 1 = 4.
                totalMonths = endYear2 * 12 + endMonth2 - 1 - (startYear2 * 12 + startMonth2 - 1) + 1;
                // the range ends at the month following the latest data file
                int nextMonth = endMonth2 + 1;
                // December rolls over: a latest month of 2024-12 gives endKey 20250100, above
                // every key in December 2024.
                if (nextMonth == 13) {
                    nextMonth = 1;
                    endYear2++;
                }
                endKey = nextMonth * 100 + endYear2 * 10000;
                // The cursor is set after filtering, from the first record that remains.
                this.cursorDate = null;
                hasMonth = 1;
            }
        }
        // sentinel entry in front of the real entries
        RecordTable firstSentinel = new RecordTable();
        // Its count is below every day key, so the loop trimming from the end stops before it.
        firstSentinel.setCount(Integer.MIN_VALUE);
        firstSentinel.setVersion(Integer.MIN_VALUE);
        this.entries.add(firstSentinel);
        // Reminder count after the previous month, so the last month's filter checks only that
        // month's additions.
        int prevReminderCount = 0;
        for (int i = 0; i < totalMonths; i++) {
            try {
                loadMonth(monthYear, monthMonth, readableOnly, context);
            } catch (Exception ex) {
                // Storage problems abort the whole open through rethrow; other failures mark the
                // result and the loop goes on to the next month.
                if (ex instanceof SdCardException) {
                    throw rethrow(ex);
                }
                code = ResultCode.ERROR;
                // Only the last failing month's file name is kept.
                this.errorMessage = buildFileName(monthYear, monthMonth);
            }
            if (readableOnly) {
                // Months strictly between the first and last lie wholly in range, so only the
                // first and last month's reminders are filtered; with a single month the i == 0
                // branch covers all of them.
                if (i == 0) {
                    for (int j = this.reminders.size() - 1; j >= 0; j--) {
                        bundle = (Bundle2) this.reminders.elementAt(j);
                        if (bundle.getFlags() < startKey || bundle.getFlags() > endKey) {
                            this.reminders.removeElementAt(j);
                        }
                    }
                } else if (i == totalMonths - 1) {
                    for (int j = this.reminders.size() - 1; j >= prevReminderCount; j--) {
                        bundle = (Bundle2) this.reminders.elementAt(j);
                        if (bundle.getFlags() < startKey || bundle.getFlags() > endKey) {
                            this.reminders.removeElementAt(j);
                        }
                    }
                }
            }
            prevReminderCount = readableOnly ? this.reminders.size() : prevReminderCount;
            monthMonth++;
            // Month counter advances zero-based from 0 to 11.
            if (monthMonth == 12) {
                monthMonth = 0;
                monthYear++;
            }
        }
        // sentinel entry behind the real entries
        RecordTable lastSentinel = new RecordTable();
        // Its count is above every day key, so the leading trim and the scan in nextDay stop here.
        lastSentinel.setCount(Integer.MAX_VALUE);
        lastSentinel.setVersion(Integer.MAX_VALUE);
        this.entries.add(lastSentinel);
        // True for a date range or when stored months were found; otherwise the cursor stays null.
        if (this.cursorDate != null || hasMonth != 0) {
            this.position = 1;
            // Records below startKey are dropped from the front and those above endKey from the
            // back; the markers stop both loops even if every record is removed.
            while (((RecordTable) this.entries.elementAt(1)).getCount() < startKey) {
                this.entries.removeElementAt(1);
            }
            while (((RecordTable) this.entries.elementAt(this.entries.size() - 2)).getCount() > endKey) {
                this.entries.removeElementAt(this.entries.size() - 2);
            }
            // A negative category turns version filtering off; records with a negative version are
            // never removed, and the markers at index 0 and size-1 are not examined.
            if (category >= 0) {
                int index = 1;
                while (index < this.entries.size() - 1) {
                    RecordTable recordTable = (RecordTable) this.entries.elementAt(index);
                    boolean outside = false;
                    if (recordTable.getVersion() >= 0) {
                        // With category 3 and subCategory 8 a version of 9 is removed; in the
                        // wrapped case, 22 and 6 keep 23 and 2 but remove 10.
                        if (category < subCategory) {
                            outside = recordTable.getVersion() < category || recordTable.getVersion() > subCategory;
                        } else {
                            // range wraps around: keep values from category upwards or up to subCategory
                            outside = recordTable.getVersion() < category && recordTable.getVersion() > subCategory;
                        }
                    }
                    // index advances only when nothing was removed, because a removal shifts the
                    // next record into the same slot.
                    if (outside) {
                        this.entries.removeElementAt(index);
                    } else {
                        index++;
                    }
                }
            }
            // In whole-data mode the walk runs from the day before the first remaining record to
            // the last record's day.
            if (hasMonth != 0 && this.entries.size() > 2) {
                Calendar firstEntryCal = TimeUtils.toCalendar(((RecordTable) this.entries.elementAt(1)).getCount(), 0, 0, 0);
                this.cursorDate = Calendar.getInstance();
                this.cursorDate.setTimeInMillis(firstEntryCal.getTimeInMillis() - 86400000L);
                int lastKey = ((RecordTable) this.entries.elementAt(this.entries.size() - 2)).getCount();
                this.rangeStart = TimeUtils.dateKey(this.cursorDate);
                this.rangeEnd = lastKey;
            }
            // Only the two markers are left, so there are no days to walk; otherwise the window is
            // empty at index 1 until the first nextDay.
            if (this.entries.size() == 2) {
                this.cursorDate = null;
            } else {
                this.position = 1;
                this.endIndex = 1;
            }
        }
        return code;
    }

    /**
     * index counts from the start of the current day's window, valid from 0 to remaining()-1.
     */
    public final RecordTable getEntry(int index) {
        return (RecordTable) this.entries.elementAt(this.position + index);
    }

    /**
     * Returns false when nothing is open or the next day is past rangeEnd. Otherwise the window
     * begins where the previous day's ended and grows over each following record whose count
     * equals the new day's key; a day without records still returns true with an empty window.
     * Example: records keyed 20240305, 20240305 and 20240306 give windows [1,3) and then [3,4).
     */
    public final boolean nextDay() {
        if (this.cursorDate == null) {
            return false;
        }
        // Field 5 is DAY_OF_MONTH; add rolls over into the next month or year.
        this.cursorDate.add(5, 1);
        int targetKey = TimeUtils.dateKey(this.cursorDate);
        if (targetKey > this.rangeEnd) {
            return false;
        }
        this.position = this.endIndex;
        // The end marker's count never equals a day key, so the scan stops there at the latest.
        while (((RecordTable) this.entries.elementAt(this.endIndex)).getCount() == targetKey) {
            this.endIndex++;
        }
        return true;
    }

    /**
     * Rewinds to the day before the first day so that the next nextDay replays from the start.
     */
    public final void resetDay() {
        if (this.cursorDate != null) {
            this.cursorDate = TimeUtils.toCalendar(this.rangeStart, 0, 0, 0);
            this.position = 1;
            this.endIndex = 1;
        }
    }

    public final Vector getReminders() {
        return this.reminders;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception is thrown unchanged; T is inferred as an
        // unchecked type at the call site, so no throws clause is needed, and the return type lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
