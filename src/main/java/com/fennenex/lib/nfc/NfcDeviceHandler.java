package com.fennenex.lib.nfc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Vector;

/**
 * This class handles an NFC connection.
 * It is responsible for starting an extra thread for communication
 * with the handheld tag.
 */
public final class NfcDeviceHandler implements DialogInterface.OnClickListener, DeviceSelectionListener {

	/**
	 * Guards state across the NFC intent thread, dialog callbacks and worker threads.
	 */
	private static final Object lock = new Object();
	
	/**
	 * State 0 is idle, 1 is a connection in progress, and 2 is waiting for the user to pick a
	 * device in the choice dialog.
	 */
	private static int state = 0;
	
	private Activity activity;
	
	private Intent intent;
	
	private int deviceIndex;

	// devices offered in the choice dialog
	private MeterDriver[] choices;

	private NfcDeviceHandler(Activity activity, int deviceIndex) {
		this.activity = activity;
		this.deviceIndex = deviceIndex;
	}
	
	/**
	 * Handle NFC device based on a scanned intent.
	 * If multiple devices are found the user has to choose.
	 * All devices have to be at the highest preference level
	 * and has to be NFC enabled.
	 * @param activity the activity instance
	 * @param intent the received intent
	 */
	public static void handleTag(Activity activity, Intent intent) {
		// synchronize communication start for NFC
		// if several tags approach the reader at the same time
		// only one of them gets processed
		synchronized (lock) {
			// only one connection is processed at one time
			if (state != 0) {
				// A second tag seen while a connection or choice is pending is dropped, not
				// queued.
				return;
			} else {
				state = 1;
			}
		}

		// continue with the tag
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// A tag id already stored in settings maps to a device type; -1 means the tag has never
		// been read successfully.
		int id = SettingsStore.getInstance(activity).getIntForKey(tag.getId());
		if (id == -1) {
			Vector<MeterDriver> list = DeviceRegistry.getPreferredDevices();
			// collect the devices which are enabled for NFC
			MeterDriver[] nfcDevices = new MeterDriver[list.size()];
			int k = 0;
			for (MeterDriver driver : list) {
				if (SettingsStore.getInstance(activity).isNfcEnabledForDevice(driver.getType())) {
					nfcDevices[k] = driver;
					k++;
				}
			}
			// With exactly one NFC device it is used directly; with zero, the scan is dropped.
			if (k > 1) {
				// multiple devices are registered for NFC
				// ask user to choose
				String[] devices = new String[k];
				for (int j = 0; j < k; j++) {
					devices[j] = nfcDevices[j].getName();
				}
				// Set outside the lock, which is safe only because state is already 1 and every
				// other caller returns early.
				state = 2;
				// Index -1 means no device chosen yet; onClick fills it in once a list item is
				// tapped.
				NfcDeviceHandler handler = new NfcDeviceHandler(activity, -1);
				handler.intent = intent;
				handler.choices = nfcDevices;
				AlertDialogQueue.showChoiceAlert("", devices, handler);
				return;
			} else if (k == 1) {
				// use single device, user will decide
				NfcProcessor.start(activity, nfcDevices[0], new NfcDeviceHandler(activity, nfcDevices[0].getType()), intent);
			} else {
				synchronized (lock) {
					state = 0;
				}
			}
		} else {
			NfcProcessor.start(activity, (MeterDriver)DeviceRegistry.findDevice(id), new NfcDeviceHandler(activity, id), intent);
		}
	}

	@Override
	public final void onDeviceSelected(MeasurementDevice driver, ParseResult result, BluetoothResult br) {
		WaitingDialog.setDialogShowed(false, "NFCDeviceHandler");
		String message;
		if (result.getTotal() > 0) {
			DisplaySettings.getInstance().setEnabled(true);
			DisplaySettings.getInstance().setAutoSave(false);
			DisplaySettings.getInstance().setHints(true);
			DisplaySettings.getInstance().setAnimationsEnabled(true);
			DisplaySettings.getInstance().enableSync();
			DisplaySettings.getInstance().setSound(false);
			DisplaySettings.getInstance().setAnimations(false);
			Tag tag = br.getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// The tag id is remembered only after at least one event was imported, so later scans
			// skip the choice dialog.
			SettingsStore.getInstance(activity).setIntForKey(deviceIndex, tag.getId());
			SettingsStore.getInstance(activity).updateLastReadValueTimestamp(
					br.getErrorMessage(), 
					TimeUtils.toEpochSeconds(result.getDayCount(), result.getEvent().getTime()));
			message = GlucoseFormatter.buildDayTotalsSummary(result, activity);
		} else {
			String last = TimeUtils.formatEpochSeconds(SettingsStore.getInstance(activity).getLastReadValueTimestamp(br.getErrorMessage()), activity);
			// When nothing new was read, the message shows the timestamp of the last successful
			// read for this serial.
			message = Translations.getInstance(activity).getTextWithOneArg(activity, "5312", last);
		}
		AlertDialogQueue.showInfoAlertWithListener("", message, this);
	}

	@Override
	public final void onMessage(String message) {
		WaitingDialog.setDialogShowed(false, "NFCDeviceHandler");
		DisplaySettings.getInstance().setEnabled(true);
		DisplaySettings.getInstance().setAutoSave(false);
		DisplaySettings.getInstance().setHints(true);
		DisplaySettings.getInstance().setAnimationsEnabled(true);
		DisplaySettings.getInstance().enableSync();
		DisplaySettings.getInstance().setSound(false);
		DisplaySettings.getInstance().setAnimations(false);
		AlertDialogQueue.showInfoAlertWithListener("Error", message, this);
	}
	
	@Override
	public final void onCancel() {
		// just unlock
		synchronized (lock) {
			// Releases the NFC mutex taken in StartTask.run, letting the next tag start.
			NamedMutex.forNfc().unlock();
			state = 0;
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Tapping a list item only records the selection, and the positive button then starts
		// reading; a positive press with no selection resets the state.
		if (state == 2) { // 2 = choose
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (deviceIndex >= 0) {
					state = 1;
					NfcProcessor.start(activity, (MeterDriver)DeviceRegistry.findDevice(deviceIndex), this, intent);
				} else {
					synchronized (lock) {
						// Here no NFC mutex is held yet, so only the state is reset.
						state = 0;
					}
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// just unlock
				synchronized (lock) {
					state = 0;
				}
			} else if (which >= 0) {
				MeterDriver selectedDriver = choices[which];
				deviceIndex = selectedDriver.getType();
			}
		} else {
			// just unlock
			synchronized (lock) {
				// This branch handles closing the result or error alert, which ends the connection
				// started by StartTask.
				NamedMutex.forNfc().unlock();
				state = 0;
			}
		}
		
	}
}
