/*
 * Drives LogbookActivity under Robolectric as a user would, then checks both the grid and the
 * stored month file. start() builds the logbook, lays its window out at display size, runs queued
 * main-looper tasks and returns the GridController shown as the first child of the content view.
 * tapRow, enter, open and save act out the entry form InputScreenActivity and the
 * NavigationBarActivity pages its rows start, passing each result back by hand with receiveResult.
 * The logbook field is shared by start(), save(), saveGlucose() and close(), so a test must call
 * start() before save() or saveGlucose(). Most tests seed entries, fields or settings before
 * start(), so the logbook loads them when it is created.
 */
package com.fennenex.app.gui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennenex.host.Entries.item;
import static com.fennenex.host.Views.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennenex.app.Main;
import com.fennenex.app.gui.bolusrechner.BolusRechnerActivity;
import com.fennenex.app.gui.chart.SingleStatisticController;
import com.fennenex.app.gui.gallery.GalleryActivity;
import com.fennenex.app.gui.gallery.GalleryPage;
import com.fennenex.app.gui.gallery.GalleryView;
import com.fennenex.app.gui.glucose.GlucoseView;
import com.fennenex.app.gui.glucose.GridColumnView;
import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.inputscreen.ChoiceListView;
import com.fennenex.app.gui.inputscreen.HistoryScreen;
import com.fennenex.app.gui.inputscreen.InputSaveScreen;
import com.fennenex.app.gui.inputscreen.InputScreenActivity;
import com.fennenex.app.gui.inputscreen.InputScreenNavBar;
import com.fennenex.app.gui.inputscreen.ResultInputView;
import com.fennenex.app.gui.inputscreen.TextInputView;
import com.fennenex.app.gui.inputscreen.adapter.InputListView;
import com.fennenex.app.gui.lib.SDTimerPicker;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.SelectableNavButton;
import com.fennenex.host.AppReset;
import com.fennenex.host.Entries;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Views;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.EventDatabase;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.PairList;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.StringPair;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.time.TimeUtils;
import com.meldevio.fennenex.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Has no class-level shadows; only the test that returns from About to Main adds the tab host
 * shadows, through its own Config.
 */
@RunWith(RobolectricTestRunner.class)
public class LogbookActivityTest {

    /**
     * Set only by start(). JUnit makes a new instance for each test, so this stays null in a test
     * that never calls start().
     */
    private ActivityController<LogbookActivity> logbook;

