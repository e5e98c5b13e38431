/*
 * Handles the PIN dialog's positive button by comparing the typed text with the PIN read from
 * SettingsStore. A stored value of "empty" or a matching entry cancels the dialog and opens
 * NavigationBarActivity with ViewToShow 24; any other entry shows an info alert with translated
 * text "676".
 */
package com.fennenex.app.gui.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

final class PinConfirmListener implements DialogInterface.OnClickListener {
	final SettingsView owner;
	
	PinConfirmListener(SettingsView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String enteredPassword = owner.passwordInput.getText().toString();
		String storedPassword = SettingsStore.getInstance(owner.activity)
				.getPin();

		// Example: with "1234" stored, typing "1243" shows the alert, while typing "1234" opens
		// the page.
		if (!storedPassword.equals("empty")
				&& !enteredPassword.equals(storedPassword)) {
				AlertDialogQueue
						.showInfo(
								"",
								Translations
										.getInstance(owner.activity)
										.getText(
												owner.activity,
												"676"));
		} else {
			dialog.cancel();
			Intent intent = new Intent(
					owner.getContext(),
					NavigationBarActivity.class);
			intent.putExtra("ViewToShow", 24);
			owner.activity.startActivityForResult(intent, 0);
		}
	}
}
