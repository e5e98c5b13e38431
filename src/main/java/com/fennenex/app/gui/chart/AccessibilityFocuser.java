package com.fennenex.app.gui.chart;

import android.view.accessibility.AccessibilityEvent;

/**
 * Moves the accessibility focus to the statistic table.
 *
 */
final class AccessibilityFocuser implements Runnable {
    /**
     * controller holding the statistic table
     */
    final StatisticController owner;

    /**
     * @param target controller holding the statistic table
     */
    AccessibilityFocuser(final StatisticController target) {
        owner = target;
    }

    @Override
    public void run() {
        // Runs on the table's message queue, after the delay posted in onDismiss.
        owner.statisticTable.requestFocus();
        // This event makes screen readers announce the table.
        owner.statisticTable
                .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }
}
