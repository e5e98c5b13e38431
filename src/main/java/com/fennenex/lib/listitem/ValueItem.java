package com.fennenex.lib.listitem;

/**
 * An item class implementing a value item with unit
 */
public final class ValueItem implements TypedItem
{
	@Override
	public final int getViewType()
	{
		// View type 7. The value and its unit are passed together as one detail string.
		return 7;
	}
	
	/**
	 * The title of the item
	 */
	private String name;
	
	/**
	 * The detail of the item containing a value and unit
	 */
	private String detail;
	
	/**
	 * The second detail row containing an optional information
	 */
	private String extra;
	
	/**
	 * Constructor of the class ValueItem
	 */
	public ValueItem()
	{
		// Every text starts empty. Extra may stay empty because it is optional.
		this.name = "";
		this.detail = "";
		this.extra = "";
	}
	
	/**
	 * Sets the title of that item
	 * @param name The title for that item
     */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the title of that item
	 * @return The title for that item
     */
	public final String getName()
	{
		return this.name;
	}
	
	/**
	 * Sets the second detail row of that item that can hold an optional
	 * extra information
	 * @param extra The extra detail row for that item
     */
	public final void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	/**
	 * Returns the second, optional detail row of that item
	 * @return The second detail row for that item
     */
	public final String getExtra()
	{
		return this.extra;
	}
	
	/**
	 * Sets the first detail row for that item
	 * @param detail The first detail row for that item
     */
	public final void setDetail(String detail)
	{
		this.detail = detail;
	}
	
	/**
	 * Returns the first detail row for that item
	 * @return The first detail row for that item
     */
	public final String getDetail()
	{
		return this.detail;
	}
}
