package com.fennenex.lib.nfc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

import java.util.Vector;

/**
 * This is an NFC processor which is started in a new thread.
 * It handles the communication with an NFC tag and the processing of the data.
 */
public final class NfcProcessor implements DialogInterface.OnClickListener {
	
	private Activity activity;
	
	private MeterDriver driver;
	
	private DeviceSelectionListener listener;
	
	private BluetoothResult result;
	
	private Vector records;
	
	NfcProcessor() {
		// do nothing
	}
	
	/**
	 * The DB mutex is held across conversion and the listener callback, and the finally block
	 * releases it even if either throws.
	 */
	final void processRecords() {
		try {
			NamedMutex.forDb().lock();
			ParseResult parseResult = driver.toResult(records, result, activity);
			listener.onDeviceSelected(driver, parseResult, result);
		} catch (Exception e) {
			AppLogger.getInstance();
			AppLogger.logError("NFCProcessor", "Error: " + e + "; " + e.getMessage());
			// Errors go back through the listener so that its alert click can release the NFC
			// mutex.
			listener.onMessage("Error: " + e.toString() + ". " + e.getMessage());
		} finally {
			NamedMutex.forDb().unlock();
		}
	}

	/**
	 * Start processor.
	 * This is called from the NFC device
	 * handler to process the tag.
	 * @param activity the activity instance
	 * @param driver the driver to use for the tag
	 * @param blList the bluetooth listener
	 * @param intent the scanned intent 
	 */
	public static void start(Activity activity, MeterDriver driver, DeviceSelectionListener blList, Intent intent) {
		// Runs off the calling thread, so reading the tag never blocks the UI.
		new Thread(new StartTask(activity, driver, intent, blList)).start();
	}
	
	/**
	 * Process the tag.
	 * @param activity the activity instance
	 * @param driver the driver to use for the tag
	 * @param listener the bluetooth listener
	 * @param result the communication result
	 * @param intent the scanned intent
	 */
	public final void process(Activity activity, MeterDriver driver, DeviceSelectionListener listener, BluetoothResult result, Intent intent) {
		this.driver = driver;
		this.activity = activity;
		this.listener = listener;
		this.result = result;
		try {
			// The fields are set before parsing because onClick and processRecords later read them
			// from other threads.
			records = driver.parseRecords(driver.parseIntent(intent, result), result, activity);
		} catch (Exception e) {
			AppLogger.getInstance();
			AppLogger.logError("NFCProcessor", "Error: " + e + "; " + e.getMessage());
			listener.onMessage("Error: " + e.getMessage());
			return;
		}
		// An empty record list still goes through onMessage, which lets the handler show the alert
		// and unlock.
		if (records.size() == 0) {
			listener.onMessage(Translations.getInstance(activity).getText(activity, "5330"));
		} else {
			// The serial number is carried in the result's error message field.
			if (SettingsStore.getInstance(activity).hasDeviceSerialNumber(this.driver.getType(), result.getErrorMessage())) {
				// the device serial is already known
				processRecords();
			} else {
				// the device serial is unknown. ask the user.
				WaitingDialog.setDialogShowed(false, "NFCProcessor");
				// The NFC mutex stays held while the user answers; onClick either continues the
				// work or cancels, which unlocks it.
				AlertDialogQueue.showMessageAlertWithId(this.driver.getType(), 
						result.getErrorMessage(), 
						Translations.getInstance(activity).getTextWithOneArg(activity, "692", this.driver.getName()), 
						this);
			}
		}
		
		AppLogger.getInstance();
		AppLogger.logError("NFCProcessor", "NFCThread finished");
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			WaitingDialog.setDialogShowedWithMessage(true, "NFCProcessor", Translations.getInstance(activity).getText(activity, "958").replaceAll("\\.", ""));
			// add the new device serial number to settings
			SettingsStore.getInstance(activity).addDeviceSerialNumber(driver.getType(), result.getErrorMessage());
			// Processing moves to a new thread, so the DB work does not run on the dialog's click
			// thread.
			new Thread(new ProcessTask(this)).start();
		} else {
			listener.onCancel();
		}
	}
}
