/*
 * Cancels the dialog and then finishes the owning InputScreenActivity; it is the SMS prompt's
 * negative button.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnClickListener {
	
	final InputScreenActivity activity;

	CancelFinishListener(InputScreenActivity aActivity) {
		this.activity = aActivity;
	}
	
	@Override
	public final void onClick(DialogInterface aDialog, int aWhichItem) {
		aDialog.cancel();
		
		activity.finish();
	}
}
