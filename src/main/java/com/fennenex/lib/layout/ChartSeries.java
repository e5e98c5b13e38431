package com.fennenex.lib.layout;

import java.util.Vector;

/**
 * This is a data transport object which stores the data for one series
 * which should be shown in the chart.
 */
public final class ChartSeries {
	/**
	 * Is the data for this series shown in the chart?
	 */
	public boolean visible;
	
	/**
	 * This stores the series data.
	 */
	public Vector values;

	/**
	 * Are the values still in the stored units? Cleared once they are converted for display.
	 */
	public boolean needsConversion = true;
	
	/**
	 * Create a new chart series.
	 * It is visible by default until set otherwise.
	 */
	public ChartSeries() {
		// values stays null until the caller assigns it.
		this.visible = true;
	}
}
