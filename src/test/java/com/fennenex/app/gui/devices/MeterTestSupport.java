package com.fennenex.app.gui.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.AppReset;
import com.fennenex.host.Idle;
import com.fennenex.host.MeterShadows;
import com.fennenex.host.Views;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.stubs.meters.MeterReading;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the meter tests share: a phone with Bluetooth, BLE and NFC, waiting, alerts, the logbook. */
final class MeterTestSupport {

    private MeterTestSupport() {
    }

    /**
     * Robolectric's application, shared by every helper here.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone reports Bluetooth, BLE and NFC (the vendor list depends on it), Bluetooth is on. */
    static void phone() {
        // Set on every run, because each test gets a fresh package manager.
        for (String f : new String[] {"android.hardware.bluetooth", "android.hardware.bluetooth_le", "android.hardware.nfc"}) {
            shadowOf(app().getPackageManager()).setSystemFeature(f, true);
        }
        AppReset.all(); // the app's singletons of an earlier test stay out of this one
        // The cached value is reset so NFC support is probed again against the features just set.
        ReflectionHelpers.setStaticField(com.fennenex.lib.nfc.NfcHelper.class, "nfcState", -1); // probed again
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Meters registered by an earlier test must not answer in this one.
        MeterShadows.clear();
    }

    /** Three readings: a normal one, a HI one and a LO one, on 10 March 2024. */
    static List<MeterReading> readings(int marker) {
        // Hours and minutes 8:15, 12:30 and 18:45 become the logbook times 815, 1230 and 1845.
        // Only the first reading carries the marker; 650 and 15 come out as HI and LO.
        return Arrays.asList(new MeterReading(2024, 3, 10, 8, 15, 110, marker),
            new MeterReading(2024, 3, 10, 12, 30, 650, 0), new MeterReading(2024, 3, 10, 18, 45, 15, 0));
    }

    /** A meter page as DeviceListView opens it. */
    static NavigationBarActivity meterPage(int viewToShow, int deviceType) {
        // The device type travels as the "DeviceId" extra.
        Intent intent = new Intent(app(), NavigationBarActivity.class).putExtra("ViewToShow", viewToShow)
            .putExtra("DeviceId", deviceType);
        return Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
    }

    /** Runs the main looper until done (the meter talks on other threads), then what that posted. */
    static void waitFor(BooleanSupplier done) {
        // Idle.until runs until the condition holds. The extra idle then runs what the meter
        // threads posted to the main looper in the meantime.
        Idle.until(done);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Static, so a later call does not return the same dialog again. It is also the last alert
     * found, across tests.
     */
    private static AlertDialog seen;

    /** Waits for a new alert (not the waiting dialog) whose message contains the text. */
    static AlertDialog alertWith(String text) {
        // The progress bar check skips the waiting dialog. The dialog must still be showing, so a
        // dismissed alert does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != seen
            && ShadowDialog.getLatestDialog().isShowing()
            && Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgressBar.class) == null
            && message((AlertDialog) ShadowDialog.getLatestDialog()).contains(text));
        seen = (AlertDialog) ShadowDialog.getLatestDialog();
        return seen;
    }

    /** Answers an alert with its positive button. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button posted, such as the next queued alert.
        ShadowLooper.idleMainLooper();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The app's text for a key, in the chosen language. */
    static String text(String key) {
        return Translations.getInstance(app()).getText(app(), key);
    }

    /** Taps the row or button that shows the text of this key. */
    static void tap(View root, String key) {
        // Found by the key's translated text, so the test follows the chosen language.
        View v = Views.find(root, text(key));
        // The text view itself often has no listener. The walk goes up to the nearest clickable
        // parent, which stops at the root.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap for " + key);
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of a list's rows, in order. */
    static String rows(AdapterView<?> list) {
        StringBuilder b = new StringBuilder();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build each row fresh. The rows are never
            // attached to the list.
            View row = adapter.getView(i, null, list);
            StringBuilder t = new StringBuilder();
            texts(row, t);
            b.append(t.toString().trim()).append('|');
        }
        return b.toString();
    }

    /** Taps the list row showing this text. */
    static void tapRow(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Views.find(row, text) != null) {
                // performItemClick calls the list's item listener with the row's position and id.
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static void texts(View v, StringBuilder b) {
        // Empty texts are left out, so spacer rows give an empty field.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The logbook's entries of a day: "time value marker" each, as the month file holds them. */
    static String logbook(int date) {
        MonthMesswertHandler reader = MonthMesswertHandler.newInstance();
        // Date as yyyymmdd, e.g. 20240310.
        reader.selectDay(date, app());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < reader.getDayCount(); i++) {
            RecordTable entry = reader.getEntry(i);
            Record value = RecordTable.getRecordType1(entry);
            Record marker = RecordTable.getRecordType2(entry);
            // The first field comes from getVersion, which the expected strings show as the time,
            // e.g. 815. A missing value record prints "-".
            b.append(entry.getVersion()).append(' ').append(value == null ? "-" : value.getText());
            if (marker != null) {
                b.append(' ').append(marker.getText());
            }
            // The separator goes only between entries, so an empty day gives "".
            b.append(i + 1 < reader.getDayCount() ? "; " : "");
        }
        return b.toString();
    }
}
