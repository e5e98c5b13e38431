/*
 * Negative-button handler for the PIN dialog in SettingsView; its onClick does nothing, so it adds
 * no behavior of its own.
 */
package com.fennenex.app.gui.settings;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final SettingsView owner;
	
	CancelClickListener(SettingsView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
