/*
 * Keeps the device awake while this sticky service runs: the first start command creates a
 * background handler thread, logs the screen state and acquires a partial wake lock, and onDestroy
 * releases the lock and quits the thread. Later start commands only log the session id.
 */
package com.fennenex.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ContextHolder;

public class WakeUpService extends Service
{

	private long sessionId;
	private android.os.PowerManager.WakeLock wakeLock;
	private WakeUpHandler handler;
	private HandlerThread handlerThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public WakeUpService()
	{
		// -1 marks a service not yet started; onStartCommand replaces it once with a random id.
		sessionId = -1L;
	}

	@Override
	public void onCreate()
	{
		AppLogger.getInstance();
		AppLogger.logError("WakeUpService", "onCreate");
		ContextHolder.setContext(this);
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		AppLogger.getInstance();
		AppLogger.logError("WakeUpService", "onDestroy destroying....");
		if(wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		if(handlerThread != null)
			handlerThread.quit();
		AppLogger.getInstance();
		AppLogger.logError("WakeUpService", "onDestroy destroyed");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int i, int j)
	{
		if(sessionId == -1L)
		{
			// Scaling Math.random() in [0,1) by about Long.MAX_VALUE gives a non-negative id.
			sessionId = (long)(Math.random() * 9.2233720368547758E+018D);
			AppLogger.getInstance();
			AppLogger.logError("WakeUpService", "starting...");
			PowerManager powermanager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			handlerThread = new HandlerThread("WakeUpServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			handler = new WakeUpHandler(handlerThread.getLooper());
			handler.setScreenOn(powermanager.isScreenOn());
			wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
			// The lock is not reference counted, so the one release in onDestroy frees it.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
		AppLogger.getInstance();
		AppLogger.logError("WakeUpService", (new StringBuilder()).append("onStartCommand: ").append(sessionId).toString());
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
}
