package com.fennenex.app.gui.sync;

import com.fennenex.lib.sync.SyncRunner;

/**
 * A task which handles the sync process after the sync button has been pressed.
 */
final class SyncTask extends Thread {

  /** A reference on the sync view. */
  private final SyncView syncView;

  /**
   * Constructor.
   * 
   * @param syncView
   *          a reference on the sync view.
   */
  SyncTask(final SyncView syncView) {
    super();

    // save a reference on the sync view
    this.syncView = syncView;
  }

  @Override
  public void run() {
    // runs the sync for the selected date span
    SyncRunner syncRunner = new SyncRunner(syncView.activity);
    syncRunner.setStartDate(syncView.fromDate);
    syncRunner.setEndDate(syncView.toDate);
    syncRunner.sync();

    // remember the message
    syncView.errorMessage = syncRunner.getError();

    syncView.handler.post(syncView.syncTask);
  }
}
