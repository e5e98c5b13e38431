/*
 * Runnable that asks the bar's label view for focus; refreshFocus posts it with a delay.
 */
package com.fennenex.app.gui.glucose;

final class FocusTask implements Runnable {
    final NavBar navBar;

    FocusTask(NavBar navBar) {
        this.navBar = navBar;
    }

    @Override
    public final void run() {
        navBar.labelView.requestFocus();
    }
}
