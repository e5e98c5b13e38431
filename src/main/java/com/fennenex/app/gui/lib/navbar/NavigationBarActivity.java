/*
 * An activity that hosts one page, picked by the integer "ViewToShow" intent extra, inside a
 * NavBar container that becomes the content view. Lifecycle callbacks pass refresh and release on
 * to both the host and its page. They also register and unregister the activity with
 * ActivityTracker, AlertDialogQueue and WaitingDialog. Leaving via the back key or closeScreen is
 * blocked while the page reports an error message, which is shown instead. NFC foreground dispatch
 * is turned on only for the device-list screen.
 */
package com.fennenex.app.gui.lib.navbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennenex.app.gui.about.About;
import com.fennenex.app.gui.devices.BleDeviceView;
import com.fennenex.app.gui.devices.BluetoothView;
import com.fennenex.app.gui.devices.DeviceListView2;
import com.fennenex.app.gui.inputscreen.ChoiceListView;
import com.fennenex.app.gui.inputscreen.EntryInputView;
import com.fennenex.app.gui.inputscreen.HistoryScreen;
import com.fennenex.app.gui.inputscreen.InputScreenNavBar;
import com.fennenex.app.gui.inputscreen.ResultInputView;
import com.fennenex.app.gui.inputscreen.TextInputView;
import com.fennenex.app.gui.inputscreen.ValueEntryScreen;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.NavListBar;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.settings.HealthTab;
import com.fennenex.app.gui.settings.MoreTab;
import com.fennenex.app.gui.settings.SettingsView;
import com.fennenex.app.gui.settings3.DisplayOptionsPage;
import com.fennenex.app.gui.settings3.DisplaySettingsView;
import com.fennenex.app.gui.settings3.LanguagePage;
import com.fennenex.app.gui.settings3.SmsSettingsView;
import com.fennenex.app.gui.settings3.StatusBarPanel;
import com.fennenex.app.gui.settings3.StorageSettingsView;
import com.fennenex.app.gui.settings3.SyncSettingsPage;
import com.fennenex.app.gui.settings3.TimeFormatPage;
import com.fennenex.app.gui.settings3.ToggleSettingsPage;
import com.fennenex.app.gui.preferences.panel.PreferencePanel;
import com.fennenex.app.gui.settings2.GlucoseRangeSettingsView;
import com.fennenex.app.gui.settings2.GlucoseUnitsView;
import com.fennenex.app.gui.settings2.ListOptionsView;
import com.fennenex.app.gui.settings2.ReminderSettingsView;
import com.fennenex.app.gui.settings2.WeightUnitSettingsView;
import com.fennenex.app.gui.license.LicenseView;
import com.fennenex.app.gui.license.SubscriptionView;
import com.fennenex.app.gui.trend.options.OptionsPage;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.nfc.NfcHelper;

public class NavigationBarActivity extends Activity {

    /**
     * The page's getErrorMessage decides the outcome: a non-null message is shown in an "Error"
     * info dialog and the activity stays open; null finishes the activity.
     */
    public final void closeScreen() {
        String msg = host.getPage().getErrorMessage();
        if (msg != null) {
            AlertDialogQueue.showInfo("Error", msg);
        } else {
            finish();
        }
    }

