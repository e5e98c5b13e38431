package com.fennenex.lib.layout;

import android.content.DialogInterface;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.OutputStream;

/**
 * Simple choice alert.
 */
public final class ChoiceAlert extends ExportableItem {

	private String title;
	
	private String[] choices;
	
	private DialogInterface.OnClickListener listener;
	
	/**
	 * Create a new simple choice alert.
	 * @param title the title of the alert
	 * @param choices the choices to display
	 * @param listener the on click listener
	 */
	public ChoiceAlert(String title, String[] choices, DialogInterface.OnClickListener listener) {
		this.title = title;
		// The caller's array is stored as is; onClick indexes into it by the tapped position.
		this.choices = choices;
		this.listener = listener;
	}
	
	@Override
	public final int getSize() {
		// Kind tag 0xa, which is 10.
		return 0xa | size;
	}
	
	@Override
	public final void setSize(int size) {
		this.size = size;
	}

	/**
	 * Choice alerts hold a live listener and are never serialized.
	 */
	@Override
	public final void writeTo(OutputStream os) {
		// do nothing
	}
	
	@Override
	public final DialogInterface.OnClickListener createClickListener() {
		return listener;
	}
	
	/**
	 * Get the alert title.
	 * @return the alert title
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Get the choices.
	 * @return the choices
	 */
	public final String[] getItems() {
		return choices;
	}

}
