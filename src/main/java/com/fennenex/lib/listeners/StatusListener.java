/*
 * Receives either a connection error text or a signal that the work has finished.
 */
package com.fennenex.lib.listeners;

public interface StatusListener {
	
	public void onConnectionError(String error);
	
	public void onFinished();

}
