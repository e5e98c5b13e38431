/*
 * Runs on the UI thread after a load and copies the SyncRunner status into the controller. It then
 * either clears all six pages on failure or, when a load was pending, gives them the new results,
 * and redraws them on success. It then hides the waiting dialog, whose dismissal triggers the
 * focus move, and re-attaches the flipper or the blind-mode table that refresh detached. Finally
 * it queues an error alert where needed and clears the pending flag.
 */
package com.fennenex.app.gui.chart;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.stats.SyncRunner;
import com.fennenex.lib.strings.Translations;

/**
 * Passes the loaded statistic data to the pages and shows loading errors.
 *
 */
final class StatisticRefresher implements Runnable {
    /**
     * controller whose pages are updated
     */
    final StatisticController owner;

    /**
     * @param target controller whose pages are updated
     */
    StatisticRefresher(final StatisticController target) {
        owner = target;
    }

    @Override
    public void run() {
        // The hints setting is turned off so that later refresh calls skip the background reload
        // until it is set again.
        DisplaySettings.getInstance().setHints(false);

        owner.selectedStatus = SyncRunner.instance.getStatus();
        // A bad status or any error message counts as failure, and every page is given null so
        // that no stale data stays on screen.
        if (owner.selectedStatus != ResultCode.OK
                || SyncRunner.instance.getErrorMessage() != null) {
            owner.summaryPage.setStatistics(null);
            owner.statisticTable.setSummary(null);
            owner.progressPage.setData(null);
            owner.calendarPage.setDataSet(null);
            owner.historyPage.setData(null);
            owner.overviewPage.setData(null);
            owner.errorMessage = SyncRunner.instance.getDetail();
        } else {
            // New results are copied only after a load that refresh started; a direct reset keeps
            // the existing data.
            if (owner.refreshPending) {
                SummaryData summary2 = SyncRunner.instance.getResult();
                owner.errorMessage = null;
                owner.summaryPage.setStatistics(summary2);
                owner.statisticTable.setSummary(summary2);
                owner.progressPage.setData(summary2);
                owner.calendarPage.setDataSet(summary2);

                // The history and overview pages use the second and third results, and the other
                // pages share the first.
                SummaryData ChartSummary2 = SyncRunner.instance
                        .getSecondResult();
                owner.historyPage.setData(ChartSummary2);

                SummaryData ChartSummary3 = SyncRunner.instance
                        .getThirdResult();
                owner.overviewPage.setData(ChartSummary3);
            }
        }

        boolean error = false;

        // This is the same test as above, so error is set exactly when the pages were cleared.
        if (owner.selectedStatus == ResultCode.OK
                && SyncRunner.instance.getErrorMessage() == null) {
            owner.summaryPage.updateSummary();
            owner.progressPage.refreshChart();
            owner.calendarPage.updateLabels();
            owner.statisticTable.rebuildList();

            owner.historyPage.refreshChart();
            owner.overviewPage.refreshChart();
        } else {
            error = true;
        }

        // The owner is passed as the dismiss listener, so closing the dialog calls onDismiss and
        // moves focus to the table.
        WaitingDialog.setDialogShowedWithListener(false, "StatisticController",
                Translations.getInstance(owner.activity).getText(owner.activity,
                        "957").replaceAll("\\.", ""), owner);

        owner.needsLayout = true;

        // In blind mode the table leaves the flipper and is attached directly to the controller.
        if (SettingsStore.getInstance(owner.activity).isBlindMode()) {
            owner.pageFlipper.removeView(owner.statisticTable);
            owner.addView(owner.statisticTable);
            owner.statisticTable.refresh();
        } else {
            // Otherwise the table is made the last flipper child again, matching its last place in
            // the pages vector, and the flipper is re-attached.
            if (owner.pageFlipper.getChildAt(owner.pageFlipper.getChildCount() - 1) != owner.statisticTable) {
                owner.removeView(owner.statisticTable);
                owner.pageFlipper.addView(owner.statisticTable);
            }

            owner.addView(owner.pageFlipper);
        }

        if (error) {
            // The SD card statuses take priority. After them comes the detail text, shown through
            // translation 5054 with a space and the detail as arguments, and last the runner's
            // error message.
            if (owner.selectedStatus == ResultCode.NO_SD_CARD
                    || owner.selectedStatus == ResultCode.SD_CARD_NOT_READY) {
                AlertDialogQueue.saveInfoAlert("Error",
                        "SD Card not ready!");
            } else if (owner.errorMessage != null) {
                AlertDialogQueue
                        .saveInfoAlert(
                                "Error",
                                Translations.getInstance(owner.activity)
                                        .getTextWithTwoArgs(owner.activity,
                                                "5054", " ", owner.errorMessage));
            } else if (SyncRunner.instance.getErrorMessage() != null) {
                AlertDialogQueue.saveInfoAlert(
                        "Error", SyncRunner
                                .instance.getErrorMessage());
            }
        }

        // Cleared last so that only the next load started by refresh copies results again.
        owner.refreshPending = false;

    }
}
