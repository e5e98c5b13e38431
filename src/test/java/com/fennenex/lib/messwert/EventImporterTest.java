/*
 * Tests that EventImporter files incoming readings under the day each one carries and reports what
 * it imported. Readings are EventItem objects holding an item, a day key, a time and a tag. They
 * are imported with a BluetoothResult whose notify flag acts as the avoid-clones switch, then read
 * back through a separate MonthMesswertHandler selected on that day. The first test imports the
 * same readings twice and expects the second run to add nothing. The second test imports two notes
 * for one day and time and expects one joined value.
 */
package com.fennenex.lib.messwert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fennenex.host.Entries;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class EventImporterTest {

    /**
     * Two type-1 items for 10 Mar 2024, at 08:15 and 12:00, both with tag 301. Each call builds
     * new objects, so the second import gets equal readings that are not the same instances, and
     * the test expects clones to be found all the same.
     */
    private static Vector readings() {
        Vector events = new Vector();
        events.add(new EventItem(Entries.item(1, "110"), 20240310, 815, "301"));
        events.add(new EventItem(Entries.item(1, "142"), 20240310, 1200, "301"));
        return events;
    }

    @Test
    public void readingsAreImportedIntoTheirDayAndClonesSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        MonthMesswertHandler handler = MonthMesswertHandler.getInstance(context);
        // The handler from getInstance is put on today before the import, so the imported day
        // 20240310 is a different day from the one selected.
        handler.selectDay(TimeUtils.dateKey(Calendar.getInstance()), context);
        BluetoothResult ble = new BluetoothResult();
        ble.setNotifyEnabled(false);

        ParseResult result = EventImporter.importEvents(readings(), ble, context);
        // Both readings are counted under type 1. getDayCount is expected to give the day key, and
        // the reported event is the later reading, at 1200.
        assertEquals(2, result.getCount(1));
        assertEquals(20240310, result.getDayCount());
        assertEquals(1200, result.getEvent().getTime());

        // The checks read the day through a handler of their own, not the one the import was
        // given.
        MonthMesswertHandler reader = MonthMesswertHandler.newInstance();
        reader.selectDay(20240310, context);
        assertEquals(2, reader.getDayCount());
        // Entry 0 is the 08:15 reading, so the day's entries are expected in time order.
        assertEquals(815, reader.getEntry(0).getVersion());
        assertEquals("110", RecordTable.getRecordType1(reader.getEntry(0)).getText());
        assertEquals("301", RecordTable.getRecordType1(reader.getEntry(1)).getTag());

        // With the avoid-clones flag set, the same readings are not added a second time.
        ble.setNotifyEnabled(true);
        // With the flag set, a total of 0 means both readings were seen as already stored; the day
        // still holds two entries afterwards.
        assertEquals(0, EventImporter.importEvents(readings(), ble, context).getTotal());
        reader.selectDay(20240310, context);
        assertEquals(2, reader.getDayCount());
    }

    @Test
    public void aSecondNoteOfTheDayIsMergedIntoTheFirstAndSaved() {
        Context context = RuntimeEnvironment.getApplication();
        MonthMesswertHandler.getInstance(context).selectDay(TimeUtils.dateKey(Calendar.getInstance()), context);
        BluetoothResult ble = new BluetoothResult();
        ble.setNotifyEnabled(false);
        Vector events = new Vector();
        for (String text : new String[] {"first", "second"}) {
            Item note = Entries.item(7, text);
            // Both notes get flag 0 and the same day and time, 22:35.
            note.setFlag((byte) 0);
            events.add(new EventItem(note, 20240312, 2235, "322"));
        }
        EventImporter.importEvents(events, ble, context);

        MonthMesswertHandler reader = MonthMesswertHandler.newInstance();
        reader.selectDay(20240312, context);
        RecordTable day = reader.getCurrentEntry();
        assertNotNull(day);
        // The second note's text is appended to the first after the platform line separator, and
        // the joined note is expected to be stored in the day's current entry.
        assertEquals("first" + System.getProperty("line.separator") + "second",
                RecordTable.getRecordType7(day).getValue());
    }
}
