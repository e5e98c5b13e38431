package com.fennenex.lib.listitem;

/**
 * Holds a list of strings.
 */
public final class StringArrayItem implements TypedItem
{
	/**
	 * Holds the list of strings in that item
	 */
	private String[] values;
	
	/**
	 * Constructor of the class StringArrayItem
	 */
	public StringArrayItem()
	{
		// Stays null until setValues is called, so getValues can return null.
		this.values = null;
	}

	@Override
	public final int getViewType() 
	{
		// Each item class returns its own constant, which picks the row layout.
		return 11;
	}
	
	/**
	 * Sets the strings for that item
	 * @param values
	 */
	public final void setValues(String[] values) 
	{
		// Keeps the caller's array itself, so later changes to the array are visible here.
		this.values = values;
	}
	
	/**
	 * Returns the list of strings in the item
	 * @return The list of strings
	 */
	public final String[] getValues() 
	{
		return this.values;
	}
}
