/*
 * Turns fixed density-independent sizes for panels, buttons, tabs, rows, icons and margins into
 * pixels by multiplying by the display density and truncating. Each field is computed once when
 * the class initializes, so ContextHolder must already hold a context at first access.
 */
package com.fennenex.app.config;

import com.fennenex.lib.ContextHolder;

/**
 * Pixel sizes scaled by the display density.
 */
public final class ButtonDimens {

    public static final int panelHeight = (int) (200 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int buttonHeight = (int) (60 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int tabHeight = (int) (48 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int rowHeight = (int) (44 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int iconSize = (int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    public static final int margin = (int) (30 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    /**
     * Always the same pixel value as margin.
     */
    public static final int defaultSpacing = margin;
}
