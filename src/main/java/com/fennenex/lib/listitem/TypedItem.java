package com.fennenex.lib.listitem;

/**
 * This is the interface to be implemented by any row item
 */
public interface TypedItem
{
    /**
     * Returns the view type of a list item
     * @return The view type of a list item
     */
    public int getViewType();
}
