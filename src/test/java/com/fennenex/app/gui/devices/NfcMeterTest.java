/*
 * Feeds NFC tags from meter stubs into the app by calling newIntent with a tech-discovered intent,
 * the way a tag reaches a running activity. readTag is the common path: it opens the NFC meter
 * page for a type, switches NFC on there with a tap, delivers the tag, confirms the first alert
 * and returns the text of the result alert. The tests then read the imported day back from the
 * logbook. One test delivers the tag to Main instead, with NFC enabled directly in the settings
 * beforehand.
 */
package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.alertWith;
import static com.fennenex.app.gui.devices.MeterTestSupport.logbook;
import static com.fennenex.app.gui.devices.MeterTestSupport.message;
import static com.fennenex.app.gui.devices.MeterTestSupport.ok;
import static com.fennenex.app.gui.devices.MeterTestSupport.readings;
import static com.fennenex.app.gui.devices.MeterTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.Main;
import com.fennenex.host.HostShadows;
import com.fennenex.host.MeterShadows;
import com.fennenex.lib.SettingsStore;
import com.fennenex.stubs.meters.Gl50NfcMeter;
import com.fennenex.stubs.meters.GlucomenAeroNfcMeter;
import com.fennenex.stubs.meters.MeterReading;
import com.fennenex.stubs.meters.NfcVMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Job 21: NFC switched on for a meter on its page, its tag read and the readings imported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterShadows.NfcTech.class})
public class NfcMeterTest {

    @Before
    public void setUp() {
        MeterTestSupport.phone();
    }

    /** Switches NFC on for the meter type on its page, holds the tag to the phone, keeps the meter. */
    private static String readTag(int type, NfcVMeter meter) {
        // The controller is kept, not just the activity, because newIntent must be called on it to
        // deliver the tag.
        ActivityController<NavigationBarActivity> page = Robolectric.buildActivity(NavigationBarActivity.class,
            new Intent(MeterTestSupport.app(), NavigationBarActivity.class).putExtra("ViewToShow", 35)
                .putExtra("DeviceId", type)).setup();
        tap(page.get().getWindow().getDecorView(), "431"); // NFC on for this meter
        assertTrue(SettingsStore.getInstance(page.get()).isNfcEnabledForDevice(type));

        // The tag id's last byte is the meter type, cast to fit a byte.
        page.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
            MeterShadows.nfcTag(new byte[] {1, 2, 3, 4, 5, 6, 7, (byte) type}, meter)));
        ok(alertWith("")); // "692": keep this meter
        // The confirmed alert is now the one seen, so this waits for the next one, the import
        // result.
        AlertDialog result = alertWith("");
        String summary = message(result);
        ok(result);
        return summary;
    }

    @Test
    public void gl50EvoTagReadAndImported() {
        String summary = readTag(6, new Gl50NfcMeter("GL50000042", readings(2)));
        System.out.println("meter held " + readings(2) + "\nsummary: " + summary
            + "\nlogbook 2024-03-10: " + logbook(20240310));
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }

    @Test
    public void tagHeldWhileNfcIsOnForNoMeterIsDroppedAndTheNextOneRead() {
        // NFC is never switched on in this block, so this tag arrives while no meter has it
        // enabled.
        ActivityController<NavigationBarActivity> page = Robolectric.buildActivity(NavigationBarActivity.class,
            new Intent(MeterTestSupport.app(), NavigationBarActivity.class).putExtra("ViewToShow", 35)
                .putExtra("DeviceId", 6)).setup();
        page.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
            MeterShadows.nfcTag(new byte[] {1, 2, 3, 4, 5, 6, 7, 6}, new Gl50NfcMeter("GL50000042", readings(2)))));
        // The first page is destroyed before readTag builds a fresh one for the same type.
        page.pause().stop().destroy();

        readTag(6, new Gl50NfcMeter("GL50000042", readings(2)));
        // Exactly three entries: the dropped tag added none, and the later read imported each
        // reading once.
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }

    @Test
    public void glucomenAreoRecordsDecoded() {
        // Markers as the areo stores them: 04 postprandial, 40 control (its value goes to a note).
        List<MeterReading> held = Arrays.asList(new MeterReading(2024, 3, 12, 9, 50, 104, 0x04),
            new MeterReading(2024, 3, 12, 14, 10, 612, 0), new MeterReading(2024, 3, 12, 22, 35, 88, 0x40));
        String summary = readTag(3, new GlucomenAeroNfcMeter("AR123456", held));
        System.out.println("meter held " + held + "\nsummary: " + summary + "\nlogbook 2024-03-12: " + logbook(20240312));
        // 9:50 with 0x04 becomes P2, 612 is expected to be logged as 600 with HI, and the 0x40
        // control entry keeps no value, shown as a dash, with marker MC.
        assertEquals("950 104 P2; 1410 600 HI; 2235 - MC", logbook(20240312));
    }

    @Test
    @Config(shadows = {MeterShadows.NfcTech.class, HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
    public void tagHeldToMainIsImported() {
        SettingsStore settings = SettingsStore.getInstance(MeterTestSupport.app());
        settings.setNfcEnabledForDevice(6, true); // switched on on the meter's page before
        // Main gets the tag without the meter page being opened, relying only on the stored NFC
        // setting for type 6.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
            MeterShadows.nfcTag(new byte[] {9, 8, 7, 6}, new Gl50NfcMeter("GL50000042", readings(3)))));
        ok(alertWith("")); // "692": keep this meter
        AlertDialog result = alertWith("");
        System.out.println("tag held to Main: " + message(result) + "\nlogbook 2024-03-10: " + logbook(20240310));
        ok(result);
        // readings(3) gives P2 on the first entry here, where readings(2) gave P1.
        assertEquals("815 110 P2; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }
}
