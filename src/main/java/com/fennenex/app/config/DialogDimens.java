/*
 * Converts a dialog height of 50 and a width of 320 density-independent units to pixels at class
 * initialization, which needs a context in ContextHolder first.
 */
package com.fennenex.app.config;

import com.fennenex.lib.ContextHolder;

/**
 * Pixel sizes scaled by the display density.
 */
public final class DialogDimens {

    public static final int dialogHeight = (int) (50 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int dialogWidth = (int) (320 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
}
