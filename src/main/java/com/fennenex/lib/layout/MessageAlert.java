package com.fennenex.lib.layout;

import android.content.DialogInterface;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple message alert.
 */
public final class MessageAlert extends ExportableItem {

	private String title;
	
	private String message;
	
	/**
	 * Alerts rebuilt by readFrom keep the default false and a null listener.
	 */
	private boolean handled;
	
	private DialogInterface.OnClickListener listener;
	
	private MessageAlert() {
		// hidden
	}
	
	/**
	 * Create a new simple message alert.
	 * @param title the title of the alert
	 * @param msg the message to display
	 * @param listener the on click listener
	 */
	public MessageAlert(String title, String msg, DialogInterface.OnClickListener listener) {
		this.title = title;
		this.message = msg;
		// Nothing shown here sets handled to true, so shouldFinish stays false unless a subclass or
		// reflection changes it.
		this.handled = false;
		this.listener = listener;
	}
	
	/**
	 * Read the message alert from an input stream.
	 * @param is the input stream to use
	 * @return the new message alert 
	 * @throws IOException if reading the stored data fails
	 */
	public static ExportableItem readFrom(InputStream is) throws IOException {
		MessageAlert ret = new MessageAlert();
		DataInputStream dis = new DataInputStream(is);
		// readFrom expects the type tag 1 to be consumed already, and the field order must match
		// writeTo.
		ret.title = dis.readUTF();
		ret.message = dis.readUTF();
		return ret;
	}
	
	@Override
	public final int getSize() {
		// Kind tag 1, the same value that writeTo writes.
		return 1 | size;
	}
	
	@Override
	public final void setSize(int size) {
		this.size = size;
	}

	@Override
	public final void writeTo(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		// The type tag goes first so a reader can dispatch on it.
		dos.writeInt(1);
		dos.writeUTF(title);
		dos.writeUTF(message);
	}
	
	@Override
	public final DialogInterface.OnClickListener createClickListener() {
		return listener;
	}
	
	/**
	 * Get the message text.
	 * @return the message text
	 */
	public final String getMessage() {
		return message;
	}
	
	/**
	 * Get the alert title.
	 * @return the alert title
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Is this alert handled?
	 * @return true if it was handled
	 */
	public final boolean shouldFinish() {
		return handled;
	}
}
