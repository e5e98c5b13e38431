/*
 * Attaches a TextWatcher to a text view that is identified by a string id.
 */
package com.fennenex.lib.listeners;

import android.text.TextWatcher;

public interface TextWatcherBinder {
	
	public void bindWatcher(TextWatcher watcher, String textViewId);

}
