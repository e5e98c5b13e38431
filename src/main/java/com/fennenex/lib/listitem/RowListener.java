package com.fennenex.lib.listitem;

import com.fennenex.app.gui.lib.items.CheckRow;

/**
 * A listener for actions on a row
 */
public interface RowListener
{
	/**
	 * Is invoked on an action on a row
	 * @param item The row of the action
     * @param longClick True if the action was a long click otherwise false
     */
	void onRowAction(CheckRow item, boolean longClick);
}
