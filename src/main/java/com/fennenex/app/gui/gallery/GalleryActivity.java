/*
 * Hosts the gallery screen and takes the camera result. A captured bitmap is written as a PNG
 * either into the attachments directory or into app-private storage, depending on the SD-card
 * setting. Its file name is then recorded through MonthMesswertHandler, and the GalleryView
 * singleton is reloaded so the new picture appears. The lifecycle methods pair up registrations
 * with ActivityTracker, ContextHolder, WaitingDialog and AlertDialogQueue, so dialogs queued
 * elsewhere are shown on this activity only while it is resumed.
 */
package com.fennenex.app.gui.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GalleryActivity extends NavigationBarActivity {
	
	/**
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.NavigationBarActivity#onActivityResult(int, int, Intent)
	 */
    @Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aReturnedIntent) {
		// 16: picture taken with the camera
		if (aRequestCode == 16 && aResultCode == RESULT_OK) {
			// Declared before the try so the finally block can close whichever stream the SD-card
			// or private-storage branch opened.
			FileOutputStream fos = null;
            try {
            	// The name is the eight-digit current date, a dash, then whole seconds since the
            	// epoch, so two captures within the same second get the same name.
            	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");                
	            String fileName = format.format(new Date()) + "-" + System.currentTimeMillis() / 1000 + ".png";
	            
	            // Use SD-Card -> External storage to persist data
	            if (SettingsStore.getInstance(this).isSaveDataOnSdCard()) {
	            	// GalleryStorage creates the attachments directory when missing; GalleryView
	            	// reads and DeleteClickListener deletes the picture at this same path.
	            	GalleryStorage.isSdCardUsable(this);
	            	String filePath = FormatUtils.getAttachmentsDir() + fileName;
	                
	                File imageFile = new File(filePath);
	                // An existing file is reused; opening a FileOutputStream on it truncates it
	                // before the new PNG is written.
	                if (!imageFile.exists()) {
	                	imageFile.createNewFile();
	                }
	                fos = new FileOutputStream(imageFile);
	            }
	            else {
	            	// External storage not configured. Internal storage will be used.
	            	fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
	            }   
	            
            	// The camera activity returns its picture as the bitmap in the "data" extra.
            	Bitmap bmp = (Bitmap) aReturnedIntent.getExtras().get("data");
                bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
                fos.flush();
                
                MonthMesswertHandler handler = MonthMesswertHandler.getInstance(this);
                
                // Create dummy item
                Item item = new Item();
				// Entry number 11 with the file name as text is the record GalleryView.reload and
				// DeleteClickListener look up; DeleteClickListener writes the same number with
				// empty text.
				item.setFlag((byte) 1);
				item.setNumber(11);
				item.setText(fileName);
				
				// Create dummy record to be processed
				Session record = new Session(null);
				record.setRevision(0);
				record.addItem(item);
				
                // Store file name as string into diary
                handler.applyChanges(record, null, this, true);
                
                // Runs only after applyChanges, so reload finds the new record 11 when it rescans
                // the day entries.
                GalleryView.getInstance().reload();
            }
            catch (IOException ex) {
                // Any I/O failure skips applyChanges and the reload, so no diary entry points at a
                // picture that was not written.
                AlertDialogQueue.showInfo("Error", ex.getMessage());
            } finally {
                try {
                    // Close failures are ignored so they cannot replace the error already
                    // reported.
                    fos.close();
                }
                catch (Exception ex) {
                }
            }
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		// Paired with untrackActivity in onDestroy.
		ActivityTracker.instance.trackActivity(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
    @Override
	protected Dialog onCreateDialog(int aId) {
		// Dialog ids are resolved by AlertDialogQueue, which builds the dialog for this activity.
		return AlertDialogQueue.createDialog(aId, this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
    @Override
	public void onDestroy() {
		ActivityTracker.instance.untrackActivity(this);
		
		super.onDestroy();
	}
    
    /**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		// Undoes the registrations made in onResume so queued dialogs and waiting dialogs do not
		// target a paused activity.
		AlertDialogQueue.clearCurrentActivity();
		WaitingDialog.unregisterActivity("GalleryActivity");
		
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
    @Override
	protected void onPrepareDialog(int aId, Dialog aDialog) {
		AlertDialogQueue.updateDialog(aId, this, aDialog);
	}

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
     */
    @Override
	protected void onPrepareDialog(int aId, Dialog aDialog, Bundle aBundle) {
		AlertDialogQueue.updateDialog(aId, this, aDialog);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Registers this activity as the current one before the superclass resumes it; onPause
		// removes it again.
		ContextHolder.setActivity(this);
		WaitingDialog.registerActivity(this, "GalleryActivity");
		AlertDialogQueue.setCurrentActivity(this);
		
		super.onResume();
	}
}
