/*
 * Calls listener.onTimerFired at most once; fired is checked under the listener's lock, so setting
 * it first suppresses the callback.
 */
package com.fennenex.lib.devices.ble;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	final GlucoseMeterDevice session;
	private TimerListener listener;
	boolean fired;
	
	
	public TimeoutTask(GlucoseMeterDevice session, TimerListener listener) {
		super();
		
		this.session = session;
		this.listener = listener;
		this.fired = false;
	}
	
	
	@Override
	public final void run() {
		synchronized(this.listener) {
			if (! this.fired) {
				this.fired = true;
				
				this.listener.onTimerFired();
			}
		}
	}
}
