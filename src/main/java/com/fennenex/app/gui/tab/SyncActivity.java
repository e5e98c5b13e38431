package com.fennenex.app.gui.tab;

import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.sync.SyncView;

/**
 * The sync tab of Main: sync with the sync service for a date range; its date pickers and results
 * are dialogs of the AlertDialogQueue.
 */
public class SyncActivity extends PickerHostActivity {

    public SyncActivity() {
        // Waiting-dialog tag of the sync page; it is not the page's class name SyncView.
        super("SyncController");
    }

    @Override
    protected PickerLayout createPage() {
        return new SyncView(this);
    }
}
