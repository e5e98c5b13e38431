package com.fennenex.lib.listitem;

import android.view.View;

/**
 * A row item holding three texts and a click listener
 */
public final class ButtonItem implements TypedItem
{
	@Override
	public final int getViewType() 
	{
		// View type 8. The listener is fixed when the item is built, because there is no setter
		// for it.
		return 8;
	}
	
	/**
	 * The title of the item
	 */
	private String title;

	/**
	 * The subtitle of the item
	 */
	private String subtitle;

	/**
	 * The detail of the item
	 */
	private String detail;

	/**
	 * The click listener passed to the constructor
	 */
	private View.OnClickListener buttonListener;

	/**
	 * Constructor of the class ButtonItem
	 */
	public ButtonItem(View.OnClickListener pbuttonListener) 
	{
		this.title = "";
		this.subtitle = "";
		this.detail = "";
		// It is stored as given, so null is allowed and getClickListener then returns null.
		this.buttonListener = pbuttonListener;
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


	public final void setDetail(String detail) 
	{
		this.detail = detail;
	}

	public final String getDetail() 
	{
		return this.detail;
	}

	public final View.OnClickListener getClickListener() 
	{
		return this.buttonListener;
	}
}
