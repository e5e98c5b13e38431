/*
 * Runnable that the controller posts 500 ms after the waiting dialog is dismissed; it gives the
 * owner input focus, then announces accessibility focus.
 */
package com.fennenex.app.gui.trend;

import android.view.accessibility.AccessibilityEvent;

final class FocusTask implements Runnable {
    
    final TrendController owner;
    
    FocusTask(TrendController owner) {
        this.owner = owner;
    }
    
    public void run() {
        this.owner.requestFocus();
        this.owner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }
}
