package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.alertWith;
import static com.fennenex.app.gui.devices.MeterTestSupport.logbook;
import static com.fennenex.app.gui.devices.MeterTestSupport.message;
import static com.fennenex.app.gui.devices.MeterTestSupport.readings;
import static com.fennenex.app.gui.devices.MeterTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.MeterShadows;
import com.fennenex.lib.SettingsStore;
import com.fennenex.stubs.meters.Gl50NfcMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 21: NFC switched on for the GL50 evo, its tag read and the readings imported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterShadows.NfcTech.class})
public class NfcMeterTest {

    @Test
    public void tagReadConfirmedAndImported() {
        MeterTestSupport.phone();
        ActivityController<NavigationBarActivity> page = Robolectric.buildActivity(NavigationBarActivity.class,
            new Intent(MeterTestSupport.app(), NavigationBarActivity.class).putExtra("ViewToShow", 35)
                .putExtra("DeviceId", 6)).setup();
        tap(page.get().getWindow().getDecorView(), "431"); // NFC on for this meter
        assertTrue(SettingsStore.getInstance(page.get()).isNfcEnabledForDevice(6));

        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
            MeterShadows.nfcTag(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, new Gl50NfcMeter("GL50000042", readings(2))));
        page.newIntent(tag);
        AlertDialog confirm = alertWith("");          // "692": a new meter, keep it?
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog result = alertWith("");
        System.out.println("meter held " + readings(2) + "\nsummary: " + message(result)
            + "\nlogbook 2024-03-10: " + logbook(20240310));
        assertEquals("815 110 P1; 1230 650 HI; 1845 15 LO", logbook(20240310));
    }
}
