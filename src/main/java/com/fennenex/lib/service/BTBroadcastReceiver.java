/*
 * Polls bonded Bluetooth devices through a five-second alarm that re-arms itself. scheduleAlarm
 * sets a one-shot alarm aimed at this receiver; onReceive starts a polling thread and arms the
 * next alarm, so the cycle continues only while settings report polling devices.
 */
package com.fennenex.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.bluetooth.BluetoothPollingThread;

public class BTBroadcastReceiver
		extends BroadcastReceiver
{

	private static PendingIntent alarmIntent = null;

	public BTBroadcastReceiver()
	{
	}

	public static void scheduleAlarm(Context context)
	{
		AlarmManager alarmmanager = (AlarmManager) context.getSystemService("alarm");
		Intent intent = new Intent(context, com.fennenex.lib.service.BTBroadcastReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		long l = System.currentTimeMillis();
		// One-shot alarm of type 0 (RTC_WAKEUP) firing 5000 ms from now; the repetition comes from
		// onReceive calling back here.
		alarmmanager.set(0, l + 5000L, alarmIntent);
	}

	public void onReceive(Context context, Intent intent)
	{
		AppLogger.getInstance();
		AppLogger.logError("BTBroadcastReceiver", "start");
		BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if(SettingsStore.getInstance(context).hasPollingDevices())
		{
			(new BluetoothPollingThread()).start(context);
			scheduleAlarm(context);
		}
		AppLogger.getInstance();
		AppLogger.logError("BTBroadcastReceiver", "end");
	}
}
