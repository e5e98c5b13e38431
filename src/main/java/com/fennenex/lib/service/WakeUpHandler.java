/*
 * Handler bound to a looper the caller supplies; it ignores every message, and its static
 * setScreenOn only logs the given screen state.
 */
package com.fennenex.lib.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennenex.lib.AppLogger;

public final class WakeUpHandler
 extends Handler
{

	public WakeUpHandler(Looper looper)
	{
		super(looper);
	}

	public final void handleMessage(Message message)
	{
	}

	public static void setScreenOn(boolean flag)
	{
		AppLogger.getInstance();
		AppLogger.logError("WakeUpServiceHandler", (new StringBuilder()).append("setScreenOn: ").append(flag).toString());
	}
}
