package com.fennenex.lib.listitem;

/**
 * An item class implementing a single text row
 */
public final class SingleTextItem implements TypedItem
{
	@Override
	public final int getViewType()
	{
		// View type 14, a row holding a single text.
		return 14;
	}
	
	/**
	 * The single text of the item
	 */
	private String text;
	
	/**
	 * Constructor of the class SingleTextItem
	 */
	public SingleTextItem()
	{
		// Starts as an empty string, so getText never returns null before the first set.
		this.text = "";
	}
	
	/**
	 * Sets the text of the item
	 * @param text
	 */
	public final void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * Returns the text of the item
	 */
	public final String getText()
	{
		return this.text;
	}
}
