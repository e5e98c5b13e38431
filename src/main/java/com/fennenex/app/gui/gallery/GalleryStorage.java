package com.fennenex.app.gui.gallery;

import android.content.Context;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

import java.io.File;

/**
 * Data storage management for gallery
 */
public final class GalleryStorage {

	/**
	 * Checks whether the SD card storage is usable, creating the data directory if needed
	 * @param aContext context
	 * @return true if SD card is available, otherwise false
	 */
	public static boolean isSdCardUsable(Context aContext) {
		// Resolved before the setting check, though it is used only when saving to the SD card is
		// enabled.
		File dir = new File(FormatUtils.getAttachmentsDir());
		
		// Use SD-Card -> External storage to persist data
        if (SettingsStore.getInstance(aContext).isSaveDataOnSdCard()) {
            // An existing directory counts as usable; otherwise a successful mkdirs does.
            if (dir.exists()) {
            	// data folder available and SD card in place
            	return true;
            }
        	else {
            	// create data directory
        		if (dir.mkdirs()) {
        			return true;
        		}
        	}
            return false;
        }
        // With the SD card setting off, the result is always false.
        return false;
	}
}
