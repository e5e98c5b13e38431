/*
 * Runs one blocking sync from the stored last-sync day up to now, while a waiting dialog is shown
 * and the database mutex is held. Afterwards it stores the sync day and either shows an error
 * alert or refreshes the grid. On an exception it undoes only the steps already taken.
 */
package com.fennenex.lib.sync;

import android.content.Context;

import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;

public final class AutoSync
{
  public static void run(Context context, boolean skipProcessNotification)
  {
    // Which steps have to be undone when an exception occurs
    boolean shouldPopDialog = false;
    boolean shouldRelease = false;
    AppLogger.getInstance();
    AppLogger.logError("AutoSync", "Try sync..");
    try
    {
      WaitingDialog.setDialogShowed(true, "AutoSync");
      shouldPopDialog = true;
      NamedMutex.forDb().lock();
      shouldRelease = true;
      AppLogger.getInstance();
      AppLogger.logError("AutoSync", "Syncing...");
      int lastSync = SettingsStore.getInstance(context).getLastEmailSync();
      // The stored value is a yyyyMMdd-style integer: dividing by 10000 gives the year, the middle
      // two digits give the month and the last two give the day.
      int lastYear = lastSync / 10000;
      int lastMonth = lastSync % 10000 / 100;
      int lastDay = lastSync % 100;
      Calendar lastSyncDate = Calendar.getInstance();
      // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, hence
      // the minus one. The time of day stays at the current time.
      lastSyncDate.set(1, lastYear);
      lastSyncDate.set(2, lastMonth - 1);
      lastSyncDate.set(5, lastDay);
      Calendar curDate = Calendar.getInstance();
      SyncRunner runner = new SyncRunner(context);
      runner.setStartDate(lastSyncDate);
      runner.setEndDate(curDate);
      runner.sync();
      String error = runner.getError();
      AppLogger.getInstance();
      AppLogger.logError("AutoSync", "Syncing Error: " + error);

      // With skipProcessNotification set, the night-sync day, the alert and the grid refresh are
      // all skipped, but a successful run still advances the last-sync day.
      if (!skipProcessNotification) {
        SettingsStore.getInstance(context).setLastNightSync(TimeUtils.dateKey(curDate));
      }

      // The dialog and the mutex are released before the alert and the refresh, so those run
      // without holding the database lock.
      WaitingDialog.setDialogShowed(false, "AutoSync");
      shouldPopDialog = false;
      NamedMutex.forDb().unlock();
      shouldRelease = false;

      if (error != null) {
        if (!skipProcessNotification) {
          AlertDialogQueue.saveInfoAlert("Error - Synchronisation", error);
        }
      } else {
        System.out.println("doFinishAppSync: " + skipProcessNotification);

        SettingsStore.getInstance(context).setLastEmailSync(TimeUtils.dateKey(curDate));

        DisplaySettings.getInstance().isNotifications();
        if (!skipProcessNotification) {
          GridController.postRefresh();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppLogger.getInstance(); AppLogger.logStackTrace("AutoSync");
      if (shouldPopDialog) {
        WaitingDialog.setDialogShowed(false, "AutoSync");
      }
      if (shouldRelease) {
        NamedMutex.forDb().unlock();
      }
    }
    System.out.println("Autosync finished");
  }
}
