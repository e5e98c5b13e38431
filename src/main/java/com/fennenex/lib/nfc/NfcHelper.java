package com.fennenex.lib.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Build;

import com.fennenex.lib.SettingsStore;

/**
 * This class assists in NFC based communication.
 */
public final class NfcHelper {

	/**
	 * Zero means off or not available.
	 * One means on and available.
	 */
	private static int nfcState = -1;

	/**
	 * Enable foreground dispatch.
	 * This lets the current activity intercept scanned tags
	 * before the OS decides to launch an appropriate handler.
	 * @param activity the activity
	 */
	public static void enableForegroundDispatch(Activity activity) {

		// Is NFC used at all?
		if (SettingsStore.getInstance(activity).hasNfcEnabledDevices()) {

			// Is it available?
			if (nfcState == -1) {
				// Detection runs once and caches its result in nfcState for the life of the
				// process.
				detectNfc(activity);
			}

			if (nfcState == 0) { // not available (anymore)
				return;
			}

			Intent intent = new Intent(activity, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The PendingIntent must be mutable so the system can add the tag extras.
			int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0 , intent, piFlags);
			IntentFilter[] filters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
			// Only NfcV (ISO 15693) tags are dispatched to this activity.
			String[][] techList = new String[][] { new String[] { NfcV.class.getName() } };

			try {
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
				// A null adapter throws here and is swallowed along with any other failure.
				adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
			} catch (Throwable t) {
				// adapter missing or not usable
			}
		}
	}

	/**
	 * This is called if a tag is scanned.
	 * @param activity the current activity
	 * @param intent the received intent
	 */
	public static void handleIntent(Activity activity, Intent intent) {

		// Is it available?
		if (!isNfcAvailable(activity)) {
			return;
		}

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (tag == null) {
			return;
		}

		// Tags that do not support NfcV are ignored without touching handler state.
		NfcV nfcv = NfcV.get(tag);

		if (nfcv == null) {
			return;
		}

		NfcDeviceHandler.handleTag(activity, intent);
	}

	/**
	 * Disable the foreground dispatching.
	 * @param activity the current activity
	 */
	public static void disableForegroundDispatch(Activity activity) {

		// Is it available?
		if (nfcState == -1) {
			detectNfc(activity);
		}

		if (nfcState == 0) { // not available (anymore)
			return;
		}

		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
			adapter.disableForegroundDispatch(activity);
		} catch (Throwable t) {
			// adapter missing or not usable
		}
	}

	/**
	 * Is NFC available?
	 * @param activity the current activity
	 * @return true if it is available
	 */
	public static boolean isNfcAvailable(Activity activity) {
		if (nfcState == -1) {
			detectNfc(activity);
		}
		return nfcState == 1;
	}

	/**
	 * A failure while probing counts as no NFC, so it is not probed again.
	 */
	private static void detectNfc(Activity activity) {
		try {
			if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
				nfcState = 1;
			} else {
				nfcState = 0;
			}
		} catch (Throwable t) {
			// not available
			nfcState = 0;
		}
	}

}
