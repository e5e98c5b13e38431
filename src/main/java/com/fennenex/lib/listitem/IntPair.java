package com.fennenex.lib.listitem;

/**
 * A class holding two integer values
 */
public final class IntPair
{
	private int start;
	private int end;
	
	/**
	 * Constructor of the class IntPair
	 */
	public IntPair()
	{
		// -1 in both fields means not set yet, because valid indexes are 0 or more.
		this.start = -1;
		this.end = -1;
	}
	
	/**
	 * Returns the start index
	 */
	public final int getStart()
	{
		return this.start;
	}
	
	/**
	 * Sets the start index
	 * @param start
	 */
	public final void setStart(int start)
	{
		this.start = start;
	}
	
	/**
	 * Returns the end index
	 */
	public final int getEnd()
	{
		return this.end;
	}
	
	/**
	 * Sets the end index
	 * @param end
	 */
	public final void setEnd(int end)
	{
		this.end = end;
	}
}
