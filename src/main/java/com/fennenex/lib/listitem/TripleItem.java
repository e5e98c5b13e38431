package com.fennenex.lib.listitem;

/**
 * An item class implementing a title followed by two detail rows
 */
public final class TripleItem implements TypedItem
{
	@Override
	public final int getViewType()
	{
		// View type 3. The field name is the title, and detail and extra are the two rows below
		// it.
		return 3;
	}
	
	/**
	 * The title of that item
	 */
	private String name;

	/**
	 * The first detail row of that item
	 */
	private String detail;

	/**
	 * The second detail row of that item
	 */
	private String extra;

	/**
	 * Constructor of the class TripleItem
	 */
	public TripleItem()
	{
		// All three texts start empty, not null.
		this.name = "";
		this.detail = "";
		this.extra = "";
	}

	/**
	 * Sets the title of that item
     */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the title of that item
	 * @return The title of that item
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * Sets the second detail row of that item
	 * @param extra The second detail row
     */
	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	/**
	 * Returns the second detail row of that item
	 * @return The second detail row
     */
	public final String getExtra()
	{
		return this.extra;
	}

	/**
	 * Sets the first detail row of that item
     * @param detail The first detail row
     */
	public final void setDetail(String detail)
	{
		this.detail = detail;
	}

	/**
	 * Returns the first detail row
     * @return The first detail row
     */
	public final String getDetail()
	{
		return this.detail;
	}
}
