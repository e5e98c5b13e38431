package com.fennenex.lib.layout;

import android.content.DialogInterface;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.OutputStream;

/**
 * Simple question alert.
 */
public final class QuestionAlert extends ExportableItem {

	private String title;
	
	private String message;
	
	/**
	 * Answers are routed only through this listener, which createClickListener returns.
	 */
	private DialogInterface.OnClickListener listener;
	
	/**
	 * Create a new simple question alert.
	 * @param title the title of the alert
	 * @param msg the message to display
	 * @param listener the on click listener
	 */
	public QuestionAlert(String title, String msg, DialogInterface.OnClickListener listener) {
		this.title = title;
		this.message = msg;
		this.listener = listener;
	}
	
	@Override
	public final int getSize() {
		// Kind tag 8.
		return 8 | size;
	}
	
	@Override
	public final void setSize(int size) {
		this.size = size;
	}

	/**
	 * Question alerts hold a live listener and are never serialized.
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
	 * Get the question.
	 * @return the question
	 */
	public final String getMessage() {
		return message;
	}
}
