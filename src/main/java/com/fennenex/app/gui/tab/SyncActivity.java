package com.fennenex.app.gui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.sync.SyncView;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.ContextHolder;

/**
 * The sync tab of Main: hosts the SyncView, refreshed on resume and released on pause; its date
 * pickers and results are dialogs of the AlertDialogQueue.
 */
public class SyncActivity extends Activity {

  private SyncView syncView;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityTracker.instance.trackActivity(this);
    this.syncView = new SyncView(this);
    setContentView(this.syncView);
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    return AlertDialogQueue.createDialog(id, this);
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    AlertDialogQueue.updateDialog(id, this, dialog);
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
    AlertDialogQueue.updateDialog(id, this, dialog);
  }

  @Override
  public void onResume() {
    ContextHolder.setActivity(this);
    WaitingDialog.registerActivity(this, "SyncController");
    AlertDialogQueue.setCurrentActivity(this);
    this.syncView.refresh();
    super.onResume();
  }

  @Override
  public void onPause() {
    AlertDialogQueue.clearCurrentActivity();
    WaitingDialog.unregisterActivity("SyncController");
    this.syncView.release();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    ActivityTracker.instance.untrackActivity(this);
    super.onDestroy();
  }
}
