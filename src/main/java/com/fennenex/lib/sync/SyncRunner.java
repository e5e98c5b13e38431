/*
 * Runs one full synchronisation. It makes sure a coded password exists, fetching a salt and
 * hashing the stored password when none is saved, then sends the data, definition and settings
 * requests in that order through one ReportSender. The first failure stops the remaining requests
 * and becomes the error, and the coded password is saved only after all three succeed. Afterwards
 * it reloads today's values and resets DisplaySettings whatever happened, and callers read the
 * outcome from getError, where null means success.
 */
package com.fennenex.lib.sync;

import android.content.Context;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.licence.PasswordHasher;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.net.http.RemoteRequest;
import com.fennenex.lib.net.http.ReportSender;

import java.util.Calendar;
import java.util.Vector;

public final class SyncRunner {

	public SyncRunner(Context context) {
		this();
		this.context = context;
	}

	public final void sync() {
		this.error = null;
		ReportSender sender = new ReportSender();

		// An empty result means no coded password has been saved yet.
		String password = SettingsStore.getInstance(context).getCodedOnlinePassword();

		requestBlock: {
			// create request objects
			if (password.length() == 0) {
				String[] sendStatus = new String[1];
				// sendStatus is an out-parameter: fetchSalt puts its failure text in slot 0, which
				// is read only when the returned salt is empty.
				String response = PasswordHasher.fetchSalt(context, sendStatus);
				if (response.length() == 0) {
					this.error = sendStatus[0];
					break requestBlock;
				}
				password = PasswordHasher.hashPassword(SettingsStore.getInstance(context).getOnlinePassword(), response);
			}

			FenneNexSyncProvider dataProvider = new FenneNexSyncProvider(password);
			DefinitionSync definitionSync = new DefinitionSync(password);
			SettingsSync settingsSync = new SettingsSync(password);

			// do the real request
			Vector<RemoteRequest> requests = new Vector<RemoteRequest>();
			requests.add(dataProvider);
			requests.add(definitionSync);
			requests.add(settingsSync);
			for (int i = 0; i < requests.size(); i++) {
				// The start and end dates set beforehand go to every request; if they were never
				// set, they are null.
				if (!sender.send(this.startDate, this.endDate, requests.elementAt(i), this.context)) {
					this.error = sender.getError();
					break requestBlock;
				}
			}

			// save password
			SettingsStore.getInstance(this.context).setCodedOnlinePassword(password);
		}
		// reload today's values
		int reloadState = MonthMesswertHandler.getInstance(this.context).reloadToday(this.context);
		// A sync error takes priority; reload problems are reported only when the requests
		// succeeded, either as translated text with the file name or as a fixed SD-card message.
		if (this.error == null) {
			// without a sync error, we show file write / read problems
			if (reloadState == ResultCode.FILE_ACCESS_ERROR) {
				this.error = Translations.getInstance(this.context).getTextWithTwoArgs(this.context, "5054", " ",
						MonthMesswertHandler.getInstance(this.context).getFileName());
			} else if (reloadState == ResultCode.SD_CARD_NOT_READY || reloadState == ResultCode.SD_CARD_UNAVAILABLE) {
				this.error = "SD-Card not ready!";
			}
		}

		// last step - reset the display settings
		DisplaySettings.getInstance().setEnabled(true);
		// Runs after every outcome, including an early break, so the autoSave flag the definition
		// request set to true ends up false.
		DisplaySettings.getInstance().setAutoSave(false);
		DisplaySettings.getInstance().setHints(true);
		DisplaySettings.getInstance().setAnimationsEnabled(true);

		DisplaySettings.getInstance().enableSync();
		DisplaySettings.getInstance().setSound(false);
		DisplaySettings.getInstance().setAnimations(false);
	}

	public final void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public final String getError() {
		return this.error;
	}

	public final void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	private String error;
	private Calendar startDate, endDate;
	private Context context;

	/**
	 * Only reachable through the public constructor, which always supplies a context.
	 */
	private SyncRunner() {
		super();
	}

}
