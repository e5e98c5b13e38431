/*
 * Receives either a failure message or a success result, both as strings.
 */
package com.fennenex.lib.listeners;

public interface ResultListener {
	
	public void onFailureMessage(String error);
	public void onSuccess(String result);

}
