/*
 * Hosts the bolus calculator screen: onCreate wraps a BolusRechnerView in a NavBar and makes that
 * the content. The lifecycle callbacks keep the activity registered with ActivityTracker,
 * ContextHolder and WaitingDialog while it exists or is in front. On resume it may show a
 * non-cancelable info dialog, and the dialog's dismissal is passed back to the view through
 * onDismiss.
 */
package com.fennenex.app.gui.bolusrechner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.strings.Translations;

public class BolusRechnerActivity extends Activity implements OnDismissListener {
	private NavBar navBar;
	private BolusRechnerView bolusView;
	private AlertDialog infoDialog;
	/**
	 * Static switch read by BolusRechnerView: while true, input fields start empty and the right
	 * navigation button is hidden, instead of being prefilled from stored settings.
	 */
	public static boolean blankMode = true;
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		// The view is closed before the superclass handles the change, so the keyboard is removed
		// and the list is rebuilt for the new configuration.
		bolusView.close();
		super.onConfigurationChanged(config);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with untrackActivity in onDestroy.
        ActivityTracker.instance.trackActivity(this);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        navBar = new NavBar(this);
        bolusView = new BolusRechnerView(this);
        navBar.setPage(bolusView);
        this.setContentView(navBar);
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        
        // Only id 7 builds a dialog; any other id returns null.
        switch(id) {		
        	case 7 :
        		builder = new AlertDialog.Builder(this);
        		// Not cancelable, so the Ok button closes it; the dismiss listener set below then
        		// lets the view close its popup.
        		builder.setCancelable(false);
        		builder.setPositiveButton("Ok", null);
        		infoDialog = builder.create();
        		
        		infoDialog.setTitle("");
				infoDialog.setMessage(Translations.getInstance(this).getText(this, "102") + "\r\n" +
									  Translations.getInstance(this).getText(this, "103") + "\r\n" +
									  Translations.getInstance(this).getText(this, "5119") + "\r\n"
									  );
				infoDialog.setOnDismissListener(this);
        		dialog = infoDialog;
        		break;
        }
        
        return dialog;
	}
	
	@Override
    public void onDestroy() {
        ActivityTracker.instance.untrackActivity(this);
        super.onDestroy();
    }
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		bolusView.onPopupDismissed();
	}

	@Override
	public void onPause() {
		// Uses the same key as the registration in onResume.
		WaitingDialog.unregisterActivity("BolusRechner");
		navBar.getPage().release();
		super.onPause();
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Delegates to the two-argument form, which does nothing.
		onPrepareDialog(id, dialog);
	}
	
	@Override
	public void onResume() {
		// Sets this activity as ContextHolder's activity each time the screen comes to the front.
		ContextHolder.setActivity(this);
		 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// The info dialog is shown only when isFirstRun() reports false; markFirstRunDone is
		// called before showDialog.
		if(!DisplaySettings.getInstance().isFirstRun()) {
			DisplaySettings.getInstance().markFirstRunDone();
			this.showDialog(7);
		}
		
		navBar.getPage().refresh();
		WaitingDialog.registerActivity(this, "BolusRechner");
		super.onResume();
	}
}
