/*
 * Base for tabs that show one page: subclasses pass the waiting-dialog tag to the constructor and
 * build the page in createPage, which onCreate calls once. Resume hands this activity to
 * ContextHolder, WaitingDialog and AlertDialogQueue, then refreshes the page. Pause releases the
 * page first, then undoes the dialog registrations.
 */
package com.fennenex.app.gui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;

/**
 * A tab of Main that hosts one PickerLayout: refreshed on resume and released on pause, with its
 * waiting dialog registered under the tag its page shows it by, and its dialogs from the
 * AlertDialogQueue.
 */
public abstract class PickerHostActivity extends Activity {

    private final String waitingTag;

    /**
     * Null until onCreate sets it from createPage.
     */
    protected PickerLayout page;

    protected PickerHostActivity(final String waitingTag) {
        this.waitingTag = waitingTag;
    }

    /** The page this tab shows. */
    protected abstract PickerLayout createPage();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.instance.trackActivity(this);
        this.page = createPage();
        setContentView(this.page);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        return AlertDialogQueue.createDialog(id, this);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    /**
     * The variant with a Bundle ignores args and updates the dialog just as the two-argument one
     * does.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    @Override
    public void onResume() {
        ContextHolder.setActivity(this);
        WaitingDialog.registerActivity(this, this.waitingTag);
        AlertDialogQueue.setCurrentActivity(this);
        // Runs after the three registrations, so the page refreshes while this activity is already
        // current in ContextHolder, WaitingDialog and AlertDialogQueue.
        this.page.refresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        this.page.release();
        AlertDialogQueue.clearCurrentActivity();
        WaitingDialog.unregisterActivity(this.waitingTag);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ActivityTracker.instance.untrackActivity(this);
        super.onDestroy();
    }
}
