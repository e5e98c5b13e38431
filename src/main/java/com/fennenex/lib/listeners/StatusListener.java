package com.fennenex.lib.listeners;

/**
 * Reports the end of an operation, either as an error text or finished.
 */
public interface StatusListener {
	
	public void onError2(String error);
	
	public void onFinished();

}
