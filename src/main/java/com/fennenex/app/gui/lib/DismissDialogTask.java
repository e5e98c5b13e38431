/*
 * Posted to the UI thread by WaitingDialog; it dismisses the shared dialog if there is one and
 * clears the reference, so the next show builds a new dialog.
 */
package com.fennenex.app.gui.lib;

import com.fennenex.lib.AppLogger;

final class DismissDialogTask implements Runnable {

    @Override
    public final void run() {
        if (WaitingDialog.dialog != null) {
            AppLogger.getInstance();
            AppLogger.logError("WAITING_DIALOG", "dismissDialog");
            WaitingDialog.dialog.dismiss();
            WaitingDialog.dialog = null;
        }
    }
}
