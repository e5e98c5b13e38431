/*
 * Runs Main's sync tab against a local sync server that setUp starts for each test, after dropping
 * the app's singletons. Each test stores an account, opens the tab through tab() and presses the
 * sync button. It then checks the alert text and what the sync left in the logbook, definitions,
 * settings and on the server. tearDown uses main, which only tab() assigns, so every test must
 * open the tab before it ends.
 */
package com.fennenex.app.gui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.fennenex.app.Main;
import com.fennenex.app.gui.sync.SyncView;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Idle;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.SyncTestSupport;
import com.fennenex.lib.time.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Vector;

import syncserver.SyncServer;

/**
 * Job 12: Main's sync tab against the sync service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class SyncActivityTest {

    private static final String USER = "ann@example.org";
    private SyncServer server;
    private ActivityController<Main> main;
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppReset.all();
        // The spec joins user, password and a data file with colons; the data file gives the
        // server the 30 Nov reading, the definitions and the settings that the first test expects
        // to receive.
        server = SyncTestSupport.startServer(USER + ":secret:stubs/syncserver/demo.ini");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // main is null here unless the test called tab(), and then this line throws before the
        // server is stopped.
        main.pause().stop().destroy(); // ends Main's licence check too
        server.stop();
    }

    /** Main started, its sync tab chosen: the SyncView of the tab's SyncActivity. */
    private SyncView tab() {
        // setup() runs create, start and resume, so ChildActivities sees the group resumed and
        // resumes the sync child it starts on the tab switch.
        main = Robolectric.buildActivity(Main.class).setup();
        main.get().getTabHost().setCurrentTabByTag("sync");
        // Lets work posted while the tab was switched run before the child activity is read.
        ShadowLooper.idleMainLooper();
        Activity activity = main.get().getLocalActivityManager().getActivity("sync");
        // The tab's content frame holds the SyncView as its first child.
        return (SyncView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String syncFromTab() throws InterruptedException {
        return sync(tab());
    }

    private static String sync(SyncView view) throws InterruptedException {
        // Returns the alert text that follows the click; the tests compare it with the success
        // text or the server's error.
        return SyncTestSupport.alertAfter(() -> view.getChildAt(0).performClick()); // the sync button
    }

    @Test
    public void syncSendsTheLogbookAndReceivesRecordsDefinitionsAndSettings() throws Exception {
        SyncTestSupport.account(context, server.getUrl(), USER, "secret");
        // A yyyymmdd key, so 30 Nov 2026 is 20261130, as the picker date and the lookup below
        // show.
        int today = TimeUtils.dateKey(Calendar.getInstance());
        // an entry made in the logbook today: glucose 97 at 07:30
        Record record = Record.createWithNewKey();
        record.setCode(TimeUtils.toTimestampString(Calendar.getInstance()));
        record.setType(1);
        record.setTag("000");
        record.setValue("97");
        record.setFlag((byte) 1);
        RecordTable entry = new RecordTable();
        entry.setCount(today);
        // Version and limit carry the entry's time as hhmm, so 730 is 07:30 and appears as "0730"
        // in the server record.
        entry.setVersion(730);
        entry.setLimit(730);
        RecordTable.putRecord(entry, record);
        Vector<RecordTable> entries = new Vector<RecordTable>();
        entries.add(entry);
        MonthMesswertHandler logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(today, context);
        // Replaces today's entries, from today to today, with this one entry.
        logbook.replaceRange(today, today, entries, new Vector<Object>());
        logbook.save(context);

        // the range: from 30 Nov (the day of the server's record), picked in the date picker, to today
        SyncView view = tab();
        // The second child opens the date picker for the start of the range; the dialog may be
        // posted, hence the wait below.
        view.getChildAt(1).performClick();
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.NOVEMBER, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's callback so the chosen start date is set before syncing.
        ShadowLooper.idleMainLooper();

        // A successful sync shows the translation with key "954".
        assertEquals(Translations.getInstance(context).getText(context, "954"), sync(view));

        // sent: the server holds today's entry
        assertTrue(server.records(USER).contains(today + record.getKey() + "0" + record.getCode()
                + "0730" + "001" + "000" + "97"));
        // received: the reading another device left on the server for 30 Nov
        logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(20261130, context);
        assertEquals("142", RecordTable.getRecordType1(logbook.getEntry(0)).getValue());
        // The received entry keeps the time it had on the server, 08:15.
        assertEquals(815, logbook.getEntry(0).getVersion());
        // definitions and settings applied
        assertEquals("Ketones", UdtSpecStore.getInstance(context).getSpecById(12).getTitle());
        assertEquals(30f, ProfileSettings.getInstance(context).getCorrectionRules()[0], 0f);
        assertEquals(1.25f, ProfileSettings.getInstance(context).getBeFactors()[20], 0f);
        // the next sync starts today
        assertEquals(today, SettingsStore.getInstance(context).getLastEmailSync());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        SyncTestSupport.account(context, server.getUrl(), USER, "wrong");
        assertEquals("Error Wrong user name or password", syncFromTab());
        // A rejected login leaves no stored password.
        assertEquals("", SettingsStore.getInstance(context).getCodedOnlinePassword());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        String url = server.getUrl();
        // Stopping the server first leaves the account pointing at a closed port.
        server.stop();
        SyncTestSupport.account(context, url, USER, "secret");
        assertTrue(syncFromTab().contains("Connect"));
        // A fresh server, so tearDown has one to stop.
        server = SyncTestSupport.startServer(USER + ":secret"); // for tearDown
    }
}
