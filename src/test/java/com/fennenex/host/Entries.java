package com.fennenex.host;

import android.content.Context;

import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.Session;
import com.fennenex.lib.time.TimeUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Logbook entries written into their month files as a saved entry form writes them. */
public final class Entries {

    private Entries() {
    }

    /** A field of an entry: its type (1 glucose, 4 bolus, 9 weight, ...) and its text. */
    public static Item item(int type, String text) {
        Item item = new Item();
        item.setNumber(type);
        item.setText(text);
        item.setFlag((byte) 1);
        return item;
    }

    /** Saves an entry of these items daysAgo (0 today) at hhmm. */
    public static void save(int daysAgo, int hhmm, Item... items) {
        Context context = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        // Calendar rolls across month and year: 2 days before 1 Mar gives 27 Feb in a non-leap
        // year.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // A new handler, not the shared getInstance one, so the logbook singleton holds no stale
        // day.
        MonthMesswertHandler handler = MonthMesswertHandler.newInstance();
        handler.selectDay(TimeUtils.dateKey(day), context);
        Session entry = new Session(null);
        // The revision holds the time as hhmm: 800 is 08:00, 1800 is 18:00.
        entry.setRevision(hhmm);
        for (Item item : items) {
            entry.addItem(item);
        }
        handler.applyChanges(entry, null, context, true);
    }

    /** The month file's day daysAgo (0 today), read afresh. */
    public static MonthMesswertHandler day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // A new handler, so the day is read from its file and not from a cached instance.
        MonthMesswertHandler file = MonthMesswertHandler.newInstance();
        file.selectDay(TimeUtils.dateKey(day), RuntimeEnvironment.getApplication());
        return file;
    }
}
