/*
 * Hosts the app's five tabs (logbook, statistic, trend, sync, setup) and coordinates app-wide
 * startup and shutdown. onCreate checks the licence, builds the tabs, runs the first-start wizard,
 * reports data load errors, and arms the auto-sync and Bluetooth alarms when they are enabled. The
 * wasPaused and leftApp flags, set in onPause, onStop and onUserLeaveHint and cleared in onResume,
 * decide whether the logbook tab reloads its data on return. onDestroy runs a final sync and
 * clears shared state only when the activity is really finishing.
 */
package com.meldevio.fennenex.app;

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
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.AppRater;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.CrashLogger;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.licence.LicenceChecker;
import com.fennenex.lib.licence.LicenseKey;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.nfc.NfcHelper;
import com.fennenex.lib.service.AutoSyncBroadcastReceiver;
import com.fennenex.lib.service.BTBroadcastReceiver;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.AutoSync;

public class Main
		extends TabActivity
		implements
		android.widget.TabHost.OnTabChangeListener
{

	private LicenceChecker helper;
	private boolean wasPaused;

	public Main()
	{
		// Installed in the constructor, this handler covers uncaught exceptions on every thread of
		// the process from then on.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
		wasPaused = false;
		leftApp = false;
	}

	protected Dialog onCreateDialog(int i)
	{
		// Dialog creation and preparation are delegated to AlertDialogQueue by dialog id.
		return AlertDialogQueue.createDialog(i, this);
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		ActivityTracker.instance.trackActivity(this);
		setContentView(R.layout.main);
		ContainerHolder.setContainer((LinearLayout) findViewById(R.id.popupTabs));
		Resources resources = getResources();
		TabHost tabhost = getTabHost();
		new LicenseKey();
		// A licence checker is started when the stored key fails validation or validation throws;
		// otherwise helper stays null, which onDestroy checks before stopping it.
		try
		{
			if(!com.fennenex.lib.licence.LicenseKey.validateStored(this))
			{
				helper = new LicenceChecker();
				helper.warmUp();
			}
		} catch(Exception exception) {
			helper = new LicenceChecker();
			helper.warmUp();
		}
		DisplaySettings.getInstance().registerView(tabhost);
		tabhost.setup();
		tabhost.setOnTabChangedListener(this);
		Intent intent = (new Intent()).setClass(this, com.fennenex.app.gui.tab.LogbookActivity.class);
		// Tab order matters: onTabChanged relabels indices 0 to 2 with these same text keys, and
		// onResume looks up the logbook activity by the tag "logbook".
		tabhost.addTab(tabhost.newTabSpec("logbook").setIndicator(Translations.getInstance(this).getText(this, "5083"), resources.getDrawable(R.drawable.ic_tab_logbook)).setContent(intent));
		Intent intent1 = (new Intent()).setClass(this, com.fennenex.app.gui.tab.StatisticActivity.class);
		tabhost.addTab(tabhost.newTabSpec("statistic").setIndicator(Translations.getInstance(this).getText(this, "28"), resources.getDrawable(R.drawable.ic_tab_statistic)).setContent(intent1));
		Intent intent2 = (new Intent()).setClass(this, com.fennenex.app.gui.tab.TrendActivity.class);
		tabhost.addTab(tabhost.newTabSpec("trend").setIndicator(Translations.getInstance(this).getText(this, "29"), resources.getDrawable(R.drawable.ic_tab_trend)).setContent(intent2));
		Intent intent3 = (new Intent()).setClass(this, com.fennenex.app.gui.tab.SyncActivity.class);
		tabhost.addTab(tabhost.newTabSpec("sync").setIndicator("Sync", resources.getDrawable(R.drawable.ic_tab_sync)).setContent(intent3));
		Intent intent4 = (new Intent()).setClass(this, com.fennenex.app.gui.tab.SettingsActivity.class);
		tabhost.addTab(tabhost.newTabSpec("setup").setIndicator("Setup", resources.getDrawable(R.drawable.ic_tab_settings)).setContent(intent4));
		tabhost.setCurrentTab(0);
		// On first start the wizard opens with request code 5454566, the flag is cleared so the
		// wizard runs only once, and the first-launch day is stored in the apprater preferences.
		if(SettingsStore.getInstance(this).isFirstStart())
		{
			Intent intent5 = new Intent(this, com.fennenex.app.gui.wizard.StartWizardActivity.class);
			startActivityForResult(intent5, 5454566);
			SettingsStore.getInstance(this).clearFirstStart();
			SharedPreferences sharedpreferences = getSharedPreferences("apprater", 0);
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putLong("date_firstlaunch", FormatUtils.startOfToday());
			editor.commit();
		}
		// A failed month data load names the file in the alert; an SD card that is unavailable or
		// not ready gets a fixed message.
		if(MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.LOAD_FAILED)
			AlertDialogQueue.saveInfoAlert("Error", Translations.getInstance(this).getTextWithTwoArgs(this, "5054", " ", MonthMesswertHandler.getInstance(this).getFileName()));
		else
		if(MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.SD_CARD_NOT_READY || MonthMesswertHandler.getInstance(this).getLoadResult() == ResultCode.SD_CARD_UNAVAILABLE)
			AlertDialogQueue.saveInfoAlert("Error", "SD-Card not ready!");
		// Re-arming on each create is harmless: the same intent and request code yield the same
		// PendingIntent, and AlarmManager replaces its alarm rather than adding a second one.
		if(SettingsStore.getInstance(this).isAutoSyncEnabled())
			AutoSyncBroadcastReceiver.scheduleHourlySync(this);
		if(SettingsStore.getInstance(this).hasPollingDevices())
			BTBroadcastReceiver.scheduleAlarm(this);
		// Flags builds whose sync address is not the production server
		if("https://sync.example/frmJavaSync.aspx?".indexOf("https://sync.example") == -1)
		{
			AlertDialogQueue.showInfo("", "Testversion");
			showDialog(1);
		}
	}

	public void onDestroy()
	{
		AppLogger.getInstance();
		AppLogger.logError("MAIN", (new StringBuilder()).append("IsFinishing: ").append(isFinishing()).toString());
		AdController.getInstance(this).destroy();
		if(helper != null)
			helper.stop();
		// isFinishing separates a real close from a configuration-change recreation; only a real
		// close runs the exit sync (passing true), clears queued alerts and resets display
		// settings.
		if(isFinishing())
		{
			if(SettingsStore.getInstance(this).isAppFinishAutoSync())
			{
				AutoSync async = new AutoSync();
				async.run(this, true);
			}
			AlertDialogQueue.clearStoredAlerts();
			AppLogger.getInstance();
			AppLogger.logError("MAIN", "Finished");
			DisplaySettings.resetInstance();
		}
		ActivityTracker.instance.untrackActivity(this);
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent)
	{
		// NFC intents delivered to the running activity go to NfcHelper.
		NfcHelper.handleIntent(this, intent);
	}

	public void onPause()
	{
		AppLogger.getInstance();
		AppLogger.logError("MAIN", "onPause");
		wasPaused = true;
		AdController.getInstance(this).pause();
		NfcHelper.onPause(this);
		super.onPause();
	}

	protected void onPrepareDialog(int i, Dialog dialog)
	{
		AlertDialogQueue.updateDialog(i, this, dialog);
	}

	protected void onPrepareDialog(int i, Dialog dialog, Bundle bundle)
	{
		AlertDialogQueue.updateDialog(i, this, dialog);
	}

	public void onRestart()
	{
		wasPaused = false;
		super.onRestart();
	}

	public void onResume()
	{
		ContextHolder.setContext(this);
		super.onResume();
		// Example: a dialog covering the activity calls onPause only, so wasPaused is true here
		// and the logbook refreshes. After onStop, onRestart clears wasPaused, so the refresh
		// happens only if onUserLeaveHint set leftApp.
		if(wasPaused || leftApp)
			if(!DisplaySettings.getInstance().isDebug())
			{
				LogbookActivity logbookactivity = (LogbookActivity) getLocalActivityManager().getActivity("logbook");
				logbookactivity.refreshData();
			}
		AppRater.showRateDialogIfDue(getLocalActivityManager().getActivity("logbook"));
		// The debug flag is cleared on every resume, so it suppresses at most one refresh.
		DisplaySettings.getInstance().setDebug(false);
		wasPaused = false;
		leftApp = false;
		NfcHelper.onResume(this);
	}

	public void onStop()
	{
		wasPaused = true;
		AppLogger.getInstance();
		AppLogger.logError("MAIN", "onStop");
		super.onStop();
	}

	public void onTabChanged(String s)
	{
		// When display settings report the tab host unregistered, the text labels of the first
		// three indicators are rewritten from translations; failures are ignored per tab, and the
		// Sync and Setup tabs keep their fixed labels.
		if(DisplaySettings.getInstance().isUnregistered(getTabHost()))
			for(int i = 0; i < getTabWidget().getChildCount(); i++)
				try
				{
					ViewGroup viewgroup = (ViewGroup) getTabWidget().getChildAt(i);
					for(int j = 0; j < viewgroup.getChildCount(); j++)
					{
						if(!(viewgroup.getChildAt(j) instanceof TextView))
							continue;
						if(i == 0)
							((TextView) viewgroup.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "5083"));
						else
						if(i == 1)
							((TextView) viewgroup.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "28"));
						else
						if(i == 2)
							((TextView) viewgroup.getChildAt(j)).setText(Translations.getInstance(this).getText(this, "29"));
					}

				} catch(Exception e){
				}
	}

	public void onUserLeaveHint()
	{
		// Set when the user leaves the app, for example via Home; onResume consumes and clears it.
		leftApp = true;
		super.onUserLeaveHint();
	}

	private boolean leftApp;
}
