package com.fennenex.lib.nfc;

import android.app.Activity;
import android.content.Intent;

import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

/**
 * Start communication thread.
 */
final class StartTask implements Runnable {
	final Intent intent;
	final Activity activity;
	final MeterDriver driver;
	final DeviceSelectionListener listener;
	
	/**
	 * Create start task.
	 * @param activity the activity instance
	 * @param driver the device driver to use
	 * @param intent the intent to work with
	 * @param listener the selection listener
	 */
	StartTask(Activity activity, MeterDriver driver, Intent intent, DeviceSelectionListener listener) {
		this.activity = activity;
		this.driver = driver;
		this.intent = intent;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		// Blocks until any earlier NFC session is released through onCancel or the final alert
		// click in NfcDeviceHandler.
		NamedMutex.forNfc().lock();
		
		AppLogger.getInstance();
		AppLogger.logError("NFCProcessor", "thread started");
		WaitingDialog.setDialogShowedWithMessage(true, "NFCDeviceHandler", Translations.getInstance(activity).getText(activity, "958").replaceAll("\\.", ""));
		
		BluetoothResult result = new BluetoothResult();
		result.setSuccessful(true);
		// The avoid-clones setting for this device reaches the driver through the notify flag.
		result.setNotifyEnabled(SettingsStore.getInstance(activity).isAvoidClonesForDevice(driver.getType()));
		result.setIntent(intent);
		
		new NfcProcessor().process(activity, driver, listener, result, intent);
	}
}
