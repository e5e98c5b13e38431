/*
 * Keeps one process-wide waiting dialog up while any caller has asked for it. Show and hide
 * requests are counted: only the request that brings the count to 1 posts ShowDialogTask, and only
 * one that brings it to 0 or below posts DismissDialogTask, both on the registered activity's UI
 * thread. pendingShow lets a newly registered activity show the dialog again. The static methods
 * are synchronized, while dialog itself is set and cleared by the posted tasks.
 */
package com.fennenex.app.gui.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fennenex.lib.AppLogger;

public final class WaitingDialog extends AlertDialog {

    static Activity currentActivity;
    static AlertDialog dialog;
    /**
     * Two shows then two hides give counts 1, 2, 1, 0: a show is posted at 1 and a dismiss at 0,
     * with nothing in between.
     */
    private static int showCount = 0;
    private static boolean pendingShow = false;
    static String message = null;

    private static void dismissOnUiThread(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new DismissDialogTask());
        }
    }

    public static synchronized void registerActivity(final Activity activity, final String context) {
        WaitingDialog.currentActivity = activity;
        AppLogger.getInstance();
        AppLogger.logError("WAITING_DIALOG", "showWaitingDialogIfNeeded: " + context);

        // If a show is still wanted, the new activity gets its own dialog.
        if (pendingShow) {
            showDialogOnUiThread();
        }
    }

    public static synchronized void unregisterActivity(final String context) {
        AppLogger.getInstance();
        AppLogger.logError("WAITING_DIALOG", "dismissWaitingDialogAndUnregisterActivity: " + context);
        // Dismisses on the outgoing activity and then forgets it, so no show is posted until
        // another activity registers.
        dismissOnUiThread(currentActivity);
        currentActivity = null;
    }

    public static synchronized void setDialogShowed(final boolean visible, final String context) {
        WaitingDialog.setDialogShowedWithMessage(visible, context, null);
    }

    public static synchronized void setDialogShowedWithMessage(final boolean visible, final String context, final String message) {
        WaitingDialog.setDialogShowedWithListener(visible, context, message, null);
    }

    public static synchronized void setDialogShowedWithListener(final boolean visible, final String context, final String message,
            final DialogInterface.OnDismissListener listener) {
        AppLogger.getInstance();
        AppLogger.logError("WAITING_DIALOG", "setDialogShowed: " + visible + "; from: " + context);

        if (visible) {
            if (++showCount <= 1) {
                pendingShow = true;
                // The message is taken only from the first show; nested requests keep it.
                WaitingDialog.message = message;
                showDialogOnUiThread();
            }
        } else {
            if (--showCount <= 0) {
                pendingShow = false;

                // The listener is attached when a dialog already exists. If the show task has not
                // run yet, there is no dialog to dismiss, so the listener is told at once.
                if (listener != null && dialog != null) {
                    dialog.setOnDismissListener(listener);
                } else if (listener != null) {
                    listener.onDismiss(null);
                }

                dismissOnUiThread(currentActivity);
            }
        }
    }

    private static void showDialogOnUiThread() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new ShowDialogTask());
        }
    }

    protected WaitingDialog() {
        super(null);
    }
}
