package com.fennenex.lib.listitem;

/**
 * An item class holding a left and a right text.
 */
public class PairItem implements TypedItem
{
	@Override
	public int getViewType()
	{
		// TitledPairItem overrides this with 13 while keeping the same two texts.
		return 5;
	}
	
	/**
	 * The left text of that item
	 */
	private String leftText;
	
	/**
	 * The right text of that item
	 */
	private String rightText;
	
   /**
    * Constructor of the class PairItem
    */
	public PairItem()
	{
		// Texts default to empty strings, so getters return "" until they are set.
		this.leftText = "";
		this.rightText = "";
	}
	
	/**
	 * Sets the text to appear left
	 * @param text The text to appear left
	 */
	public final void setLeftText(String text)
	{
		this.leftText = text;
	}
	
	/**
	 * Returns the text to appear left
	 * @return The text to appear left
	 */
	public final String getLeftText()
	{
		return this.leftText;
	}
	
	/**
	 * Sets the text to appear right
	 * @param text The text to appear right
	 */
	public final void setRightText(String text)
	{
		this.rightText = text;
	}
	
	/**
	 * Returns the text to appear right
	 * @return The text to appear right
	 */
	public final String getRightText()
	{
		return this.rightText;
	}
}
