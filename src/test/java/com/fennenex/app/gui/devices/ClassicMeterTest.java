/*
 * Drives the classic Bluetooth meter page end to end under Robolectric with the meter shadows.
 * Each test resets the app through MeterTestSupport.phone, registers a serial meter stub, taps the
 * read button by its text key and idles the main looper long enough for discovery and bonding.
 * Results are checked through the alert the app shows and through the day's logbook read back from
 * the month file, so the assertions see what the import stored rather than what the stub held. One
 * test then flips the page's polling and clone toggles and checks the stored settings and the
 * scheduled alarm.
 */
package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.alertWith;
import static com.fennenex.app.gui.devices.MeterTestSupport.logbook;
import static com.fennenex.app.gui.devices.MeterTestSupport.message;
import static com.fennenex.app.gui.devices.MeterTestSupport.ok;
import static com.fennenex.app.gui.devices.MeterTestSupport.meterPage;
import static com.fennenex.app.gui.devices.MeterTestSupport.readings;
import static com.fennenex.app.gui.devices.MeterTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.MeterShadows;
import com.fennenex.lib.SettingsStore;
import com.fennenex.stubs.meters.TaiDocMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Job 19: a Diamond Mini (classic Bluetooth) found, bonded, read and imported; its toggles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterShadows.Adapter.class, MeterShadows.Device.class, MeterShadows.Gatt.class})
public class ClassicMeterTest {

    private TaiDocMeter meter;
    private View page;

    @Before
    public void setUp() {
        MeterTestSupport.phone();
        // The first reading carries marker 0x40, which the expected logbook later shows as P1 on
        // the first entry.
        meter = new TaiDocMeter("00A1B2C3D4E5F607", readings(0x40));
        // The last argument is false here, while the bonded-device cases pass true, so bonding has
        // to happen during the read.
        MeterShadows.serialMeter("DIAMOND MOBILE", "00:80:25:00:00:01", meter, false);
        NavigationBarActivity activity = meterPage(31, 1);
        page = activity.getWindow().getDecorView();
    }

    @Test
    public void meterFoundBondedReadAndImported() {
        tap(page, "5008");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // discovery time, then bonding
        // An empty text lets alertWith accept any new alert without a progress bar, and it records
        // that alert so later waits skip it.
        AlertDialog result = alertWith("");
        String summary = message(result);
        System.out.println("meter held " + readings(0x40) + "\nsummary: " + summary
            + "\nlogbook 2024-03-10: " + logbook(20240310));
        // Each entry is time, value, marker: 8:15 becomes 815, and the 650 and 15 readings are
        // flagged HI and LO.
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
        assertTrue(SettingsStore.getInstance(page.getContext()).getLastReadValueTimestamp("00A1B2C3D4E5F607") > 0);

        ok(result);

        // Polling on: the device is bonded now, so it is kept and the alarm is set.
        tap(page, "431");
        assertTrue(SettingsStore.getInstance(page.getContext()).isPollingDevice(1));
        assertNotNull(shadowOf((AlarmManager) page.getContext().getSystemService(Context.ALARM_SERVICE))
            .getNextScheduledAlarm());

        // Avoid clones is on unless switched off: a second read adds nothing.
        tap(page, "5008");
        String again = message(alertWith(""));
        System.out.println("second read: " + again);
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
        tap(page, "5301");
        assertFalse(SettingsStore.getInstance(page.getContext()).isAvoidClonesForDevice(1));
    }

    @Test
    public void aBondedDeviceWithoutANameDoesNotStopTheRead() {
        // This meter's readings carry marker 0, yet the expected logbook keeps P1 on the first
        // entry, so the named meter from setUp is the one read.
        MeterShadows.serialMeter(null, "00:80:25:00:00:02", new TaiDocMeter("0000000000000002", readings(0)), true);
        tap(page, "5008");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        alertWith("");
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }

    @Test
    public void meterAnsweringBadlyShowsTheError() {
        meter.setFaultyCommand(0x25);
        tap(page, "5008");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(message(alertWith("Checksum error")).startsWith("Error: Checksum error 4!"));
        // An empty string means the day has no entries, so the faulty answer imported nothing.
        assertEquals("", logbook(20240310));
    }
}
