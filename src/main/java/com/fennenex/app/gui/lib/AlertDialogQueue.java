/*
 * Queues alert items and shows them one at a time on whichever activity is registered as current.
 * The show* methods give each item an id and append it to pendingAlerts, while showDetailedAlert
 * and saveInfoAlert write items to numbered files instead. showNextAlert picks the first unshown
 * queued item, or else loads the oldest saved file, and posts its id to the UI thread.
 * createDialog builds a dialog for such an id and updateDialog refills an existing one from the
 * item; both dispatch on the id's low 8 bits. Each dialog built here reports dismissal to the
 * shared instance, whose onDismiss drops the queue head and shows the next item, while a flag in
 * the activity's intent keeps a second alert from being posted while one is open.
 */
package com.fennenex.app.gui.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.view.View;

import com.fennenex.app.gui.devices.DeviceInfoView;
import com.fennenex.app.gui.devices.DevicePreviewView;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.layout.AlertShowRunnable;
import com.fennenex.lib.layout.ChoiceAlert;
import com.fennenex.lib.layout.DateAlert;
import com.fennenex.lib.layout.DetailedAlert;
import com.fennenex.lib.layout.MessageAlert;
import com.fennenex.lib.layout.PanelAlert;
import com.fennenex.lib.layout.QuestionAlert;
import com.fennenex.lib.listeners.ExportableItem;
import com.fennenex.lib.strings.Translations;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public final class AlertDialogQueue implements
		OnDismissListener {

	/**
	 * Single listener object given to every dialog built in createDialog, so all dismissals reach
	 * onDismiss.
	 */
	private static final AlertDialogQueue instance = new AlertDialogQueue();

	/**
	 * Activity that alerts are shown on; while it is null, showNextAlert leaves items queued.
	 */
	private static Activity currentActivity;

	// contains all alert items to be displayed
	private static Vector pendingAlerts = new Vector();

	/**
	 * Builds a new dialog for a queued item, or returns null when no pending item has this id or
	 * when the low 8 bits match none of the handled types. The AlertDialogs are made
	 * non-cancelable, so they close only through their buttons.
	 */
	public static AlertDialog createDialog(final int id, final Activity activity) {

		final ExportableItem possibleAlertItem = findAlert(id);
		if (possibleAlertItem == null) {
			return null;
		}

		// Low 8 bits select the dialog kind; the upper bits come from assignAlertId and only tell
		// items apart.
		final int type = id & 0xff;

		// detailed dialog
		if (type == 2) {
			final Builder builder = new Builder(activity);

			builder.setCancelable(false);
			// The button has no click listener, so pressing it just dismisses the dialog, which
			// then runs onDismiss.
			builder.setPositiveButton(((DetailedAlert) possibleAlertItem)
					.getPositiveButtonText(), null);

			final DetailedAlert detailedAlert = (DetailedAlert) possibleAlertItem;

			final DevicePreviewView v = new DevicePreviewView(activity,
					detailedAlert.getPhoto(), detailedAlert.getTitle(),
					detailedAlert.getSubtitle(), detailedAlert.getFootnote(),
					detailedAlert.getLabel(), detailedAlert.getDetail());

			// Fixed view id lets updateDialog find this preview again with findViewById when the
			// dialog is reused.
			v.setId(354486);
			builder.setView(v);
			final AlertDialog dialog = builder.create();

			dialog.setOnDismissListener(instance);
			return dialog;
		}

		// panel alert dialog with device info view
		if (type == 9) {
			final Builder builder = new Builder(activity);

			builder.setCancelable(false);
			builder.setPositiveButton(Translations.getInstance(activity)
					.getText(activity, "926"), possibleAlertItem
					.createClickListener());
			builder.setNegativeButton(Translations.getInstance(activity).getText(
					activity, "927"), possibleAlertItem
					.createClickListener());

			// The info view starts empty; device, status and header are filled in only by
			// updateDialog.
			final DeviceInfoView v = new DeviceInfoView(activity);

			v.setId(534824);
			builder.setView(v);
			final AlertDialog dialog = builder.create();

			dialog.setOnDismissListener(instance);
			return dialog;
		}

		// information dialog
		if (type == 1) {
			final Builder builder = new Builder(activity);

			builder.setCancelable(false);
			builder.setPositiveButton("Ok",
					possibleAlertItem.createClickListener());

			final AlertDialog dialog = builder.create();
			dialog.setTitle(((MessageAlert) possibleAlertItem).getTitle());
			dialog.setMessage(((MessageAlert) possibleAlertItem).getMessage());
			dialog.setOnDismissListener(instance);
			return dialog;
		}

		// yes/no question dialog
		if (type == 8) {
			final QuestionAlert alertItem = (QuestionAlert) possibleAlertItem;
			final Builder builder = new Builder(activity);

			builder.setCancelable(false);
			builder.setPositiveButton(Translations
					.getInstance(activity)
					.getText(activity, "926"), alertItem.createClickListener());
			builder.setNegativeButton(Translations
					.getInstance(activity)
					.getText(activity, "927"), alertItem.createClickListener());

			final AlertDialog dialog = builder.create();
			dialog.setMessage(alertItem.getMessage());
			dialog.setTitle(alertItem.getTitle());
			dialog.setOnDismissListener(instance);
			return dialog;
		}

		// contains a single option choice dialog
		if (type == 10) {
			final ChoiceAlert alertItem = (ChoiceAlert) possibleAlertItem;

			final Builder builder = new Builder(activity);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", alertItem
					.createClickListener());
			builder.setNegativeButton(Translations.getInstance(activity).getText(
					activity, "531"), alertItem.createClickListener());
			// -1 starts with no item checked; item selection and both buttons each get a listener
			// from the same alert item.
			builder.setSingleChoiceItems(alertItem.getItems(), -1, alertItem
					.createClickListener());
			final AlertDialog dialog = builder.create();
			dialog.setTitle(alertItem.getTitle());
			dialog.setOnDismissListener(instance);
			return dialog;
		}

		// date dialog
		if (type == 3) {
			final DateAlert alertItem = (DateAlert) possibleAlertItem;

			// Date dialogs use the platform DatePickerDialog, which stays cancelable, and report
			// the picked date through the item's own listener.
			final DatePickerDialog dialog = new DatePickerDialog(activity,
					alertItem.getListener(), alertItem.getYear(), alertItem
							.getMonth(), alertItem.getDay());

			dialog.setOnDismissListener(instance);
			return dialog;
		}

		return null;
	}

	// locates an alert item in the queue by its id number (size parameter) and
	// returns it. Returns null if it does not exist.
	private static synchronized ExportableItem findAlert(final int id) {
		if (pendingAlerts != null && !pendingAlerts.isEmpty()) {
			final Iterator i = pendingAlerts.iterator();
			while (i.hasNext()) {
				final ExportableItem o = (ExportableItem) i.next();
				// Compares the whole id, so the low type bits must match as well as the unique
				// upper bits.
				if (o.getSize() == id) {
					return o;
				}
			}
		}
		return null;
	}

	// clears all stored alert items
	public static void clearStoredAlerts() {
		// Empties the in-memory queue first, then deletes every saved alert file; any failure
		// while listing or deleting, such as listFiles returning null, is swallowed and leaves the
		// remaining files in place.
		pendingAlerts.clear();
		try {
			final File[] files = ContextHolder.getAnyContext().getFilesDir()
					.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith("AlertMessage_")) {
					files[i].delete();
				}
			}
		} catch (final Exception e) {
			// do nothing
		}
	}

	public static synchronized void showDatePickerAlert(final int year,
			final int month, final int day,
			final DatePickerDialog.OnDateSetListener listener) {
		// Month is passed straight to DatePickerDialog, which counts months from 0.
		final DateAlert alertItem = new DateAlert(year, month, day, listener);
		assignAlertId(alertItem);
		pendingAlerts.add(alertItem);
		showNextAlert();
	}

	// updates a dialog with the given id by reading the corresponding alert
	// item to be displayed.
	public static void updateDialog(final int id, final Activity activity,
			final Dialog dialog) {

		// Refreshes a dialog that already exists for this id with the item's current data, and
		// does nothing when the item is gone. Choice dialogs have no branch here because onDismiss
		// removes them from the activity.
		final ExportableItem item = findAlert(id);

		if (item == null) {
			return;
		}

		final int type = id & 0xff;

		// detailed dialog
		if (type == 2) {
			final AlertDialog alertDialog = (AlertDialog) dialog;
			try {
				View v = null;
				// Found by the id set in createDialog; a dialog without that view keeps its old
				// content.
				v = alertDialog.findViewById(354486);
				if (v != null) {
					final DevicePreviewView devicePreview = ((DevicePreviewView) v);
					final DetailedAlert alertItem = (DetailedAlert) item;
					devicePreview.setTitle(alertItem.getTitle());
					devicePreview.setPhoto(alertItem.getPhoto());
					devicePreview.setSubtitle(alertItem.getSubtitle());
					devicePreview.setFootnote(alertItem.getFootnote());
					devicePreview.setLabel(alertItem.getLabel());
					devicePreview.setDetail(alertItem.getDetail());
					devicePreview.updateDescription();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// panel dialog
		if (type == 9) {
			final AlertDialog alertDialog = (AlertDialog) dialog;
			try {
				View v = null;
				v = alertDialog.findViewById(534824);
				if (v != null) {
					final DeviceInfoView deviceInfo = (DeviceInfoView) v;
					final PanelAlert alertItem = (PanelAlert) item;
					deviceInfo.showDevice(alertItem.getDeviceId());
					deviceInfo.showStatus(alertItem.getStatus());
					deviceInfo.showHeader(alertItem.getHeader());
				}
				// Buttons are set again so they call listeners from the current item rather than
				// from the item the dialog was first built for; -2 and -1 are the platform's
				// negative and positive button constants.
				alertDialog.setButton(-2, Translations
						.getInstance(activity).getText(activity, "927"),
						item.createClickListener());
				alertDialog.setButton(-1, Translations
						.getInstance(activity).getText(activity, "926"),
						item.createClickListener());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// information dialog
		if (type == 1) {
			dialog.setTitle(((MessageAlert) item).getTitle());
			((AlertDialog) dialog).setMessage(((MessageAlert) item).getMessage());
			return;
		}

		// yes/no question dialog
		if (type == 8) {
			final QuestionAlert alertItem = (QuestionAlert) item;
			final AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(alertItem.getMessage());
			alertDialog.setTitle(alertItem.getTitle());
			alertDialog.setButton(
					DialogInterface.BUTTON_POSITIVE,
					Translations.getInstance(activity).getText(
							activity, "926"),
					alertItem.createClickListener());
			alertDialog.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					Translations.getInstance(activity).getText(
							activity, "927"),
					alertItem.createClickListener());
			return;
		}

		// date dialog
		if (type == 3) {
			final DateAlert alertItem = (DateAlert) item;
			final DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
			// Resets the picker to the item's date, since a reused dialog would otherwise keep its
			// previous date.
			datePickerDialog.updateDate(alertItem.getYear(), alertItem
					.getMonth(), alertItem.getDay());
			return;
		}
	}

	public static void showMessageAlertWithId(final int deviceId,
			final String status, final String header,
			final DialogInterface.OnClickListener listener) {

		final DialogInterface.OnClickListener newPanelListener = listener;

		// A PanelAlert is shown through the type 9 branches, as the device info view with two
		// buttons.
		final PanelAlert alertItem = new PanelAlert(deviceId, status, header,
				newPanelListener);
		assignAlertId(alertItem);
		pendingAlerts.add(alertItem);
		showNextAlert();
	}

	public static synchronized void setCurrentActivity(final Activity activity) {
		// Registering an activity immediately shows any waiting item, so it must be called again
		// whenever a new activity takes over.
		currentActivity = activity;
		// show any open alert dialogs
		showNextAlert();
	}

	// shows the given alert item in the queue.
	private static void showAlert(final Activity activity,
			final ExportableItem item) {
		// Marking the item stops showNextAlert from posting it twice, and the intent flag blocks
		// further alerts until onDismiss clears it; the item itself stays queued until its dialog
		// is dismissed.
		item.modified = true;
		activity.getIntent().putExtra("ShowedDialogCount", true);
		activity.runOnUiThread(new AlertShowRunnable(activity, item.getSize()));
	}

	// assigns an id number to the given alert item. The id rightshifted
	// by 8 always identifies a unique alert item in the queue. The lower 8 bits
	// tell what type of dialog should be shown and how
	// an alert item should be de-/serialized
	private static void assignAlertId(final ExportableItem item) {
		// Draws rand from 0 to 65534 and retries until no queued item has the same upper bits; for
		// example rand 300 gives the id 300 << 8 = 76800. Only in-memory items are checked, and
		// saved files get an id when they are loaded.
		boolean identifiedExists = true;
		int rand = -1;
		// size is always even and a shifted 24 bit value
		while (identifiedExists) {
			rand = (int) (Math.random() * 65535f);
			identifiedExists = false;
			final Iterator i = pendingAlerts.iterator();
			while (i.hasNext()) {
				final ExportableItem existingItem = ((ExportableItem) i.next());
				if (existingItem.getSize() >> 8 == rand) {
					identifiedExists = true;
					break;
				}
			}
		}
		item.setSize(rand << 8);
	}

	public static synchronized void showInfo(final String title,
			final String message) {
		showInfoAlert(title, message);
	}

	public static synchronized void showOkCancelAlert(final String title,
			final String message, final DialogInterface.OnClickListener listener) {
		final QuestionAlert alertItem = new QuestionAlert(title, message,
				listener);
		assignAlertId(alertItem);
		pendingAlerts.add(alertItem);
		showNextAlert();
	}

	public static void showDetailedAlert(final String title,
			final String subtitle, final String label, final String detail,
			final String footnote, final String positiveButtonText,
			final Bitmap bitmap) {
		final DetailedAlert alertItem = new DetailedAlert(title, subtitle,
				label, detail, footnote, positiveButtonText, bitmap);
		// Detailed alerts go to a file instead of the queue, so they reach the screen only through
		// loadNextSavedAlert once no unshown in-memory item is waiting.
		saveAlert(alertItem);
		showNextAlert();
	}

	public static synchronized void showChoiceAlert(final String title,
			final String[] items, final DialogInterface.OnClickListener listener) {
		final ChoiceAlert alertItem = new ChoiceAlert(title, items, listener);
		assignAlertId(alertItem);
		pendingAlerts.add(alertItem);
		showNextAlert();
	}

	// clears (sets to null) the stored activity on which should be shown the
	// current open alert
	public static synchronized void clearCurrentActivity() {
		// Queued items stay in place; nothing more is shown until setCurrentActivity is called
		// again.
		currentActivity = null;
	}

	// writes the given ExportableItem to file system
	private static synchronized void saveAlert(final ExportableItem alertItem) {
		OutputStream os = null;
		try {
			// find the next free store id number of this alert item
			final File[] files = ContextHolder.getAnyContext().getFilesDir()
					.listFiles();
			// The new file takes the highest stored number plus one: with AlertMessage_3 and
			// AlertMessage_7 present it writes AlertMessage_8, and with none it writes
			// AlertMessage_1. substring(13) skips the 13-character name prefix.
			int max = 0;
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith("AlertMessage_")) {
					final int storeId = Integer.parseInt(files[i].getName()
							.substring(13));
					if (storeId > max) {
						max = storeId;
					}
				}
			}

			os = ContextHolder.getAnyContext().openFileOutput(
					"AlertMessage_" + (max + 1), Context.MODE_PRIVATE);
			// Serialization is left to the item; loadNextSavedAlert expects the file to begin with
			// an int type tag.
			alertItem.writeTo(os);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// os is still null when listing or opening failed; the exceptions that follow here are
			// swallowed.
			try {
				os.flush();
			} catch (final Exception e) {
				// do nothing
			}
			try {
				os.close();
			} catch (final Exception e) {
				// do nothing
			}
		}
	}

	// shows a message dialog with given title and message parameters
	public static synchronized void showInfoAlert(final String title,
			final String message) {
		showInfoAlertWithListener(title, message, null);
	}

	public static synchronized void showInfoAlertWithListener(
			final String title, final String message,
			OnClickListener listener) {
		final MessageAlert alertItem = new MessageAlert(title, message,
				listener);
		assignAlertId(alertItem);
		pendingAlerts.add(alertItem);
		showNextAlert();
	}

	// reads the next saved alert item from file system into memory as an
	// ExportableItem object
	private static synchronized ExportableItem loadNextSavedAlert() {
		InputStream is = null;
		try {
			final File[] files = ContextHolder.getAnyContext().getFilesDir()
					.listFiles();
			File file = null;
			int min = Integer.MAX_VALUE;
			// The smallest number is the oldest file, so saved alerts come back in the order
			// saveAlert wrote them.
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith("AlertMessage_")) {
					// pick the alert message with the smallest id number
					final int val = Integer.parseInt(files[i].getName()
							.substring(13));
					if (val < min) {
						min = val;
						file = files[i];
					}
				}
			}

			if (min != Integer.MAX_VALUE) {
				is = ContextHolder.getAnyContext().openFileInput(
						"AlertMessage_" + min);
				final DataInputStream dis = new DataInputStream(is);
				// DataInputStream does not buffer, so readFrom continues on is right after the
				// tag; only tags 1 (MessageAlert) and 2 (DetailedAlert) are read back.
				final int type = dis.readInt();
				ExportableItem returnItem = null;

				if (type == 1) {
					returnItem = MessageAlert.readFrom(is);
				} else if (type == 2) {
					returnItem = DetailedAlert.readFrom(is);
				}

				is.close();
				// Deleting the file once it is read means each saved alert is loaded only once,
				// and it then gets a fresh in-memory id.
				file.delete();
				assignAlertId(returnItem);
				return returnItem;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (final Exception e) {
				// do nothing
			}
		}
		return null;
	}

	public static void saveInfoAlert(final String title, final String message) {
		// Stores a message alert with a null listener in a file, so it waits behind any unshown
		// in-memory items.
		saveAlert(new MessageAlert(title, message, null));
		showNextAlert();
	}

	// shows the next open alert dialog if not already done
	private static synchronized void showNextAlert() {
		// Allows one alert at a time per activity: showAlert sets the intent flag and onDismiss
		// clears it.
		if (currentActivity == null
				|| currentActivity.getIntent().getBooleanExtra(
						"ShowedDialogCount", false)) {
			return;
		}

		boolean showOpenAlert = false;
		if (!pendingAlerts.isEmpty()) {
			// show alert item in current activity
			final Iterator i = pendingAlerts.iterator();
			while (i.hasNext()) {
				final ExportableItem o = (ExportableItem) i.next();
				if (o.modified == false) {
					showAlert(currentActivity, o);
					showOpenAlert = true;
					break;
				}
			}
		}

		// Saved alerts are loaded only when every queued item has already been shown, and at most
		// one per call.
		if (!showOpenAlert) {
			// load alert item from files
			final ExportableItem item = loadNextSavedAlert();
			if (item != null) {
				pendingAlerts.add(item);
				showAlert(currentActivity, item);
			}
		}
	}

	// serves the dismissal of a dialog. Removes the first alert item from
	// memory. If it is a message alert that should finish, finishes the
	// current activity.
	@Override
	public final synchronized void onDismiss(final DialogInterface arg0) {
		// Treats the queue as first-in first-out, taking the head item as the one whose dialog was
		// just dismissed.
		final ExportableItem returnItem = pendingAlerts.isEmpty() ? null
				: (ExportableItem) pendingAlerts.remove(0);
		if (currentActivity != null) {
			if (returnItem instanceof MessageAlert) {
				if (((MessageAlert) returnItem)
						.shouldFinish()) {
					// A finishing message alert ends the activity and skips showing the next
					// alert; the intent flag stays set on that finishing activity.
					currentActivity.finish();
					return;
				}
			} else if (returnItem instanceof ChoiceAlert) {
				// Drops the activity's managed dialog for this id, which updateDialog has no
				// branch to refresh.
				currentActivity.removeDialog(returnItem
						.getSize());
			}
			// Clearing the flag before showNextAlert lets the next queued or saved alert appear.
			currentActivity.getIntent().putExtra("ShowedDialogCount", false);
			showNextAlert();
		}
	}
}
