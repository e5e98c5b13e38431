/*
 * Dialog button listener that only cancels its dialog; the stored gallery reference is not used
 * when clicked.
 */
package com.fennenex.app.gui.gallery;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final GalleryView gallery;

	CancelClickListener(GalleryView aGallery) {
		this.gallery = aGallery;
	}
	
	@Override
	public final void onClick(DialogInterface aDialog, int aWhichItem) {
		// Just close the dialog
		aDialog.cancel();
	}
}
