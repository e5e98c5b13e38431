package com.fennenex.lib.layout;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.model.EventItem;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the default parse result.
 */
public final class ParseResult {

	/**
	 * The default event.
	 */
	private EventItem event;
	
	/**
	 * The counts of events.
	 */
	private Hashtable counts = new Hashtable();
	
	/**
	 * The result code.
	 * By default this is DEFAULT.
	 */
	private int code = ResultCode.DEFAULT;
	
	/**
	 * The amount of days received from the device.
	 */
	private int dayCount;
	
	/**
	 * Default constructor.
	 */
	public ParseResult() {
		super();
	}
	
	/**
	 * Get the total amount of added events.
	 * @return the total amount
	 */
	public final int getTotal() {
		// Sums the counts over every event type; an empty table gives 0.
		Enumeration en = counts.elements();
		int total = 0;
		while (en.hasMoreElements()) {
			Integer count = (Integer)en.nextElement();
			total = total + count.intValue();
		}
		return total;
	}
	
	/**
	 * Set the return code.
	 * @param code the return code
	 */
	public final void setCode(int code) {
		this.code = code;
	}

	/**
	 * Set the default event.
	 * @param event the default event
	 */
	public final void setEvent(EventItem event) {
		this.event = event;
	}
	
	/**
	 * Get the number of events for an event type.
	 * @param index the event type index
	 * @return the number of events
	 */
	public final int getCount(int index) {
		// Index is autoboxed to Integer as the key; a type never incremented counts as 0.
		Integer value = (Integer)counts.get(index);
		return (value == null) ? 0 : value.intValue();
	}
	
	/**
	 * Get the last event.
	 * @return the last event
	 */
	public final EventItem getEvent() {
		return event;
	}
	
	/**
	 * Get the day count.
	 * @return the amount of days received
	 */
	public final int getDayCount() {
		return dayCount;
	}
	
	/**
	 * The successfully received day count.
	 * @param dayCount the amount of days received
	 */
	public final void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	/**
	 * Increment the specified event count.
	 * @param index the event type index
	 */
	public final void increment(int index) {
		// Each call replaces the boxed value, e.g. an existing 2 becomes a new Integer 3.
		Integer value = (Integer)counts.get(index);
		if (value == null) {
			value = Integer.valueOf(1);
		} else {
			value = Integer.valueOf(value.intValue() + 1);
		}
		counts.put(index, value);
	}
	
}
