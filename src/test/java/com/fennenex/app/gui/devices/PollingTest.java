/*
 * Fires the polling path with no meter page open. A meter stub is registered, its device id is
 * stored as polled in SettingsStore, and BTBroadcastReceiver is triggered either through the alarm
 * it schedules or by calling onReceive directly. The outcome is read from the places the
 * background run writes to: the shadow SMS manager, the month file through logbook, the queued
 * alert file in the app's files dir and the alarm manager for the next alarm.
 */
package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.app;
import static com.fennenex.app.gui.devices.MeterTestSupport.logbook;
import static com.fennenex.app.gui.devices.MeterTestSupport.readings;
import static com.fennenex.app.gui.devices.MeterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.host.MeterShadows;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.layout.DetailedAlert;
import com.fennenex.lib.service.BTBroadcastReceiver;
import com.fennenex.stubs.meters.TaiDocMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.DataInputStream;
import java.io.File;

/** Job 22: the polling alarm reads a bonded meter, imports, sends the SMS alert and queues the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterShadows.Adapter.class, MeterShadows.Device.class, MeterShadows.Gatt.class})
public class PollingTest {

    @Before
    public void setUp() {
        MeterTestSupport.phone();
    }

    @Test
    public void alarmPollsBondedMeter() throws Exception {
        // The last argument true registers the meter as already bonded, as this test's name asks.
        MeterShadows.serialMeter("DIAMOND MOBILE", "00:80:25:00:00:01", new TaiDocMeter("00A1B2C3D4E5F607", readings(0)), true);
        SettingsStore settings = SettingsStore.getInstance(app());
        settings.addPollingDevice(1);
        settings.setLimitMinSms("70");
        // The limits 70 and 180 put the 15 reading below the range and the 650 reading above it.
        settings.setLimitMaxSms("180");
        settings.setReceiverNumberSms("0171-555");

        AlertDialogQueue.clearCurrentActivity(); // in the background: no screen shows the result yet
        BTBroadcastReceiver.scheduleAlarm(app());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The PendingIntent of the scheduled alarm is sent by hand, which runs the receiver the
        // way the alarm would.
        alarms.getNextScheduledAlarm().operation.send(); // the alarm goes off

        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        System.out.println("meter held " + readings(0) + "\nSMS: "
            + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
            + "\nlogbook 2024-03-10: " + logbook(20240310));
        // The stored number is expected to be sent with its dash removed.
        assertEquals("0171555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // readings(0) gives no marker, so the first entry holds only time and value.
        assertEquals("815 110; 1230 650 HI; 1845 15 LO", logbook(20240310));
        waitFor(() -> new File(ContextHolder.getAnyContext().getFilesDir(), "AlertMessage_1").exists()); // the result alert, queued
        synchronized (AlertDialogQueue.class) { // its writing done
            try (DataInputStream alert = new DataInputStream(app().openFileInput("AlertMessage_1"))) {
                // The int before the alert holds its type and is read only to reach the alert
                // data.
                alert.readInt(); // its type
                // The label is expected to show 15, the lowest reading and the one under the lower
                // limit.
                assertEquals("15", ((DetailedAlert) DetailedAlert.readFrom(alert)).getLabel()); // the value, shown large
            }
        }
        assertTrue(alarms.getNextScheduledAlarm() != null); // and the alarm re-armed
    }

    @Test
    public void alarmPollsBleMeterWithStoredSerial() throws Exception {
        MeterShadows.gattMeter("DIAMOND MOBILE", "C0:FF:EE:00:00:08", new TaiDocMeter("0102030405060708", readings(0x80)));
        SettingsStore settings = SettingsStore.getInstance(app());
        // Device 8 is stored with its serial and BLE address, so the poll has what it needs
        // without the meter page.
        settings.addBtAddress(8, "0102030405060708", "C0:FF:EE:00:00:08"); // confirmed on the meter page before
        settings.addPollingDevice(8);

        new BTBroadcastReceiver().onReceive(app(), new Intent(app(), BTBroadcastReceiver.class)); // the alarm
        // the import rewrites the month file: wait for the whole day, not a read during a write
        waitFor(() -> "815 110 P2; 1230 650 HI; 1845 15 LO".equals(logbook(20240310)));
        System.out.println("BLE meter polled, logbook 2024-03-10: " + logbook(20240310));
        assertEquals("815 110 P2; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }
}
