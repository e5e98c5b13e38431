/*
 * Main hosts the app's five tabs (logbook, statistic, trend, sync, setup) in a TabHost and wires
 * app-wide services around them across the activity lifecycle. onCreate checks the stored licence,
 * builds the tabs, runs the first-start wizard once, queues storage error alerts and schedules
 * sync and Bluetooth alarms. The lifecycle callbacks share the wasPaused and userLeft flags so
 * onResume can decide whether the logbook tab must refresh, and onResume and onPause switch NFC
 * foreground dispatch on and off as a pair. AlertDialogQueue builds and updates every dialog, and
 * onDestroy stops ads and the licence checker and, on a real close, resets shared singletons.
 */
package com.fennenex.app;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.ContainerHolder;
import com.fennenex.app.gui.tab.LogbookActivity;
import com.fennenex.app.gui.tab.SettingsActivity;
import com.fennenex.app.gui.tab.StatisticActivity;
import com.fennenex.app.gui.tab.SyncActivity;
import com.fennenex.app.gui.tab.TrendActivity;
import com.fennenex.app.gui.wizard.StartWizardActivity;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.AppRater;
import com.fennenex.lib.CrashLogger;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.licence.LicenceChecker;
import com.fennenex.lib.licence.LicenseKey;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.nfc.NfcHelper;
import com.fennenex.lib.service.AutoSyncBroadcastReceiver;
import com.fennenex.lib.service.BTBroadcastReceiver;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.AutoSync;
import com.meldevio.fennenex.app.R;

