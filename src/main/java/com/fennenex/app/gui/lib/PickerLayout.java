package com.fennenex.app.gui.lib;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Subclasses must free their views in release and redraw their values in refresh.
 */
public abstract class PickerLayout extends ViewGroup {

    /**
     * Constructor to create an instance
     */
    public PickerLayout(Context context) {

        super(context);
    }

    /**
     * Release all referenced views and resources
     */
    public abstract void release();

    /**
     * Refresh the picker
     */
    public abstract void refresh();
}
