/*
 * Callback that TimeoutTask invokes when a scheduled timeout elapses.
 */
package com.fennenex.lib.devices.ble;

interface TimerListener {
	public void onTimerFired();
}
