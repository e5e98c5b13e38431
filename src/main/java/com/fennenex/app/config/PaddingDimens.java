/*
 * Converts large, small, start and end paddings to pixels once at class load, using the density
 * from ContextHolder's context.
 */
package com.fennenex.app.config;

import com.fennenex.lib.ContextHolder;

/**
 * Pixel sizes scaled by the display density.
 */
public final class PaddingDimens {

    public static final int paddingLarge = (int) (15 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int paddingSmall = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * Start and end equal paddingLarge at every density.
     */
    public static final int paddingStart = (int) (15 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int paddingEnd = (int) (15 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
}
