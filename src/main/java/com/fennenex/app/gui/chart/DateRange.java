/*
 * Start and end calendars, with flags for which is set, and a reset.
 */
package com.fennenex.app.gui.chart;

import java.util.Calendar;

public interface DateRange {
	public Calendar getStart();
	public Calendar getEnd();
	public boolean isStartSet();
	public boolean isEndSet();
	public void reset();
}
