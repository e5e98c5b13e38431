package com.fennenex.lib.layout;

import android.content.DialogInterface;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.OutputStream;

/**
 * Message panel alert.
 */
public final class PanelAlert extends ExportableItem {
	private int alertId;
	
	private String title;
	
	private String message;
	
	private DialogInterface.OnClickListener listener;
	
	private PanelAlert() {
		// hidden
	}
	
	/**
	 * Create a new panel alert.
	 * @param panelId the panel id
	 * @param title the title
	 * @param message the message
	 * @param listener the on click listener
	 */
	public PanelAlert(int panelId, String title, String message, DialogInterface.OnClickListener listener) {
		this();
		this.alertId = panelId;
		this.title = title;
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final int getSize() {
		// The low bits tag the alert kind as 9, and the OR keeps any bits already stored in size.
		return 9 | size;
	}
	
	@Override
	public final void setSize(int size) {
		this.size = size;
	}

	/**
	 * Panel alerts carry a live listener, so nothing is written and they are never persisted.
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
	 * Get the assigned message alert id.
	 * @return the message alert id
	 */
	public final int getDeviceId() {
		return alertId;
	}
	
	/**
	 * Get the alert title.
	 * @return the alert title
	 */
	public final String getStatus() {
		return title;
	}
	
	/**
	 * Get the message text.
	 * @return the message text
	 */
	public final String getHeader() {
		return message;
	}
	
}
