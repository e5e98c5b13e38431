package com.fennenex.lib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.service.AutoSyncBroadcastReceiver;
import com.fennenex.lib.time.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import syncserver.SyncServer;

/**
 * Job 13: the hourly auto-sync alarm and its broadcast running AutoSync against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        SyncTestSupport.reset();
        server = SyncTestSupport.startServer("ann@example.org:secret:stubs/syncserver/demo.ini");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hourlyAlarmRunsAutoSyncWhileTheScreenIsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyncTestSupport.account(context, server.getUrl(), "ann@example.org", "secret");
        SettingsStore.getInstance(context).setLastEmailSync(20261130);

        AutoSyncBroadcastReceiver.scheduleHourlySync(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(3600000L, alarm.getIntervalMs());

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        new AutoSyncBroadcastReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        int today = TimeUtils.dateKey(Calendar.getInstance());
        assertEquals(today, SettingsStore.getInstance(context).getLastNightSync());
        assertEquals(today, SettingsStore.getInstance(context).getLastEmailSync());
        MonthMesswertHandler logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(20261130, context);
        assertEquals("142", RecordTable.getRecordType1(logbook.getEntry(0)).getValue());
    }
}