public class Main extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Stays null when the stored licence validates; otherwise it holds a warmed-up checker that
	 * onDestroy stops.
	 */
	private LicenceChecker sessionManager;
	/**
	 * Set by onPause and onStop, cleared by onRestart and onResume.
	 */
	private boolean wasPaused = false;
	/**
	 * Set only by onUserLeaveHint; it makes the next onResume refresh the logbook even after
	 * onRestart has cleared wasPaused.
	 */
	private boolean userLeft = false;
	
	public Main() {
		// Runs on every construction and replaces the process-wide default handler for all
		// threads.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityTracker.instance.trackActivity(this);
        setContentView(R.layout.main);
        
        ContainerHolder.setContainer((LinearLayout)this.findViewById(R.id.popupTabs));		
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        
        LicenseKey licsImpl = new LicenseKey();
        try {
            // A false result and any exception both start a LicenceChecker, so only a successful
            // validation leaves sessionManager null.
            final boolean licenseOk = licsImpl.validateStored(this);
            if (!licenseOk) {
            	//licence checker only if not unlocked
        		sessionManager = new LicenceChecker();
        		sessionManager.warmUp();
    		}
        } catch(final Exception e) {
    		sessionManager = new LicenceChecker();
    		sessionManager.warmUp();
        }

		// onTabChanged later tests this registration with isUnregistered.
		DisplaySettings.getInstance().registerView(tabHost);
        
	    tabHost.setup();

        tabHost.setOnTabChangedListener(this);

        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab
        intent = new Intent().setClass(this, LogbookActivity.class);
        // The tag "logbook" is looked up again in onResume through the local activity manager. The
        // label keys used here reappear in onTabChanged, matched by tab index.
        tabHost.addTab(tabHost.newTabSpec("logbook").setIndicator(Translations.getInstance(this).getText(this, "5083"),
                res.getDrawable(R.drawable.ic_tab_logbook)).setContent(intent));

        intent = new Intent().setClass(this, StatisticActivity.class);
        tabHost.addTab(tabHost.newTabSpec("statistic").setIndicator(Translations.getInstance(this).getText(this, "28"),
          res.getDrawable(R.drawable.ic_tab_statistic)).setContent(intent));

        intent = new Intent().setClass(this, TrendActivity.class);
        tabHost.addTab(tabHost.newTabSpec("trend").setIndicator(Translations.getInstance(this).getText(this, "29"),
          res.getDrawable(R.drawable.ic_tab_trend)).setContent(intent));

        intent = new Intent().setClass(this, SyncActivity.class);
        tabHost.addTab(tabHost.newTabSpec("sync").setIndicator("Sync",
          res.getDrawable(R.drawable.ic_tab_sync)).setContent(intent));

        intent = new Intent().setClass(this, SettingsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("setup").setIndicator("Setup",
          res.getDrawable(R.drawable.ic_tab_settings)).setContent(intent));

        tabHost.setCurrentTab(0);
        
        if (SettingsStore.getInstance(this).isFirstStart()) {
        	//show first start wizard when app is started for the first time
        	Intent firstStart=new Intent(this,StartWizardActivity.class);
        	// The flag is cleared right after the launch, so the wizard appears only once even if
        	// the user leaves it without finishing.
        	startActivityForResult(firstStart,5454566);
        	SettingsStore.getInstance(this).clearFirstStart(); //no more First Starts
        	SharedPreferences.Editor editor = getSharedPreferences("apprater", 0).edit();
        	// Stores the start of today as the first-launch time in the "apprater" preferences.
        	editor.putLong("date_firstlaunch", FormatUtils.startOfToday());
        	editor.commit();
        }
        
        // A failed load names the file in the message, and both storage states share one generic
        // alert. Any other result raises nothing.
        if (MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.LOAD_FAILED) {
        	AlertDialogQueue.saveInfoAlert("Error", Translations.getInstance(this).getTextWithTwoArgs(this, "5054", " ", MonthMesswertHandler.getInstance(this).getFileName()));
        }
        else if (MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.STORAGE_NOT_READY ||
        		 MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.STORAGE_UNAVAILABLE) {
        	AlertDialogQueue.saveInfoAlert("Error", "SD-Card not ready!"); 
        }
        
        if (SettingsStore.getInstance(this).isNightAutoSync())//AUTO SYNCH
        {
        	// Scheduled again on each creation while the setting is on.
        	AutoSyncBroadcastReceiver.scheduleHourlySync(this); 
        }
        
	    if (SettingsStore.getInstance(this).hasPollingDevices()) {//BT POLLING
	    	BTBroadcastReceiver.scheduleAlarm(this);
	    }
	    
	    if ("https://sync.example/frmJavaSync.aspx?".indexOf("https://sync.example") == -1) {
        	AlertDialogQueue.showInfoAlert("", "Testversion");        	
        	showDialog(1);
        }
	    
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Every dialog id, including the 1 passed to showDialog in onCreate, is built by
	    // AlertDialogQueue.
	    return AlertDialogQueue.createDialog(id, this);
	}

	@Override
	public void onDestroy() {
		AppLogger.getInstance().logError("MAIN", "IsFinishing: " + isFinishing());
		AdController.getInstance(this).destroy();
		if (sessionManager != null) {
			sessionManager.stop();
		}
		// isFinishing is false when the activity is destroyed for a configuration change, so the
		// exit sync and the singleton resets happen only on a real close.
		if (this.isFinishing()) {
			//autosync
			if (SettingsStore.getInstance(this).isAppFinishAutoSync()) {
				AutoSync autoSync=new AutoSync();
				// The on-exit auto-sync runs here, while the activity's context is still valid.
				autoSync.run(this, true);
			}
			
			AlertDialogQueue.clearStoredAlerts();
			AppLogger.getInstance().logError("MAIN", "Finished");
			DisplaySettings.resetInstance();
		}
		ActivityTracker.instance.untrackActivity(this);
		super.onDestroy();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        // NFC intents arrive here while the foreground dispatch enabled in onResume is active.
        NfcHelper.handleIntent(this, intent);
    }
	
	@Override
	public void onPause() {
	    AppLogger.getInstance().logError("MAIN", "onPause");
	    wasPaused = true;
	    AdController.getInstance(this).pause();
	    // Mirrors enableForegroundDispatch in onResume, because foreground dispatch is only
	    // allowed while the activity is in the foreground.
	    NfcHelper.disableForegroundDispatch(this);
	    super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialogQueue.updateDialog(id, this, dialog);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		AlertDialogQueue.updateDialog(id, this, dialog);
	}
	
	@Override
	public void onRestart() {
		// Trace: a pause followed by a resume without a stop leaves wasPaused true, so the logbook
		// refreshes. A stop, restart and resume clears it here, so the refresh then happens only
		// if userLeft was set.
		wasPaused = false;
		super.onRestart();
	}

	@Override
	public void onResume() {
		// Published before super.onResume so code reached from the resume path can find this
		// activity.
		ContextHolder.setActivity(this);
		super.onResume();
		// A set debug flag skips this refresh once, because it is cleared right after.
		if ( (wasPaused || userLeft) && !DisplaySettings.getInstance().isDebug()) {
			((LogbookActivity)this.getLocalActivityManager().getActivity("logbook")).refresh();
		}
		AppRater.showRateDialogIfDue(getLocalActivityManager().getActivity("logbook"));
		DisplaySettings.getInstance().setDebug(false);
		wasPaused = false;
		userLeft = false;
		NfcHelper.enableForegroundDispatch(this);
	}

	@Override
	public void onStop() {
	    wasPaused = true;
	    AppLogger.getInstance().logError("MAIN", "onStop");
	    super.onStop();
	}

	@Override
    public void onTabChanged(String tabId) {
		// Runs only while the TabHost is not registered with DisplaySettings. It then rewrites the
		// first three tab labels from the same keys onCreate used, and leaves the fixed Sync and
		// Setup labels alone.
		if (DisplaySettings.getInstance().isUnregistered(getTabHost())) {
			for (int i=0; i< getTabWidget().getChildCount(); i++) {
				// Errors are caught per tab, so a child that is not a ViewGroup skips only that
				// tab.
				try {
					ViewGroup relativeLayout=(ViewGroup)getTabWidget().getChildAt(i);
					for (int j=0; j<relativeLayout.getChildCount();j++) {
						if (relativeLayout.getChildAt(j) instanceof TextView) {
							if (i==0) {
								((TextView)relativeLayout.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "5083"));
							}
							else if (i==1) {
								((TextView)relativeLayout.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "28"));
							}
							else if (i==2) {
								((TextView)relativeLayout.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "29"));
							}
						}
					}
				}
				catch (Exception e) {
					//do nothing
				}
			}	
			
		}
    }
	
	@Override
	public void onUserLeaveHint() {
		userLeft = true;
		super.onUserLeaveHint();
	}

}
