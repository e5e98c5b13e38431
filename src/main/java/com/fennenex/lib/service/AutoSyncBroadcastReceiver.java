/*
 * Runs an automatic sync from an hourly repeating alarm: scheduleHourlySync arms it,
 * cancelHourlySync removes it, and onReceive does the work when it fires. Both static methods
 * build the same explicit intent with request code 0, so they refer to one shared PendingIntent.
 * On each firing the sync runs only if it has not already run for today's date key and the screen
 * is off.
 */
package com.fennenex.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.AutoSync;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;

public class AutoSyncBroadcastReceiver
		extends BroadcastReceiver
{

	public AutoSyncBroadcastReceiver()
	{
	}

	public static void cancelHourlySync(Context context)
	{
		AlarmManager alarmmanager = (AlarmManager) context.getSystemService("alarm");
		Intent intent = new Intent(context, com.fennenex.lib.service.AutoSyncBroadcastReceiver.class);
		alarmmanager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
	}

	public static void scheduleHourlySync(Context context)
	{
		AlarmManager alarmmanager = (AlarmManager) context.getSystemService("alarm");
		Intent intent = new Intent(context, com.fennenex.lib.service.AutoSyncBroadcastReceiver.class);
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		long l = System.currentTimeMillis();
		// Alarm type 0 is RTC_WAKEUP; the first firing is one hour from now, and it repeats every
		// 3,600,000 ms.
		alarmmanager.setRepeating(0, 3600000L + l, 60000L * 60L, pendingintent);
	}

	public void onReceive(Context context, Intent intent)
	{
		AppLogger.getInstance();
		AppLogger.logError("AutoSyncBroadcastReceiver", "start");
		boolean flag;
		if(SettingsStore.getInstance(context).getLastNightSync() == TimeUtils.dateKey(Calendar.getInstance()))
			flag = true;
		else
			flag = false;
		if(flag != true && !((PowerManager) context.getSystemService("power")).isScreenOn())
		{
			// Level 1 is a partial wake lock, which keeps the CPU running through the synchronous
			// sync call.
			android.os.PowerManager.WakeLock wakelock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, "AutoSyncBroadcastReceiver");
			wakelock.acquire();
			ContextHolder.setContext(context);
			(new AutoSync()).run(context, false);
			wakelock.release();
		}
		AppLogger.getInstance();
		AppLogger.logError("AutoSyncBroadcastReceiver", "end");
	}
}
