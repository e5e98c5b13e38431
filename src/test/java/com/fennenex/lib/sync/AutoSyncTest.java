package com.fennenex.lib.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import com.fennenex.app.Main;
import com.fennenex.host.HostShadows;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.service.AutoSyncBroadcastReceiver;
import com.fennenex.lib.time.TimeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Job 13: auto-sync as the sync settings say, by the hourly alarm Main sets and on leaving the
 * app, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class AutoSyncTest {

    // JUnit runs the rule's before around the @Before methods, so AppReset in the rule comes first
    // and the date that setUp writes is kept.
    @Rule
    public final SyncTestSupport.Account account =
            new SyncTestSupport.Account("ann@example.org:secret:stubs/syncserver/demo.ini");
    private Context context;
    // Taken when the test object is built, as the date key the sync is expected to store.
    private final int today = TimeUtils.dateKey(Calendar.getInstance());

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance(context).setLastEmailSync(20261130);
    }

    /** The record the server held for 30 Nov is in the logbook. */
    private void assertReceived() {
        MonthMesswertHandler logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(20261130, context);
        assertEquals("142", RecordTable.getRecordType1(logbook.getEntry(0)).getValue());
        assertEquals(today, SettingsStore.getInstance(context).getLastEmailSync());
    }

    @Test
    public void hourlyAlarmRunsAutoSyncWhileTheScreenIsOff() {
        SettingsStore.getInstance(context).setNightAutoSync(true);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 3600000 ms is one hour.
        assertEquals(3600000L, alarm.getIntervalMs());

        // The screen is turned off, then the receiver is called directly with the intent saved in
        // the alarm's PendingIntent, standing for the alarm going off.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        new AutoSyncBroadcastReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        // LastNightSync moving to today shows that the night sync ran.
        assertEquals(today, SettingsStore.getInstance(context).getLastNightSync());
        assertReceived();
        // Takes the activity down so it does not outlast the test.
        main.pause().stop().destroy();
    }

    @Test
    public void leavingTheAppSyncs() {
        SettingsStore.getInstance(context).setAppFinishAutoSync(true);
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // finish comes before pause, stop and destroy, so the activity is shutting down as when
        // the user leaves. assertReceived follows at once, so the sync is expected to be done by
        // the time destroy returns.
        main.get().finish();
        main.pause().stop().destroy();
        assertReceived();
    }
}
