/*
 * Callback for an ObservedHorizontalScrollView reporting a new selected index.
 */
package com.fennenex.app.gui.lib;

public interface SelectionListener {

    public void onSelectionChanged(final ObservedHorizontalScrollView view, final int selectedIndex);
}
