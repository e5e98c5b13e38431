package com.fennenex.app.gui.sync;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

/**
 * The class which handles the refresh after a sync process has been finished.
 */
final class SyncRefresh implements Runnable {

  /** A reference on the sync view. */
  private final SyncView syncView;

  /**
   * Constructor.
   * 
   * @param syncView
   *          a reference on the sync view.
   */
  SyncRefresh(final SyncView syncView) {
    // save a reference on the sync view
    this.syncView = syncView;
  }

  @Override
  public void run() {
    // closes the waiting dialog
    WaitingDialog.setDialogShowed(false, "SyncController");

    // unlocks the mutex
    NamedMutex.forDb().unlock();

    // check if an error occurred
    if (syncView.errorMessage == null) {
      // check if the setting has to change, since we have a new last sync
      // date
      // get the first date
      int fromDate = TimeUtils.dateKey(syncView.fromDate);

      if (fromDate <= SettingsStore.getInstance(syncView.activity).getLastEmailSync()) {
        // get the second date
        int toDate = TimeUtils.dateKey(syncView.toDate);

        if (toDate >= SettingsStore.getInstance(syncView.activity).getLastEmailSync()) {
          SettingsStore.getInstance(syncView.activity).setLastEmailSync(toDate);
        }
      }

      // show the info dialog
      AlertDialogQueue.showInfo("", Translations.getInstance(syncView.activity).getText(
          syncView.activity, "954"));
    } else {
      // show the error message
      AlertDialogQueue.showInfo("Error!", syncView.errorMessage);
    }
  }
}
