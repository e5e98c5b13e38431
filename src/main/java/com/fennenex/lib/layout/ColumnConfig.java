package com.fennenex.lib.layout;

/**
 * Row indexes of the entry types in a logbook column, as RecordGrid lays them out; -1 means the
 * row is hidden.
 */
public final class ColumnConfig {

	/**
	 * The header (title) row.
	 */
	public int headerRow = -1;

	/**
	 * Type 2: event.
	 */
	public int eventRow = -1;

	/**
	 * Type 3: BE/KHE.
	 */
	public int beKheRow = -1;

	/**
	 * Type 4: bolus.
	 */
	public int bolusRow = -1;

	/**
	 * Type 5: basal.
	 */
	public int basalRow = -1;

	/**
	 * Type 6: blood pressure.
	 */
	public int bloodPressureRow = -1;

	/**
	 * Type 8: sport.
	 */
	public int sportRow = -1;

	/**
	 * The first row of the user-defined types, one row each after it.
	 */
	public int firstItemRow = -1;

	/**
	 * Type 9: weight.
	 */
	public int weightRow = -1;

	/**
	 * Type 7: remark.
	 */
	public int remarkRow = -1;
}
