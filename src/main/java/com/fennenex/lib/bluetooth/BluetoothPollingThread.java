/*
 * Runs one background polling pass over configured Bluetooth measurement devices and reacts to
 * what they return. start() stores the context and spawns a thread for run(), which skips the pass
 * if the Bluetooth mutex is held or the previous pass ended under five seconds ago. Otherwise it
 * holds a partial wake lock, gathers devices from paired names and stored serial numbers, and
 * hands them to a BluetoothDataReader with itself as listener. Results arrive in onDeviceSelected,
 * which resets display settings, may send an SMS for an out-of-range value and shows a detail
 * dialog; onMessage only resets the display and refreshes.
 */
package com.fennenex.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.PowerManager;

import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.SmsSender;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Set;
import java.util.Vector;

/**
 * Handler that polls the serial bluetooth connections.
 *
 * 
 */
public final class BluetoothPollingThread implements
            DeviceSelectionListener, Runnable {

    /**
     * Random session id
     */
    public long sessionId = (long) (Math.random() * Long.MAX_VALUE);

    /**
     * Application context
     */
    private Context context;

    /**
     * Start the polling thread
     * @param ctx the context
     */
    public void start(final Context ctx) {
        // The context must be set before the thread starts, because run() reads it immediately for
        // settings and the power service.
        context = ctx;
        // Each call starts a new thread; overlapping passes are filtered by the mutex in run().
        final Thread t = new Thread(this);
        t.start();
    }

    /**
     * Called when the bluetooth device was successfully read.
     *
     * @param device the selected device
     * @param result2 the parse result
     * @param result the bluetooth result
     */
    @Override
    public void onDeviceSelected(final MeasurementDevice device, final ParseResult result2,
            final BluetoothResult result) {
        AppLogger.getInstance().logError("DiamondMiniThreadHandler", "onDeviceComplete: " + sessionId);
        // Stays null unless a count at index 1 is positive; it then holds the formatted reading
        // used by both the SMS and the dialog.
        String msg = null;

        // A null parse result does nothing, with no display reset and no refresh, unlike
        // onMessage.
        if (result2 != null) {
            // Any parsed record applies the same fixed display settings as onMessage and posts a
            // grid refresh.
            if (result2.getTotal() > 0) {
                DisplaySettings.getInstance().setEnabled(true);
                DisplaySettings.getInstance().setAutoSave(false);
                DisplaySettings.getInstance().setHints(true);
                DisplaySettings.getInstance().setAnimationsEnabled(true);
                DisplaySettings.getInstance().enableSync();
                DisplaySettings.getInstance().setSound(false);
                DisplaySettings.getInstance().setAnimations(false);
                GridController.postRefresh();
            }

            if (result2.getCount(1) > 0) {
                final Item item = result2.getEvent().getItem();
                final String time = TimeUtils.formatTime(result2.getEvent().getTime(), context);
                final String date = TimeUtils.formatDateKey(result2.getDayCount(), context);
                // The item text and both SMS limits are parsed as integers; a non-numeric text
                // throws NumberFormatException out of this method.
                final int glucoseValue = Integer.parseInt(item.getText());
                final int min = Integer.parseInt(SettingsStore.getInstance(context).getLimitMinSms());
                final int max = Integer.parseInt(SettingsStore.getInstance(context).getLimitMaxSms());

                String unit = "";
                // Profile unit 0 gives mg/dl and any other value gives mmol/l; the label is only
                // appended to text and the value is not converted.
                if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
                    unit = "mg/dl";
                } else {
                    unit = "mmol/l";
                }
                msg = FormatUtils.convertSignedNumber(String.valueOf(glucoseValue), context);

                // Alerts only when both limits are positive, max exceeds min and the value lies
                // strictly outside; with min 70 and max 180, 65 or 181 alert but 70 and 180 do
                // not, and a zero limit disables alerts.
                if (min > 0 && max > 0 && max > min && (glucoseValue < min || glucoseValue > max)) {
                    final String name = SettingsStore.getInstance(context).getReceiverNameSms();
                    String phone = SettingsStore.getInstance(context).getReceiverNumberSms();
                    final String patient = SettingsStore.getInstance(context).getPatientNameSms();

                    // A null or empty number skips the SMS while the dialog below still shows;
                    // dashes are removed before sending.
                    if (phone != null && phone.length() > 0) {
                        phone = phone.replaceAll("-", "");
                        // The text is the translation for key 255 filled with the receiver name,
                        // the patient name and the value followed by the unit.
                        final String text = Translations.getInstance(context).getTextWithThreeArgs(context,
                                    "255", name, patient, msg + " " + unit);
                        final SmsSender sms = new SmsSender(phone, text);
                        sms.send();
                    }
                }

                // Shown for every reading with a positive count, in or out of range, passing the
                // result's error message as the second argument.
                AlertDialogQueue.showDetailedAlert(device.getName(), result.getErrorMessage(), msg, unit, date + " " + time, "Ok",
                        device.loadIcon(context));
            }
        }
    }

    /**
     * Called if a message was received.
     *
     * @param msg the message
     */
    @Override
    public void onMessage(final String msg) {
        // The message text only reaches the log; the user sees the same display reset and refresh
        // as after a read.
        AppLogger.getInstance().logError("DiamondMiniThreadHandler", "onDeviceError: " + sessionId + "; " + msg);
        DisplaySettings.getInstance().setEnabled(true);
        DisplaySettings.getInstance().setAutoSave(false);
        DisplaySettings.getInstance().setHints(true);
        DisplaySettings.getInstance().setAnimationsEnabled(true);
        DisplaySettings.getInstance().enableSync();
        DisplaySettings.getInstance().setSound(false);
        DisplaySettings.getInstance().setAnimations(false);
        GridController.postRefresh();
    }

    /**
     * Called if the receiver was cancelled.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Reads the data
     */
    @Override
    public void run() {
        // don't run if there is another BT thread running
        if (!NamedMutex.forBluetooth().tryLock()) {
            // Another pass holds the Bluetooth mutex, so this one exits without touching the
            // last-end timestamp.
            AppLogger.getInstance().logError("BTPollingThreadHandler", "Mutex locked");
            return;
        }
        final long lastEnd = SettingsStore.getInstance(context).getLastBtPollingThreadEnd();
        // A pass starting under 5000 ms after the previous end is dropped, for example one started
        // 3000 ms later; this early return must unlock itself because it bypasses the unlock at
        // the end.
        if (System.currentTimeMillis() - lastEnd < 5000) {
            AppLogger.getInstance().logError("BTPollingThreadHandler", "Timediff too short");
            NamedMutex.forBluetooth().unlock();
            return;
        }
        
        // keep the CPU awake while polling
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running during the reads and is released as the last
        // step of run().
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                 "BTBroadcastReceiver");
        wl.acquire();

        // Without an adapter this is null, and the exception from the next call is caught below,
        // so the mutex and wake lock are still released.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            final Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            final int[] devices = SettingsStore.getInstance(context).getPollingDevices();
            final Vector selectedDevices = new Vector();

            // paired devices - BLE or BT
            for (final BluetoothDevice btdev : bondedDevices) {
                // Each bonded device is matched against every configured type by trimmed name
                // equal to the model; this loop has no contains check, so two paired devices of
                // one model add it twice.
                for (final int devType : devices) {
                    final MeasurementDevice bleDev = DeviceRegistry.findDevice(devType);
                    if (bleDev != null && btdev.getName() != null
                            && btdev.getName().trim().equals(bleDev.getModel())) {
                        selectedDevices.add(bleDev);      // add device
                    }
                }
            }

            // unpaired devices with known serial numbers
            for (final int devType : devices) {
                // The second loop adds special-type devices that need not be paired but have
                // stored serial numbers, skipping any already selected.
                final MeasurementDevice bleDev = DeviceRegistry.findDevice(devType);
                if (bleDev == null) {
                    continue;
                }
                if (DeviceRegistry.isSpecialType(bleDev)
                        && SettingsStore.getInstance(context).getDeviceSerialNumbers(devType).length > 0 
                        && !selectedDevices.contains(bleDev)) {
                    selectedDevices.add(bleDev);      // add device
                }
            }
            
            // The reader runs synchronously on this thread, so the mutex stays held until every
            // selected device has been handled.
            if (selectedDevices.size() > 0) {    // some devices to be read            
                final BluetoothDataReader reader = new BluetoothDataReader();
                final BluetoothResult result = new BluetoothResult();
                reader.readDevices(selectedDevices, this, result, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlock and timestamp sit after the try so they also run after a caught exception; the
        // timestamp starts the 5000 ms cooldown checked above.
        NamedMutex.forBluetooth().unlock();
        SettingsStore.getInstance(context).setLastBtPollingThreadEnd(System.currentTimeMillis());
        wl.release();
    }
}
