/*
 * An empty container that lays out no children; the background color it sets has a zero alpha
 * byte, so it paints nothing.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.view.ViewGroup;

public final class BlankViewGroup extends ViewGroup {

    public BlankViewGroup(final Context context) {
        super(context);
        setBackgroundColor(0xffffff);
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    }
}
