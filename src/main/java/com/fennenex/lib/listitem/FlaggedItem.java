package com.fennenex.lib.listitem;

/**
 * An item class holding a text, a subtitle and a flag.
 */
public final class FlaggedItem implements TypedItem
{
	@Override
	public final int getViewType()
	{
		// View type 15. The flag starts unset.
		return 15;
	}
	
	/**
	 * The text to show on the first line
	 */
	private String text;
	
	/**
	 * A flag that can be set and unset
	 */
	private boolean flag;
	
	/**
	 * The text to show on the second line
	 */
    private String subtitle;
	
	/**
	 * Constructor of the class FlaggedItem
	 */
	public FlaggedItem()
	{
		// The defaults are empty texts and a cleared flag.
		this.text = "";
		this.flag = false;
		this.subtitle = "";
	}

	/**
	 * Sets the text to show on the first line
	 * @param text
	 */
	public final void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * Sets the flag to a boolean state
	 * @param flag
	 */
	public final void setFlag(boolean flag)
	{
		this.flag = flag;
	}
	
	/**
	 * Returns the text to be shown on the first line
	 */
	public final String getText()
	{
		return this.text;
	}
	
	/**
	 * Sets the text to be shown on the second line
	 * @param subtitle
	 */
	public final void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	/**
	 * Returns the text to be shown on the second line
	 */
	public final String getSubtitle()
	{
		return this.subtitle;
	}
		
	/**
	 * Returns whether the flag is set
	 */
	public final boolean isFlag()
	{
		return this.flag;
	}
}
