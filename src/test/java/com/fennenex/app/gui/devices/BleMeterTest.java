package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.alertWith;
import static com.fennenex.app.gui.devices.MeterTestSupport.logbook;
import static com.fennenex.app.gui.devices.MeterTestSupport.message;
import static com.fennenex.app.gui.devices.MeterTestSupport.ok;
import static com.fennenex.app.gui.devices.MeterTestSupport.meterPage;
import static com.fennenex.app.gui.devices.MeterTestSupport.readings;
import static com.fennenex.app.gui.devices.MeterTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.fennenex.host.MeterShadows;
import com.fennenex.host.Views;
import com.fennenex.lib.SettingsStore;
import com.fennenex.stubs.meters.GattMeter;
import com.fennenex.stubs.meters.GlucoseProfileMeter;
import com.fennenex.stubs.meters.MeterReading;
import com.fennenex.stubs.meters.TaiDocMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 20: a Diamond Mini BLE scanned, its serial confirmed, its new records downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterShadows.Adapter.class, MeterShadows.Device.class, MeterShadows.Gatt.class})
public class BleMeterTest {

    @Test
    public void scannedConfirmedDownloadedAndNothingTwice() {
        MeterTestSupport.phone();
        // This stub meter answers at the address with its serial and the readings of
        // readings(0x40).
        MeterShadows.gattMeter("DIAMOND MOBILE", "C0:FF:EE:00:00:08", new TaiDocMeter("0102030405060708", readings(0x40)));
        View page = meterPage(36, 8).getWindow().getDecorView();

        tap(page, "5008");
        // Six seconds of looper time let the LE scan finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // LE scan time
        AlertDialog confirm = alertWith("");          // "692": a new meter, keep it?
        assertNotNull(Views.find(confirm.getWindow().getDecorView(), "Device number:0102030405060708")); // its serial
        ok(confirm);
        AlertDialog result = alertWith("");
        System.out.println("meter held " + readings(0x40) + "\nsummary: " + message(result)
            + "\nlogbook 2024-03-10: " + logbook(20240310));
        // Entries read "HHMM value marker", joined by "; ".
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
        // After confirmation, the serial is stored for device type 8.
        assertArrayEquals(new String[] {"0102030405060708"},
            SettingsStore.getInstance(page.getContext()).getDeviceSerialNumbers(8));
        ok(result);

        // Second read with avoid-clones off: the stored address is tried first and the download
        // stops at the first record not newer than the last import, so only the new one comes.
        tap(page, "5301");
        List<MeterReading> later = new ArrayList<>(readings(0x40));
        // Only this 21:00 reading is newer than the last import.
        later.add(new MeterReading(2024, 3, 10, 21, 0, 140, 0x80));
        MeterShadows.gattMeter("DIAMOND MOBILE", "C0:FF:EE:00:00:08", new TaiDocMeter("0102030405060708", later));
        tap(page, "5008");
        System.out.println("second read: " + message(alertWith("")));
        // The first three entries still appear once each, so already-imported records are not
        // added again.
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO; 2100 140 P2", logbook(20240310));
    }

    /**
     * Reads the BLE meter of this device type from its page (36): search, "692" (keep this meter)
     * answered, the summary waited for; returns the logbook's entries of the readings' day.
     */
    private static String readFromPage(String name, String address, GattMeter meter, int deviceType,
            List<MeterReading> held, int date) {
        MeterShadows.gattMeter(name, address, meter);
        View page = meterPage(36, deviceType).getWindow().getDecorView();

        tap(page, "5008");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The first alert is the keep-this-meter question, and ok accepts it.
        ok(alertWith(""));
        System.out.println("meter held " + held + "\nsummary: " + message(alertWith(""))
            + "\nlogbook " + date + ": " + logbook(date));
        return logbook(date);
    }

    @Test
    public void glucoseProfileMeterDownloadsNewerRecords() {
        MeterTestSupport.phone();
        List<MeterReading> held = Arrays.asList(new MeterReading(2024, 3, 11, 7, 5, 95, 1),
            new MeterReading(2024, 3, 11, 13, 20, 700, 2), new MeterReading(2024, 3, 11, 19, 40, 12, 0));
        // The 700 reading with flag 2 gives two entries at 1320: the HI value and a separate P2
        // marker with no value. The 12 reading is logged as LO.
        assertEquals("705 95 P1; 1320 700 HI; 1320 - P2; 1940 12 LO", readFromPage("Beurer GL50Evo",
            "C0:FF:EE:00:00:05", new GlucoseProfileMeter("GL50E-0815", held), 5, held, 20240311)); // one marker an entry
    }

    @Test
    public void cignusBleControlReadingBecomesANote() {
        MeterTestSupport.phone();
        // Cignus marker bits: C0 control (value only in a note), 80 preprandial; LO below 10.
        List<MeterReading> held = Arrays.asList(new MeterReading(2024, 3, 13, 6, 30, 120, 0xC0),
            new MeterReading(2024, 3, 13, 11, 0, 15, 0x80), new MeterReading(2024, 3, 13, 17, 25, 8, 0));
        // The 0xC0 reading logs "-" with MC, and 8 falls below 10 and shows as LO.
        assertEquals("630 - MC; 1100 15 P1; 1725 8 LO", readFromPage("TAIDOC TD4279", "C0:FF:EE:00:00:07",
            new TaiDocMeter("00000000CAFE0007", held), 7, held, 20240313));
    }
}
