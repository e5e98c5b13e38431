package com.fennenex.lib.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.OutputStream;

/**
 * Date picker alert.
 */
public final class DateAlert extends ExportableItem {

	private int year;
	
	/**
	 * The month, counted from 0 as DatePickerDialog takes it.
	 */
	private int month;
	
	/**
	 * The day of the month counts from 1, unlike month, which counts from 0.
	 */
	private int day;
	
	private DatePickerDialog.OnDateSetListener listener;
	
	/**
	 * Create a new date picker alert.
	 * @param year the year to show
	 * @param month the month to show, from 0
	 * @param day the day of the month to show
	 * @param listener the listener told of the chosen date
	 */
	public DateAlert(int year, int month, int day, DatePickerDialog.OnDateSetListener listener) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.listener = listener;
	}
	
	/**
	 * The kind tag sits in the low bits and is OR-ed in on every read. For example, a size of 16
	 * gives 19.
	 */
	@Override
	public final int getSize() {
		// Kind tag 3.
		return 3 | size;
	}
	
	@Override
	public final void setSize(int size) {
		// The size is stored without the tag, because getSize adds the tag on read.
		this.size = size;
	}

	/**
	 * Date alerts hold a live listener and are never serialized.
	 */
	@Override
	public final void writeTo(OutputStream os) {
		// do nothing
	}
	
	/**
	 * The date is reported through the OnDateSetListener, not a click listener.
	 */
	@Override
	public final DialogInterface.OnClickListener createClickListener() {
		return null;
	}
	
	public final int getYear() {
		return year;
	}
	
	public final int getMonth() {
		return month;
	}
	
	public final int getDay() {
		return day;
	}
	
	public final DatePickerDialog.OnDateSetListener getListener() {
		return listener;
	}

}
