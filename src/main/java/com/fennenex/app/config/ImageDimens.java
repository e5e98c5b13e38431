/*
 * Converts a header height and 120-unit thumbnail sizes to pixels once, when the class first
 * loads, which requires ContextHolder to hold a context by then.
 */
package com.fennenex.app.config;

import com.fennenex.lib.ContextHolder;

/**
 * Pixel sizes scaled by the display density.
 */
public final class ImageDimens {

    /**
     * At density 2.0 the 44.0f header becomes 88 pixels, and the int cast drops any fraction.
     */
    public static final int headerHeight = (int) (44.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int thumbnailWidth = (int) (120.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int thumbnailHeight = (int) (120.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int thumbnailSize = (int) (120.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
}
