package com.fennenex.app.gui.lib.list;

import android.content.Context;
import android.widget.ListView;

/**
 * This class represents a list screen element without a choice mode.
 */
public final class PlainListView extends BaseListView {
	
	/**
	 * Creates a list without a choice mode.
	 * 
	 * @param context The application context.
	 */
	public PlainListView(Context context) {
		super(context);
		setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
	
	/**
	 * Returning false prevents layout animations for this list.
	 */
	public final boolean canAnimate() {
		return false;
	}
}
