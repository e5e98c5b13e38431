package com.fennenex.app.gui.devices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.nfc.NfcHelper;

// Activity for device management
public class ProducerActivity extends Activity
{
    // Navigation bar
    private NavBar navBar;    
     
    // Orientation
    private int savedOrientation;
    
    // List views
    private ProducerListView producerView;
    
    // Get navigation bar
    public final NavBar getNavBar()
    {
        // The producer list view reaches the navigation bar through this getter.
        return this.navBar;
    }
    
    // Handle configuration change
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Update navigation bar
        this.navBar.resetPage();
        
        // Configuration change
        super.onConfigurationChanged(newConfig);
    }
        
    // Create activity
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Create activity
        super.onCreate(savedInstanceState);
        
        // Track activity
        ActivityTracker.instance.trackActivity(this);
                
        // Create navigation bar
        this.navBar = new NavBar(this);
                
        // Create producer view
        this.producerView = new ProducerListView(this);
        // A fading edge length of zero turns off the fade at the list's top and bottom edges.
        this.producerView.setFadingEdgeLength(0);
        
        // Add list view
        this.navBar.setPage(this.producerView);
        
        // Set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        // Set content view
        setContentView(this.navBar);
        
        // Set activity title
        setTitle(this.producerView.getTitle());        
    }
    
    // Create dialog
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Dialog creation and refresh both go through the shared queue, which must have this
        // activity registered as current; onResume registers it and onPause clears it.
        return AlertDialogQueue.createDialog(id, this);
    }
    
    // Close view
    @Override
    public void onDestroy()
    {
        // Stop tracking activity
        ActivityTracker.instance.untrackActivity(this);
        
        // Close activity
        super.onDestroy();
    }
    
    // Process NFC data
    @Override
    protected void onNewIntent(final Intent intent)
    {
        // Handle NFC
        NfcHelper.handleIntent(this, intent);
    }
    
    // Pause view
    @Override
    public void onPause()
    {
        // Tell alert dialog queue that activity is paused
        AlertDialogQueue.clearCurrentActivity();
        
        // Set progress dialog inactive
        WaitingDialog.unregisterActivity("ProducerActivity");
        
        // Tell navigation bar that the view is paused
        this.navBar.getPage().release();
        
        // Update orientation
        if(ContextHolder.hasKeyboard())
        {
            // With a hardware keyboard, the orientation seen at resume is pinned here so it stays
            // fixed while the activity is in the background instead of following the sensor.
            if(this.savedOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else if(this.savedOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                // Any orientation other than landscape or portrait, such as undefined or square,
                // falls back to the sensor.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        
        // Disable NFC
        NfcHelper.disableForegroundDispatch(this);
        
        // Super pause
        super.onPause();
    }
    
    // Prepare dialog
    @Override
    protected void onPrepareDialog(
        final int id, final Dialog dialog)
    {
        // The older two-argument form and the Bundle form both route to the same update, so the
        // dialog looks the same whichever one the platform calls.
        AlertDialogQueue.updateDialog(id, this, dialog);
    }
    
    // Prepare dialog
    @Override
    protected void onPrepareDialog(
        final int id, final Dialog dialog, final Bundle state)
    {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }
    
    // Resume view
    @Override
    public void onResume()
    {
        // Set current context
        ContextHolder.setActivity(this);
        
        // Get orientation
        this.savedOrientation =
            getResources().getConfiguration().orientation;

        // Use sensor to set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        // Resume page
        this.navBar.getPage().refresh();
        
        // Enable NFC
        NfcHelper.enableForegroundDispatch(this);            
        
        // Register progress dialog
        WaitingDialog.registerActivity(this, "ProducerActivity");

        // Register activity
        AlertDialogQueue.setCurrentActivity(this);        
        
        // Resume view
        super.onResume();
    }
}
