package com.fennenex.lib.listitem;

/**
 * An item class implementing a title
 */
public final class LabelItem implements TypedItem
{
	@Override
	public final int getViewType()
	{
		// View type 2, a row holding only a title text.
		return 2;
	}
	
	/**
	 * The title of that item
	 */
	private String text;
	
	/**
	 * Constructor of the class LabelItem
	 */
	public LabelItem()
	{
		// Starts empty so the row shows nothing until setText is called.
		this.text = "";
	}

	/**
	 * Sets the title of that item
	 * @param text The item title
     */
	public final void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * Returns the text of that item
	 * @return The item title
     */
	public final String getText()
	{
		return this.text;
	}
}