    public final NavBar getHost() {
        return host;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 is handled first, whatever the request code. Request 101 with
        // RESULT_OK restarts discovery on devicePage, which is set only by view type 31.
        if (resultCode == 100) {
            HistoryScreen.fillFromSelection(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            devicePage.startDiscovery();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is tracked before anything else, and untracked in onDestroy.
        ActivityTracker.instance.trackActivity(this);

        this.host = new NavBar(this);

        Intent intent = this.getIntent();

        // This is -1 when the extra is absent, and -1 matches none of the cases below.
        this.viewType = intent.getIntExtra("ViewToShow", -1);
        // This is -1 when absent. It is passed only to the Bluetooth, device-list and BLE device
        // pages.
        this.deviceId = intent.getIntExtra("DeviceId", -1);

        // The intent's view id selects the page hosted by this activity
        switch (this.viewType) {
            case 3:
                HealthTab healthTab = new HealthTab(this);
                this.host.setPage(healthTab);
                break;

            case 4:
                MoreTab moreTab = new MoreTab(this);
                this.host.setPage(moreTab);
                break;

            case 1:
                InputScreenNavBar inputScreen = new InputScreenNavBar(this);
                this.host.setPage(inputScreen);
                break;

            // The page is also kept in devicePage, so onActivityResult can restart its discovery.
            case 31:
                this.devicePage = new BluetoothView(this, this.deviceId);
                this.host.setPage(this.devicePage);
                break;

            case 33:
                HistoryScreen history = new HistoryScreen(this);
                this.host.setPage(history);
                break;

            case 34:
                NavListBar navListBar = new NavListBar(this);
                this.host.setPage(navListBar);
                break;
            // Only this view type sets deviceScreen, which onResume reads to enable NFC foreground
            // dispatch.
            case 35:
                DeviceListView2 dlv = new DeviceListView2(this, this.deviceId);
                this.host.setPage(dlv);
                this.deviceScreen = true;
                break;

            case 36:
                BleDeviceView deviceView = new BleDeviceView(this, this.deviceId);
                this.host.setPage(deviceView);
                break;

            case 37:
                ToggleSettingsPage tgPage = new ToggleSettingsPage(this);
                this.host.setPage(tgPage);
                break;

            // View types 0 and 21 both create a ValueEntryScreen.
            case 0:
                ValueEntryScreen valueEntry = new ValueEntryScreen(this);
                this.host.setPage(valueEntry);
                break;

            case 23:
                DisplaySettingsView displaySettingsView = new DisplaySettingsView(this);
                this.host.setPage(displaySettingsView);
                break;
            case 24:
                SmsSettingsView smsSettingsView = new SmsSettingsView(this);
                this.host.setPage(smsSettingsView);
                break;
            case 18:

                SettingsView settingsView = new SettingsView(this);
                this.host.setPage(settingsView);

                break;

            case 15:
                com.fennenex.app.gui.settings4.SettingsView advancedSettings = new com.fennenex.app.gui.settings4.SettingsView(this);
                this.host.setPage(advancedSettings);
                break;

            case 29:
                StorageSettingsView storageSettingsView = new StorageSettingsView(this);
                this.host.setPage(storageSettingsView);
                break;

            case 5:
                About about = new About(this);
                this.host.setPage(about);
                break;

            case 6:
                WeightUnitSettingsView unitSettingsView = new WeightUnitSettingsView(this);
                this.host.setPage(unitSettingsView);
                break;

            case 7:
                GlucoseUnitsView unitsView = new GlucoseUnitsView(this);
                this.host.setPage(unitsView);
                break;

            case 8:
                ReminderSettingsView reminderSettingsView = new ReminderSettingsView(this);
                this.host.setPage(reminderSettingsView);
                break;

            case 9:
                GlucoseRangeSettingsView glucoseRangeSettingsView = new GlucoseRangeSettingsView(this);
                this.host.setPage(glucoseRangeSettingsView);
                break;

            case 32:
                ListOptionsView listOptionsView = new ListOptionsView(this);
                this.host.setPage(listOptionsView);
                break;

            case 10:
                LanguagePage languagePage = new LanguagePage(this);
                this.host.setPage(languagePage);
                break;

            case 11:
                TimeFormatPage addtimePage = new TimeFormatPage(this);
                this.host.setPage(addtimePage);
                break;

            case 12:
                DisplayOptionsPage displOpts = new DisplayOptionsPage(this);
                this.host.setPage(displOpts);
                break;

            case 13:
                SyncSettingsPage syncSettingsPage = new SyncSettingsPage(this);
                this.host.setPage(syncSettingsPage);
                break;

            case 17:
                ChoiceListView choiceListView = new ChoiceListView(this);
                this.host.setPage(choiceListView);
                break;

            case 14:
                OptionsPage optionsPage = new OptionsPage(this);
                this.host.setPage(optionsPage);
                break;

            case 16:
                StatusBarPanel statusPanel = new StatusBarPanel(this);
                this.host.setPage(statusPanel);
                break;


            case 19:
                SubscriptionView subscriptionView = new SubscriptionView(this);
                this.host.setPage(subscriptionView);
                break;
            case 20:
                LicenseView licenseView = new LicenseView(this);
                this.host.setPage(licenseView);
                break;
            case 25:
                // View types 25 to 28 share PreferencePanel and differ only in the integer 0 to 3
                // passed to it.
                PreferencePanel picker = new PreferencePanel(this, 0);
                this.host.setPage(picker);
                break;

            case 26:
                PreferencePanel multiPicker = new PreferencePanel(this, 1);
                this.host.setPage(multiPicker);
                break;

            case 27:
                PreferencePanel alarmPicker = new PreferencePanel(this, 2);
                this.host.setPage(alarmPicker);
                break;
            case 28:
                PreferencePanel reminderPicker = new PreferencePanel(this, 3);
                this.host.setPage(reminderPicker);
                break;

            case 21:
                ValueEntryScreen valueEntryScreen = new ValueEntryScreen(this);
                this.host.setPage(valueEntryScreen);
                break;

            case 22:
                TextInputView text = new TextInputView(this);
                this.host.setPage(text);
                break;

            case 30:
                EntryInputView entryInputView = new EntryInputView(this);
                this.host.setPage(entryInputView);
                break;

            case 2:
                ResultInputView resultInputView = new ResultInputView(this);
                this.host.setPage(resultInputView);
                break;
        }

        // The window title is taken from the chosen page, and the host is set as the content view
        // only after the page is attached.
        this.setTitle(this.host.getPage().getTitle());
        this.setContentView(this.host);
    }

    /**
     * Dialog creation and both onPrepareDialog overloads delegate to AlertDialogQueue with the
     * same id, so the queue owns dialog content.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        return AlertDialogQueue.createDialog(id, this);
    }

    @Override
    public void onDestroy() {
        ActivityTracker.instance.untrackActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity stays open while the error is
        // shown; every other key, and back without an error, falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String msg = this.host.getPage().getErrorMessage();
            if (msg != null) {
                AlertDialogQueue.showInfo("Error", msg);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents are passed to NfcHelper; no other handling happens here.
        NfcHelper.handleIntent(this, intent);
    }

    @Override
    public void onPause() {
        // The activity is unhooked from the dialog helpers before it goes to the background, and
        // the same "NavigationBarActivity" tag used in onResume is unregistered.
        AlertDialogQueue.clearCurrentActivity();
        WaitingDialog.unregisterActivity("NavigationBarActivity");
        // Marking paused before the release calls lets onStop skip a second release of the page.
        this.paused = true;
        this.host.release();
        this.host.getPage().release();

        // Foreground dispatch is disabled on every pause, even though onResume enables it only for
        // the device screen.
        NfcHelper.disableForegroundDispatch(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, Bundle args) {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    @Override
    public void onResume() {
        // The activity is published to ContextHolder before super.onResume, so code that runs
        // later in resume can reach it.
        ContextHolder.setActivity(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        super.onResume();
        // The host and page are refreshed after super.onResume, then a layout pass is requested so
        // that sizes and shrunk text are recomputed.
        this.host.refresh();
        this.host.getPage().refresh();
        this.host.requestLayout();
        WaitingDialog.registerActivity(this, "NavigationBarActivity");
        AlertDialogQueue.setCurrentActivity(this);
        this.paused = false;

        // NFC dispatch is enabled only when view type 35 set deviceScreen.
        if (this.deviceScreen) {
            NfcHelper.enableForegroundDispatch(this);
        }
    }

    @Override
    public void onStop() {
        // The page is released here only if onPause has not already released it in this cycle.
        if (!this.paused) {
            this.host.getPage().release();
        }

        super.onStop();
    }

    /**
     * This holds the raw "ViewToShow" value read in onCreate.
     */
    private int viewType;
    private NavBar host;
    /**
     * This is true between onPause and the next onResume.
     */
    private boolean paused = false;
    private int deviceId;
    private boolean deviceScreen = false;
    /**
     * This stays null unless view type 31 was shown.
     */
    private BluetoothView devicePage = null;

}
