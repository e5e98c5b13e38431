/*
 * Callback for an ObservedScrollView reporting its new vertical scroll offset.
 */
package com.fennenex.app.gui.lib;

public interface ValueChangeListener {

    public void onValueChanged(final ObservedScrollView view, final int scrollY);
}