    /**
     * Runs before each test, and before anything the test seeds ahead of start().
     */
    @Before
    public void freshSingletons() {
        // Also frees the db lock: a test that fails inside the form must not leave the next one waiting.
        AppReset.all();
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void close() {
        // Null when the test built no logbook of its own, as in the return-to-Main test, which
        // drives Main instead.
        if (logbook != null) {
            // Takes the activity through pause, stop and destroy, so its leaving code runs before
            // the next test starts.
            logbook.pause().stop().destroy();
        }
    }

    /**
     * Runs create, start and resume through setup(), then lays the window out and idles the looper
     * before the grid is read. The cast assumes the grid is the first child of
     * android.R.id.content.
     */
    GridController start() {
        logbook = Robolectric.buildActivity(LogbookActivity.class).setup();
        // Measures and lays out the whole window at the display size, so views whose content
        // depends on their size are laid out before rows are read.
        layout(logbook.get().getWindow().getDecorView());
        // Runs any tasks that were posted during setup or layout.
        ShadowLooper.idleMainLooper();
        // Looks in the content frame, so the grid is found without knowing its id.
        return (GridController) ((ViewGroup) logbook.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void dayViewShowsTheDaysEntryAndNavigatesDays() {
        // Seeds one entry at 830, with a type 1 record "120" and a type 4 record "5", before
        // start(), so the logbook loads it when it is created.
        Entries.save(0, 830, item(1, "120"), item(4, "5"));
        GridController grid = start();

        assertEquals(1, grid.getRows().size());
        RecordTable row = (RecordTable) grid.getRows().elementAt(0);
        // The version holds the time as hours times 100 plus minutes: 830 here, and 915 for 9:15
        // in the plus test.
        assertEquals(830, row.getVersion());
        assertEquals("120", RecordTable.getRecordType1(row).getText());
        assertNotNull(RecordTable.getRecordType4(row));

        // Previous day: empty; a long press on the date goes back to today.
        ViewGroup bar = (ViewGroup) grid.findViewById(45456);
        // Each day change is followed by layout(grid), and the rows are counted only after that
        // pass.
        bar.getChildAt(0).performClick();
        layout(grid);
        assertEquals(0, grid.getRows().size());
        // Child 3 is the date; the long press brings back today's single seeded entry.
        bar.getChildAt(3).performLongClick();
        layout(grid);
        assertEquals(1, grid.getRows().size());

        // Calendar: the date picker alert, set to yesterday, loads that day.
        bar.getChildAt(1).performClick();
        // The picker is shown by a posted task, so idling is needed before getLatestDialog can
        // return it.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is taken from the same clock that the logbook uses for today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Calendar.MONTH is zero-based, as updateDate expects, so the three values pass through
        // unchanged.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        layout(grid);
        // Compares day keys rather than Calendars, so the time of day does not matter. The date is
        // read back from the MonthMesswertHandler singleton.
        assertEquals(TimeUtils.dateKey(yesterday), TimeUtils.dateKey(MonthMesswertHandler.getInstance(logbook.get()).getCurrentDate()));
        // Nothing was saved for yesterday, so the loaded day is empty.
        assertEquals(0, grid.getRows().size());
    }

    /** Setup > About > back to Main > Logbook: the tab shown again is resumed, so its calendar shows the date picker. */
    @Test
    @Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
            HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
    public void calendarShowsTheDatePickerAfterAReturnToMain() {
        // Marks the first start as done before Main is built.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).clearFirstStart();
        // setup() takes Main through create, start and resume, with its tabs as child activities
        // under the configured shadows.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.get().getTabHost().setCurrentTabByTag("setup");
        // The About row is clicked in the Setup child activity, so its intent is queued on that
        // child.
        Activity setup = main.get().getLocalActivityManager().getActivity("setup");
        Views.clickRow(setup.getWindow().getDecorView(), 3); // About
        // Follows the order Android uses when one activity starts another: Main pauses, About is
        // created and resumed, then Main stops. On back, About pauses, Main restarts and resumes,
        // and About is stopped and destroyed.
        main.pause();
        // Builds About from the intent the Setup child started, so About is the page that row
        // opens.
        ActivityController<NavigationBarActivity> about = Robolectric.buildActivity(NavigationBarActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup();
        main.stop();
        // Back on About finishes it, which leads to the return half of the lifecycle below.
        about.get().onBackPressed();
        about.pause();
        // restart() and then resume() is the path a stopped activity takes when it is shown again.
        main.restart().resume();
        about.stop().destroy();

        // Switches tabs only after Main has resumed, so the logbook tab is shown on a resumed
        // Main.
        main.get().getTabHost().setCurrentTabByTag("logbook");
        // The bar is looked up in the logbook child's content, because Main's own window holds the
        // tab host.
        View content = main.get().getLocalActivityManager().getActivity("logbook").findViewById(android.R.id.content);
        ((ViewGroup) content.findViewById(45456)).getChildAt(1).performClick();
        // The click posts the dialog, so it must be idled before the dialog can be checked.
        ShadowLooper.idleMainLooper();
        // Any other dialog type, or none, fails the test.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void refreshOnReturnReloadsTheDayFromItsFile() {
        GridController grid = start();
        // The day starts out empty, so the count of 1 below can only come from the refresh.
        assertEquals(0, grid.getRows().size());
        // Written meanwhile by another writer of the month file (a sync, a meter import).
        Entries.save(0, 1200, item(1, "95"));
        // refresh() must read the day again from its file, because the in-memory rows were loaded
        // before the save.
        logbook.get().refresh();
        // The rows are counted after a layout pass, as in the other tests.
        layout(grid);
        assertEquals(1, grid.getRows().size());
    }

    /**
     * Accepts any view and works on its root, so passing the grid lays out the whole window.
     */
    static void layout(View view) {
        View root = view.getRootView();
        // These display metrics follow the test's qualifiers, such as the 640 by 400 dp landscape
        // used by the statistic test.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the root to the full display size, whatever it asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Places the root at the origin, filling the display.
        root.layout(0, 0, width, height);
    }

    /**
     * Taps the entry form's row whose field has the given length (type); -1 taps the time row,
     * 0 the bolus calculator's title row.
     */
    static void tapRow(InputScreenActivity form, int length) {
        // Takes the first InputListView in the form's window; the rows of the form live in this
        // list.
        ListView list = find(form.getWindow().getDecorView(), InputListView.class);
        // Matches on the adapter's items, not on views, so rows are found by their field whatever
        // the list shows.
        ListAdapter adapter = list.getAdapter();
        // Scans from the top and clicks the first match, so if two rows share a length, only the
        // earlier one is reached.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not FieldDefinitions are skipped.
            Object item = adapter.getItem(i);
            // A negative length matches one fixed index, zero matches another, and any other value
            // matches getLength(). For example, 1 finds the glucose row and 12 the added yes/no
            // field.
            if (item instanceof FieldDefinition && (length < 0
                    ? ((FieldDefinition) item).getIndex() == -1412567295
                    : length == 0 ? ((FieldDefinition) item).getIndex() == -286186283
                    : ((FieldDefinition) item).getLength() == length)) {
                // Passes a new row view and uses the position as both position and id, as a real
                // tap on that row would.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // Stops after the first hit, so a single tap is made.
                return;
            }
        }
        // Fails at once with the length asked for when no row matches.
        throw new AssertionError("no row " + length);
    }

    /** Opens the value page of a row, types the text and goes back, as the user does. */
    static void enter(InputScreenActivity form, int length, String text) {
        // The tap queues the page intent on the form; reading it here takes it off that queue.
        tapRow(form, length);
        // Reads the intent the tap started for a result.
        Intent page = shadowOf(form).getNextStartedActivityForResult().intent;
        // setup() brings the value page to resumed, as on the device.
        ActivityController<NavigationBarActivity> nav = Robolectric.buildActivity(NavigationBarActivity.class, page).setup();
        // Only the first EditText on the page gets the text.
        find(nav.get().getWindow().getDecorView(), EditText.class).setText(text);
        // Back on the page is the only step that carries the value; the page's result is never
        // handed to the form with receiveResult.
        nav.get().onBackPressed();
        // The page is destroyed before the next row is tapped.
        nav.pause().stop().destroy();
    }

    @Test
    public void plusOpensTheFormAndTheSavedEntryShowsForItsDayAndTime() {
        GridController grid = start();
        ViewGroup bar = (ViewGroup) grid.findViewById(45456);
        // Child 4 of the bar is the plus button.
        bar.getChildAt(4).performClick();
        ShadowActivity.IntentForResult started = shadowOf(logbook.get()).getNextStartedActivityForResult();
        // The form must be started for a result with request code 123456; that is the code later
        // passed back to the logbook.
        assertEquals(123456, started.requestCode);

        // Builds the form from the very intent the logbook started, so it opens as the logbook
        // asked.
        ActivityController<InputScreenActivity> form = Robolectric.buildActivity(InputScreenActivity.class, started.intent).setup();
        // -1 taps the time row, which opens the time dialog.
        tapRow(form.get(), -1);
        ShadowLooper.idleMainLooper();
        AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog holds an SDTimerPicker under R.id.timePicker1.
        SDTimerPicker picker = (SDTimerPicker) timeDialog.findViewById(R.id.timePicker1);
        picker.setTime(9, 15);
        // 915 is 9:15 in the hours-times-100 form that getVersion uses.
        int time = 915;
        // The dialog's OK button sets the time on the form.
        timeDialog.findViewById(R.id.sd_tp_dialog_ok).performClick();
        // Field length 1 is the glucose row.
        enter(form.get(), 1, "135");
        // Back saves the form and sets result code 1.
        form.get().onBackPressed();
        assertEquals(1, shadowOf(form.get()).getResultCode());
        // The form is torn down before its result reaches the logbook, just as a finished activity
        // is gone before the caller hears back.
        form.pause().stop().destroy();

        // Delivers result 1 with no data, so the logbook must reload from storage rather than read
        // anything from the intent.
        shadowOf(logbook.get()).receiveResult(started.intent, 1, null);
        // Lays out again so the reloaded rows are in the grid before they are counted.
        layout(grid);
        assertEquals(1, grid.getRows().size());
        RecordTable row = (RecordTable) grid.getRows().elementAt(0);
        assertEquals(time, row.getVersion());
        assertEquals("135", RecordTable.getRecordType1(row).getText());

        // Reading the stored day as well shows the entry reached the file, not only the grid.
        MonthMesswertHandler file = Entries.day(0);
        assertEquals(time, file.getEntry(0).getVersion());
        assertEquals("135", RecordTable.getRecordType1(file.getEntry(0)).getText());
    }

    /** Saves the form by back, as the user leaves it, and hands its result to the logbook. */
    void save(ActivityController<InputScreenActivity> form, Intent started) {
        // Back is the user's way to leave and save the form.
        form.get().onBackPressed();
        // Idling runs the tasks the save posted before the result code is read.
        ShadowLooper.idleMainLooper();
        // Passes the form's own result code, so a cancel would reach the logbook as a cancel.
        shadowOf(logbook.get()).receiveResult(started, shadowOf(form.get()).getResultCode(), null);
        // The form is closed after its result has been handed on.
        form.pause().stop().destroy();
    }

    /**
     * Builds and resumes a form from a started intent.
     */
    ActivityController<InputScreenActivity> open(Intent started) {
        // Builds the form from the given intent and brings it to resumed.
        return Robolectric.buildActivity(InputScreenActivity.class, started).setup();
    }

    @Test
    public void anEmptiedFieldDropsItsRecord() {
        // The same seeded entry as the day-view test: type 1 "120" and type 4 "5".
        Entries.save(0, 830, item(1, "120"), item(4, "5"));
        GridController grid = start();
        // An ACTION_UP at (1, 1) on the grid column starts the form for the existing entry, not a
        // new one.
        find(grid, GridColumnView.class).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
        ActivityController<InputScreenActivity> form = open(started);
        // Types an empty text into the type 4 row.
        enter(form.get(), 4, "");
        // save() needs start() to have run, since it reads the logbook.
        save(form, started);

        MonthMesswertHandler file = Entries.day(0);
        // Still one entry: emptying one field keeps the entry and its other records.
        assertEquals(1, file.getDayCount());
        assertEquals("120", RecordTable.getRecordType1(file.getEntry(0)).getText());
        // The emptied type 4 record is gone, not stored with empty text.
        assertNull(RecordTable.getRecordType4(file.getEntry(0)));
    }

    /** Plus, a glucose value, save. */
    void saveGlucose(GridController grid, String value) {
        ((ViewGroup) grid.findViewById(45456)).getChildAt(4).performClick();
        // Reads the form intent queued by the plus click.
        Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
        // Builds the form from that intent.
        ActivityController<InputScreenActivity> form = open(started);
        // Types the value into the glucose row, field length 1.
        enter(form.get(), 1, value);
        // Saves the form and hands its result to the logbook.
        save(form, started);
    }

    @Test
    public void aGlucoseValueOutsideTheSmsLimitsSendsTheSms() {
        // The settings are written before start(), so the logbook already sees these limits and
        // receiver when it opens.
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // With limits 70 and 180, only values below 70 or above 180 send a message.
        settings.setLimitMinSms("70");
        settings.setLimitMaxSms("180");
        settings.setReceiverNameSms("Dr. A");
        // The number is stored with a dash; the send below goes to 01701234, so the dash is
        // dropped.
        settings.setReceiverNumberSms("0170-1234");
        // ShadowSmsManager records the last text sent instead of sending it.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        GridController grid = start();

        // 120 lies between 70 and 180, so no message is sent.
        saveGlucose(grid, "120");
        assertNull(sms.getLastSentTextMessageParams());

        // 200 is above 180, so a message is sent.
        saveGlucose(grid, "200");
        assertEquals("01701234", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The text must hold the glucose value.
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("200"));

        // Confirmation asked first when set; Yes sends.
        sms.clearLastSentTextMessageParams();
        // With confirmation on, the alert waits for the user's answer.
        settings.setConfirmSms(true);
        saveGlucose(grid, "50");
        // The confirm dialog is up and nothing has been sent yet.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(sms.getLastSentTextMessageParams());
        // The positive button sends; idling runs what the click posted.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 50 is below 70, so the message goes out once confirmed.
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("50"));

        // Limits not in order: no alert.
        sms.clearLastSentTextMessageParams();
        // The maximum 60 is now below the minimum 70, so even 200 sends nothing.
        settings.setLimitMaxSms("60");
        saveGlucose(grid, "200");
        // Confirmation is still on, yet no send is seen.
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void theBolusCalculatorsResultIsCopiedIntoTheBolusField() {
        // The profile is set before start(), so the calculator reads these values.
        ProfileSettings profile = ProfileSettings.getInstance(RuntimeEnvironment.getApplication());
        // The target range 80 to 160 gives the target 120 that the bolus comment uses, since (80 +
        // 160) / 2 = 120.
        profile.setTargetRangeMin(80);
        profile.setTargetRangeMax(160);
        // One value for each hour of the day, so the result does not depend on the hour the test
        // runs.
        float[] correction = new float[24];
        float[] factor = new float[24];
        Arrays.fill(correction, 40f);
        Arrays.fill(factor, 1.5f);
        profile.setCorrectionRules(correction);
        profile.setBeFactors(factor);
        GridController grid = start();
        ((ViewGroup) grid.findViewById(45456)).getChildAt(4).performClick();
        Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
        ActivityController<InputScreenActivity> form = open(started);
        enter(form.get(), 1, "200");
        // Field length 3 gets 4, the amount the calculator divides by 1.5.
        enter(form.get(), 3, "4");

        // The calculator from the bolus title row: (200 - 120) / 40 = 2 and 4 / 1.5 = 2.7.
        tapRow(form.get(), 0);
        // The calculator is started for a result by the form.
        ShadowActivity.IntentForResult calc = shadowOf(form.get()).getNextStartedActivityForResult();
        ActivityController<BolusRechnerActivity> bolus = Robolectric.buildActivity(BolusRechnerActivity.class, calc.intent).setup();
        // The right nav bar button takes the result and sets result code 1.
        find(bolus.get().getWindow().getDecorView(), NavBar.class).getRightButton().performClick();
        // Result code 1 means the calculator handed back a result.
        assertEquals(1, shadowOf(bolus.get()).getResultCode());
        bolus.pause().stop().destroy();
        // Result 1 is delivered with null data, so the intent carries no values.
        shadowOf(form.get()).receiveResult(calc.intent, 1, null);
        save(form, started);

        MonthMesswertHandler file = Entries.day(0);
        // The correction part comes first, then the meal part, joined by a plus: 2 and 2.7 give
        // "2+2.7".
        assertEquals("2+2.7", RecordTable.getRecordType4(file.getEntry(0)).getText());
    }

    @Test
    public void aPhotoFromTheCameraShowsInTheGalleryAndIsDeleted() throws InterruptedException {
        // Setup order: storage first, then the photo field, then the camera.
        Context context = RuntimeEnvironment.getApplication();
        // Photos are stored on the SD card, which is mounted here.
        SettingsStore.getInstance(context).setSaveDataOnSdCard(true);
        // The SD card must be mounted for the file to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // User-defined photo field of type 11 with MODE_0, made visible so it shows in the form.
        Element photo = new Element();
        photo.setLevel(11);
        photo.setIndex(Element.MODE_0);
        photo.setSubtitle("Photo");
        UdtSpecStore.getInstance(context).addSpec(photo);
        SettingsStore.getInstance(context).addVisibleId(11);
        // Registers a capture activity, so ACTION_IMAGE_CAPTURE resolves to an app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without a resolving activity, the capture intent would have nowhere to go.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        GridController grid = start();
        ((ViewGroup) grid.findViewById(45456)).getChildAt(4).performClick();
        // The plus click has queued the form intent, which opens the form here.
        ActivityController<InputScreenActivity> form = open(shadowOf(logbook.get()).getNextStartedActivityForResult().intent);
        // Tapping row 11 starts the gallery for that field.
        tapRow(form.get(), 11);
        // The gallery is built from the intent the form started.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(form.get()).getNextStartedActivityForResult().intent).setup();
        // Used to find the gallery's nav bars.
        View decor = gallery.get().getWindow().getDecorView();

        // The camera answers with its thumbnail, as the camera app does.
        find(decor, InputScreenNavBar.class).getChildAt(1).performClick();
        // The capture is started for a result.
        ShadowActivity.IntentForResult capture = shadowOf(gallery.get()).getNextStartedActivityForResult();
        // The capture's request code is 16.
        assertEquals(16, capture.requestCode);
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // RESULT_OK with the thumbnail under the extra "data".
        shadowOf(gallery.get()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        GalleryPage page = GalleryView.getInstance().getCurrentPage();
        // The file lives in the attachments directory under the page's name.
        File file = new File(FormatUtils.getAttachmentsDir() + page.getFileName());
        // The picture was written to that file.
        assertTrue(file.exists());
        // The day is read while the form is still open, so this record was written by the gallery
        // itself.
        RecordTable day = MonthMesswertHandler.getInstance(context).getEntry(0);
        // Record 11 of the first entry holds the file name.
        assertEquals(page.getFileName(), RecordTable.getRecord(day, 11).getText());

        // A second photo a little later; a swipe from left to right shows the first again.
        Thread.sleep(1000); // the file name holds the second of the capture
        // The same intent and bitmap again; only the time, and so the name, differ.
        shadowOf(gallery.get()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // The second photo now shows.
        assertNotEquals(page.getFileName(), GalleryView.getInstance().getCurrentPage().getFileName());
        // Down at x 50 and up at x 300 is a swipe from left to right.
        GalleryView.getInstance().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        GalleryView.getInstance().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        // The swipe brings back the first photo.
        assertEquals(page.getFileName(), GalleryView.getInstance().getCurrentPage().getFileName());

        // Delete, confirmed: the shown photo's record and file go.
        find(decor, NavBar.class).getLeftButton().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion the click posted.
        ShadowLooper.idleMainLooper();
        // Another photo now shows.
        assertNotEquals(page.getFileName(), GalleryView.getInstance().getCurrentPage().getFileName());
        // The deleted photo's file is gone.
        assertFalse(file.exists());
        // The gallery is closed before the form is cancelled.
        gallery.pause().stop().destroy();

        // The form's cancel leaves the day as the gallery left it.
        find(form.get().getWindow().getDecorView(), InputSaveScreen.class).getLeftButton().performClick();
        // The cancel sets RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form.get()).getResultCode());
        // The form is closed without being saved.
        form.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w640dp-h400dp-land")
    public void theStatisticButtonShowsTheTimelineForTheChosenRange() {
        GridController grid = start();
        // The statistic bar is found by a second fixed id.
        ViewGroup bar = (ViewGroup) grid.findViewById(86483);
        // Child 2 opens the statistic detail in place of the day view.
        bar.getChildAt(2).performClick();
        SingleStatisticController detail = find(grid, SingleStatisticController.class);
        assertNotNull(detail);

        // The one-week toggle: selected alone, the timeline starts six days back.
        SelectableNavButton oneWeek = (SelectableNavButton) bar.getChildAt(2);
        oneWeek.performClick();
        // The one-week button is now selected.
        assertTrue(oneWeek.getSelectedState());
        // Selecting one week clears the button at child 1.
        assertFalse(((SelectableNavButton) bar.getChildAt(1)).getSelectedState());
        Calendar start = Calendar.getInstance();
        // Six days back plus today makes the seven days of a week.
        start.add(Calendar.DATE, -6);
        // Compares by day key, so the time of day does not matter.
        assertEquals(TimeUtils.dateKey(start), TimeUtils.dateKey(detail.getStart()));

        // The logbook button returns to the day view.
        bar.getChildAt(0).performClick();
        // The detail view is gone.
        assertNull(find(grid, SingleStatisticController.class));
        // The day view is back.
        assertNotNull(find(grid, GlucoseView.class));
    }

    /** A user-defined yes/no field "Sick" (type 12), shown in the entry form. */
    static void addSickField() {
        // Type 12 with MODE_3, added to the stored field specs.
        Element sick = new Element();
        sick.setLevel(12);
        sick.setIndex(Element.MODE_3);
        sick.setSubtitle("Sick");
        UdtSpecStore.getInstance(RuntimeEnvironment.getApplication()).addSpec(sick);
        // Made visible so the form lists the row, which tapRow finds by length 12.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).addVisibleId(12);
    }

    @Test
    public void eachRowOpensItsOwnPageAndTheRemarkIsSavedForTheDay() {
        addSickField();
        GridController grid = start();
        ((ViewGroup) grid.findViewById(45456)).getChildAt(4).performClick();
        Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
        // The form opens from the plus click.
        ActivityController<InputScreenActivity> form = open(started);

        // Each row length pairs with the page class at the same index: 2 history, 8 result, 7
        // text, 12 choice list.
        int[] rows = {2, 8, 7, 12};
        // The page classes, matched to the rows by index.
        Class[] pages = {HistoryScreen.class, ResultInputView.class, TextInputView.class, ChoiceListView.class};
        // Each pass opens one page and checks its class.
        for (int i = 0; i < rows.length; i++) {
            // Taps the row for this pass's field.
            tapRow(form.get(), rows[i]);
            // Builds the page from the intent the tap started.
            ActivityController<NavigationBarActivity> nav = Robolectric.buildActivity(NavigationBarActivity.class,
                    shadowOf(form.get()).getNextStartedActivityForResult().intent).setup();
            // Checks the page class for that row.
            assertEquals(pages[i], nav.get().getHost().getPage().getClass());
            // Only the text page of row 7 gets text, and that is the value checked after the save.
            if (rows[i] == 7) {
                find(nav.get().getWindow().getDecorView(), EditText.class).setText("new pump");
            }
            // Back leaves each page in turn.
            nav.get().onBackPressed();
            // Each page is destroyed before the next row is tapped.
            nav.pause().stop().destroy();
        }
        // Saves the form, as the user does on leaving.
        save(form, started);

        MonthMesswertHandler file = Entries.day(0);
        // The type 7 text is read from the current entry of the stored day.
        assertEquals("new pump", RecordTable.getRecordType7(file.getCurrentEntry()).getText());
    }

    /** A yes/no field: Yes picked in its choice list is saved, shows checked when opened again, and changes to No. */
    @Test
    public void aYesNoAnswerIsSavedAsPickedAndChangedWhenTheEntryIsOpenedAgain() {
        // The field and an entry at 830 exist before start().
        addSickField();
        Entries.save(0, 830, item(1, "120"));
        // Builds the logbook with the field and the entry in place.
        GridController grid = start();
        // Pass 0 picks Yes and stores TRUE_TEXT; pass 1 picks No and stores FALSE_TEXT.
        String[] saved = {Element.TRUE_TEXT, Element.FALSE_TEXT};
        // Two passes on the same entry: first Yes, then No.
        for (int pick = 0; pick < 2; pick++) {
            // Opens the saved entry again each pass, so the second pass sees the first pass's
            // answer.
            find(grid, GridColumnView.class).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // Reads the form intent from the tap.
            Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
            // Builds the form for that entry.
            ActivityController<InputScreenActivity> form = open(started);
            // Taps the yes/no row, field length 12.
            tapRow(form.get(), 12);
            ActivityController<NavigationBarActivity> choice = Robolectric.buildActivity(NavigationBarActivity.class,
                    shadowOf(form.get()).getNextStartedActivityForResult().intent).setup();
            // The choice page holds a SelectableListView.
            SelectableListView list = find(choice.get().getHost().getPage(), SelectableListView.class);
            // Finds the first CheckRow, which is Yes; No is the row after it.
            int yes = 0;
            // Moves past any row that is not a CheckRow.
            while (!(list.getAdapter().getView(yes, null, list) instanceof CheckRow)) {
                yes++;
            }
            // Yes shows checked only on the second pass, after the first pass saved it.
            assertEquals(pick == 1, ((CheckRow) list.getAdapter().getView(yes, null, list)).isChecked());
            // Clicks Yes on pass 0 and the row after it, No, on pass 1.
            list.performItemClick(list.getAdapter().getView(yes + pick, null, list), yes + pick, yes + pick);
            // Back leaves the choice page.
            choice.get().onBackPressed();
            // The choice page is closed before the form is saved.
            choice.pause().stop().destroy();
            // Saves the form and hands its result to the logbook.
            save(form, started);
            // The stored record matches the pick of this pass.
            assertEquals(saved[pick], RecordTable.getRecord(Entries.day(0).getEntry(0), 12).getText());
        }
    }

    @Test
    public void anEventIsPickedFromTheHistory() throws Exception {
        // The event list is stored before start().
        Context context = RuntimeEnvironment.getApplication();
        PairList meals = new PairList();
        meals.setName("Meals");
        StringPair breakfast = new StringPair();
        breakfast.setFirst("Breakfast");
        breakfast.setSecond("07:00");
        meals.addEntry(breakfast);
        // Replaces the stored event lists with the one list "Meals", holding "Breakfast" at 07:00.
        EventDatabase.getInstance(context).replaceEvents(context, new ArrayList(Arrays.asList(meals)));

        // Builds the logbook with the event list in place.
        GridController grid = start();
        ((ViewGroup) grid.findViewById(45456)).getChildAt(4).performClick();
        Intent started = shadowOf(logbook.get()).getNextStartedActivityForResult().intent;
        // The form opens from the plus click.
        ActivityController<InputScreenActivity> form = open(started);
        // Field length 2 is the history row.
        tapRow(form.get(), 2);
        // Builds the history page from the intent the tap started.
        ActivityController<NavigationBarActivity> history = Robolectric.buildActivity(NavigationBarActivity.class,
                shadowOf(form.get()).getNextStartedActivityForResult().intent).setup();

        // The history row "Meals" opens its entries (page 34); picking one fills the event text.
        Views.clickRow(history.get().getWindow().getDecorView(), 1);
        // The entries page is started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(history.get()).getNextStartedActivityForResult();
        // Builds the entries page from that intent.
        ActivityController<NavigationBarActivity> entries = Robolectric.buildActivity(NavigationBarActivity.class, pick.intent).setup();
        // Row 1 of the entries page picks "Breakfast".
        Views.clickRow(entries.get().getWindow().getDecorView(), 1);
        // Picking an entry sets result code 100.
        assertEquals(100, shadowOf(entries.get()).getResultCode());
        // The entries page is closed.
        entries.pause().stop().destroy();
        // The history page receives the 100 with null data.
        shadowOf(history.get()).receiveResult(pick.intent, 100, null);
        // Back leaves the history page.
        history.get().onBackPressed();
        // The history page is closed before the form is saved.
        history.pause().stop().destroy();
        // Saves the form, as the user does on leaving.
        save(form, started);

        MonthMesswertHandler file = Entries.day(0);
        // The picked event is saved as the type 2 text of the entry.
        assertEquals("Breakfast", RecordTable.getRecordType2(file.getEntry(0)).getText());
    }
}
