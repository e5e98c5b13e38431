/*
 * Runs on the UI thread for WaitingDialog and builds a non-cancelable dialog on the registered
 * activity whose only content is a ProgressBar. When a message is set, it becomes the bar's
 * content description and an AccessibilityPinger is started for the bar on a new thread. The shown
 * dialog is stored in WaitingDialog.dialog, where DismissDialogTask finds it.
 */
package com.fennenex.app.gui.lib;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.accessibility.AccessibilityPinger;

final class ShowDialogTask implements Runnable {

    @Override
    public final void run() {
        AppLogger.getInstance();
        AppLogger.logError("WAITING_DIALOG", "showWaitingDialog");

        final AlertDialog.Builder builder = new AlertDialog.Builder(WaitingDialog.currentActivity);
        builder.setCancelable(false);

        final ProgressBar progressDrawable = new ProgressBar(WaitingDialog.currentActivity);

        if (WaitingDialog.message != null) {
            progressDrawable.setContentDescription(WaitingDialog.message);
        }

        builder.setView(progressDrawable);

        final AlertDialog dialog = builder.create();

        if (WaitingDialog.message != null) {
            final AccessibilityPinger runner = new AccessibilityPinger(progressDrawable);
            (new Thread(runner)).start();
        }

        dialog.show();
        AppLogger.getInstance();
        AppLogger.logError("WAITING_DIALOG", "Dialog showed");
        WaitingDialog.dialog = dialog;
    }
}
