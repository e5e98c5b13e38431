/*
 * Converts list row, icon, margin, panel-height and small-thumbnail sizes to pixels once at class
 * initialization, so a context must already be in ContextHolder and later density changes are not
 * picked up.
 */
package com.fennenex.app.config;

import com.fennenex.lib.ContextHolder;

/**
 * Pixel sizes scaled by the display density.
 */
public final class ListDimens {

    public static final int listItemHeight = (int) (44.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int listIconSize = (int) (44.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    /**
     * At density 1.33, 15 × 1.33 = 19.95, which truncates to 19 pixels.
     */
    public static final int listMarginLeft = (int) (15 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int listMarginRight = (int) (15 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int wideHeight = (int) (200.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int narrowHeight = (int) (160.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int thumbnailSmall = (int) (66.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
}
