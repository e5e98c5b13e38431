package com.fennenex.lib.listitem;

/**
 * Holds a value range defined by a min and max value, with a label and a unit.
 */
public class ValueRangeItem implements TypedItem
{
	@Override
	public int getViewType() 
	{
		// View type 9. ExtendedValueRangeItem overrides this with 12 while keeping the same
		// fields.
		return 9;
	}
	
	/**
	 * The minimum value for the entry
	 */
	private int minValue;

	/**
	 * The maximum value for the entry
	 */
	private int maxValue;

	/**
	 * A label displayed in the row of the item
	 */
	private String label;

	/**
	 * The unit displayed in the row of the item
	 */
	private String unit;

	/**
	 * Constructor of the class ValueRangeItem
	 */
	public ValueRangeItem()
	{
		// Min and max both start at 0. Nothing here checks that min is not greater than max, so
		// the setters accept any order.
		this.minValue = 0;
		this.maxValue = 0;
		this.label = "";
		this.unit = "";
	}

	/**
	 * Sets the label of the value item
	 * @param label The value item label to be set
     */
	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	/**
	 * Returns the label of the value item
	 * @return The label of the value item
     */
	public final String getLabel()
	{
		return this.label;
	}
	
	/**
	 * Sets the minimum value for input
	 * @param minValue The minimum value for input
     */
	public final void setMinValue(int minValue)
	{
		// There is no check against maxValue. Callers must keep min at most max themselves.
		this.minValue = minValue;
	}
	
	/**
	 * Sets the maximum value for input
	 * @param maxValue The maximum value for input
     */
	public final void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}
	
	/**
	 * Sets the unit of the value entered
	 * @param unit The unit of the value entered
     */
	public final void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	/**
	 * Returns the minimum value for the item input
	 * @return The minimum value for the item input
     */
	public final int getMinValue()
	{
		return this.minValue;
	}
	
	/**
	 * Returns the maximum value for the item input
	 * @return The maximum value for the item input
     */
	public final int getMaxValue()
	{
		return this.maxValue;
	}
	
	/**
	 * Returns the unit of the value entered
	 * @return The unit of the value entered
     */
	public final String getUnit()
	{
		return this.unit;
	}
}
