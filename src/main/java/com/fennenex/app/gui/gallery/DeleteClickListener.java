package com.fennenex.app.gui.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.Session;

import java.io.File;

/**
 * Positive button of the delete dialog; it clears the diary entry for the visible picture and then
 * removes the file.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
	
	final GalleryView gallery;

	DeleteClickListener(GalleryView aGallery) {
		this.gallery = aGallery;
	}
	
	@Override
	public final void onClick(DialogInterface aDialog, int aWhichItem) {
		int result;
		
		Context context = gallery.context;
		
		// Singleton, already loaded
		GalleryView view = GalleryView.getInstance();
		
		// Get file name by visible image from view flipper
		GalleryPage page = view.getCurrentPage();
		
		// Nothing happens when no picture is shown.
		if (page != null) {
			MonthMesswertHandler handler = MonthMesswertHandler.getInstance(context);
			
			// Get the file name
			String fileName = page.getFileName();
		
			// Loop the diary
			Session session = null;
			Record record = null;
			RecordTable table = null;
			
			int dayCount = handler.getDayCount();

			// Create an empty item if the record will be merged
			Item item = new Item();
			// An item with empty text and number 11 overwrites the stored file name in the
			// matching day.
			item.setFlag((byte) 1);
			item.setNumber(11);
			item.setText("");
				
			// Create a dummy record
			session = new Session(null);
			session.setRevision(0);
				
			// Looks for the first day whose type 11 record has this file name; if none matches,
			// the session from null stays empty.
			for (int i = 0; i < dayCount; i++) {
				table = MonthMesswertHandler.getInstance(context).getEntry(i);
				record = RecordTable.getRecord(table, Integer.valueOf(11));
					
				if (record != null) {
					if (record.getFileName().equals(fileName)) {
						session = new Session(table);
						session.setRevision(0);
						session.addItem(item);
						break;
					}
				}
			}
		
			result = handler.applyChanges(session, null, context, true);
			// The file is removed only after the diary change succeeded or changed nothing.
			if (result == ResultCode.OK || result == ResultCode.OK_NO_CHANGES) {
				
				// Use SD-Card -> External storage to persist data
	            if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
	            	// Check that external storage is mounted
	 		        String state = Environment.getExternalStorageState();
	 		        // Compares the storage state ignoring case; deletion is skipped when the card
	 		        // is not mounted.
	 		        if (state.toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase())) {
	 		        	// The same path GalleryView reads and GalleryActivity writes.
	 		        	new File(FormatUtils.getAttachmentsDir() + fileName).delete();
	 		        }
	            }
				else {
					// External storage not configured
	            	context.deleteFile(fileName);
				}
			}
		
			// Reload gallery
			view.reload();
		}
	}
}
