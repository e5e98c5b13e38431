package com.fennenex.lib.listitem;

import com.fennenex.app.gui.bolusrechner.BolusRechnerView;
import com.fennenex.app.gui.lib.items.InputFormView;

/**
 * An item class providing insulin bolus injection entries
 */
public final class BolusItem implements TypedItem
{
	@Override
	public final int getViewType() 
	{
		// View type 10 is different from every other item type in this package.
		return 10;
	}
	
	/**
	 * The title for the item
	 */
	private String title = "";

	/**
	 * The subtitle for the item
	 */
	private String subtitle = "";

	/**
	 * The insulin dose
	 */
	private String value = "";

	/**
	 * The unit for the insulin dose
	 */
	private String unit = "";

	/**
	 * A small optional info text
	 */
	private String note = "";

	/**
	 * The selected date in that item
	 */
    private String date = "";

    /**
     * The selected time in that item
     */
    private String time = "";

	/**
	 * A category text
	 */
	private String category = "";
	
	/**
	 * A description text
	 */
	private String description = "";

	/**
	 * A comment text
	 */
	private String comment = "";
	
	/**
	 * The instance of the bolus calculator class
	 */
	private BolusRechnerView bolusCalculator;
	
	/**
	 * The instance of the bolus full screen input class
	 */
	private InputFormView bolusView;
	
	/**
	 * Stays null unless this is called. getBolusCalculator then returns null.
	 */
	public final void setBolusCalculator(BolusRechnerView bolusCalculator) {
		this.bolusCalculator = bolusCalculator;
	}
	
	/**
	 * Stays null unless this is called. getBolusView then returns null.
	 */
	public final void setBolusView(InputFormView bolusView) {
		this.bolusView = bolusView;
	}
	
	public final void setTitle(String title) 
	{
		this.title = title;
	}

	public final String getTitle() 
	{
		return this.title;
	}

	public final void setSubtitle(String subtitle) 
	{
		this.subtitle = subtitle;
	}

	public final String getSubtitle() 
	{
		return this.subtitle;
	}
	
	public final void setValue(String value) 
	{
		this.value = value;
	}

	public final String getValue() 
	{
		return this.value;
	}
	
	public final void setUnit(String unit) 
	{
		this.unit = unit;
	}

	public final String getUnit() 
	{
		return this.unit;
	}
	
	public final void setNote(String note) 
	{
		this.note = note;
	}

	public final String getNote() 
	{
		return this.note;
	}

    public final void setDate(String date)
    {
        this.date = date;
    }

    public final String getDate()
    {
        return this.date;
    }

    public final void setTime(String time)
    {
        this.time = time;
    }

    public final String getTime()
    {
        return this.time;
    }

	public final void setCategory(String category) 
	{
		this.category = category;
	}	
	
	public final String getCategory() 
	{
		return this.category;
	}	
	
	public final void setDescription(String description) 
	{
		this.description = description;
	}	
	
	public final String getDescription() 
	{
		return this.description;
	}	
	
	public final void setComment(String comment) 
	{
		this.comment = comment;
	}	
	
	public final String getComment() 
	{
		return this.comment;
	}

	public final BolusRechnerView getBolusCalculator() {
		return this.bolusCalculator;
	}
	
	public final InputFormView getBolusView() {
		return this.bolusView;
	}
}
