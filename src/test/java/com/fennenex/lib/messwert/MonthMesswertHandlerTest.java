/*
 * Robolectric tests that drive MonthMesswertHandler the way the app does. Each test selects
 * today's date key, builds a Session from Entries.item values, applies it, then checks what was
 * stored. The first test reads the month file back through a second handler. The second recovers
 * from unmounted external storage. The third checks glucose unit conversion.
 */
package com.fennenex.lib.messwert;

import static com.fennenex.host.Entries.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fennenex.app.config.ResultCode;
import com.fennenex.host.AppReset;
import com.fennenex.host.Entries;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Session;
import com.fennenex.lib.time.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MonthMesswertHandlerTest {

    /**
     * Runs before every test so settings changed here, such as the SD-card flag and glucose unit,
     * do not carry into the next test.
     */
    @Before
    public void freshApp() {
        AppReset.all();
    }

    @Test
    public void newEntryIsSavedToItsMonthFileAndLoadedBack() {
        Context context = RuntimeEnvironment.getApplication();
        int today = TimeUtils.dateKey(Calendar.getInstance());
        MonthMesswertHandler handler = MonthMesswertHandler.newInstance();
        // The day is selected before applyChanges; its result is not checked here, unlike the
        // reader's call below.
        handler.selectDay(today, context);

        Session entry = new Session(null);
        entry.setRevision(1230);
        entry.addItem(item(1, "120"));
        entry.addItem(item(4, "5"));
        assertEquals(ResultCode.OK, handler.applyChanges(entry, null, context, true));
        assertTrue(new File(context.getFilesDir(), handler.getFileName()).exists());

        // A fresh handler reads the month back, so the checks cover what reached the file rather
        // than the first handler's memory.
        MonthMesswertHandler reader = MonthMesswertHandler.newInstance();
        assertEquals(ResultCode.OK, reader.selectDay(today, context));
        assertEquals(1, reader.getDayCount());
        RecordTable loaded = reader.getEntry(0);
        // The loaded entry's count equals the date key used to select the day, and its version
        // equals the revision set on the session.
        assertEquals(today, loaded.getCount());
        assertEquals(1230, loaded.getVersion());
        Record glucose = RecordTable.getRecordType1(loaded);
        Record bolus = RecordTable.getRecordType4(loaded);
        assertEquals("120", glucose.getText());
        assertEquals("5", bolus.getText());
        // The glucose record carries flag 1 and a 22-character key that differs from the bolus
        // key, so each item gets its own key.
        assertEquals(1, glucose.getFlag());
        assertEquals(22, glucose.getKey().length());
        assertNotEquals(glucose.getKey(), bolus.getKey());
    }

    /** Storage missed once, then the month loads from internal storage: an entry added then is kept. */
    @Test
    public void anEntryAddedAfterTheMonthLoadsAgainIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        int today = TimeUtils.dateKey(Calendar.getInstance());
        SettingsStore.getInstance(context).setSaveDataOnSdCard(true);
        // With the SD-card setting on and storage unmounted, selectDay fails with
        // STORAGE_NOT_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MonthMesswertHandler handler = MonthMesswertHandler.newInstance();
        assertEquals(ResultCode.STORAGE_NOT_MOUNTED, handler.selectDay(today, context));
        // As the storage page does when the SD card is turned off again.
        SettingsStore.getInstance(context).setSaveDataOnSdCard(false);
        // After the setting is switched off, reloading today loads the month from internal
        // storage.
        handler.reloadToday(context);

        Session entry = new Session(null);
        entry.setRevision(900);
        entry.addItem(item(1, "140"));
        assertEquals(ResultCode.OK, handler.applyChanges(entry, null, context, true));
        // One day stored shows the entry was kept in the reloaded month.
        assertEquals(1, Entries.day(0).getDayCount());
    }

    @Test
    public void glucoseTypedInMmolIsStoredInMgdlAndShownInMmol() {
        Context context = RuntimeEnvironment.getApplication();
        ProfileSettings.getInstance(context).setGlucoseUnit(1);
        MonthMesswertHandler handler = MonthMesswertHandler.newInstance();
        handler.selectDay(TimeUtils.dateKey(Calendar.getInstance()), context);
        Session entry = new Session(null);
        entry.setRevision(800);
        entry.addItem(item(1, "6.7"));
        assertEquals(ResultCode.OK, handler.applyChanges(entry, null, context, true));

        RecordTable saved = handler.getEntry(0);
        // The stored text is 121, which is 6.7 multiplied by roughly 18 and rounded.
        assertEquals("121", RecordTable.getRecordType1(saved).getText());
        // Building the summary with null and -1 shows the stored value back as 6.7.
        assertTrue(GlucoseFormatter.buildEntrySummary(context, saved, null, -1).contains(" 6.7"));
    }
}
