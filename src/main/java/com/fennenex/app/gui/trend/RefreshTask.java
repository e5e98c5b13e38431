/*
 * Runnable that TrendController.refreshData runs on the UI thread once loading ends, to move the
 * loader's result into the trend screen. It copies ReportLoader's status into the owner's state.
 * On success it gives the summary to the trend list and populates it. On failure it clears the
 * list data and keeps the loader's error message. Either way it then hides the waiting dialog,
 * passing the owner as listener. It rebuilds the flipper's layout and, for failures, may queue an
 * error alert.
 */
package com.fennenex.app.gui.trend;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.report.ReportLoader;
import com.fennenex.lib.report.ReportSummary;
import com.fennenex.lib.strings.Translations;

final class RefreshTask implements Runnable {
    
    final TrendController owner;
    
    RefreshTask(TrendController owner) {
        this.owner = owner;
    }
    
    public void run() {

        // Avoid animations.
        DisplaySettings.getInstance().setAnimationsEnabled(false);
        
        // Get model data.
        this.owner.state = ReportLoader.instance.getStatus();

        // Update view data.
        boolean emptyArea = false;
        // Any status other than SUCCESS counts as a failure; nulling the list data means a later
        // populate or refresh of the list adds nothing.
        if (this.owner.state != ResultCode.SUCCESS) {
            this.owner.trendList.setData(null);
            this.owner.errorMessage = ReportLoader.instance.getErrorMessage();
            emptyArea = true;
        }
        else {
            ReportSummary data = ReportLoader.instance.getSummary();
            this.owner.errorMessage = null;
            this.owner.trendList.forceLayout();
            this.owner.trendList.setData(data);
        }

        // Only the success branch has data to show.
        if (!emptyArea) {
            this.owner.trendList.populate();
        }
            
        // Hide the waiting dialog and refresh the view.
        WaitingDialog.setDialogShowedWithListener(false, "TrendController", null, this.owner);

        // Removing and re-adding the flipper makes the container measure and lay out the flipper
        // again with the new list content.
        this.owner.removeView(this.owner.flipper);
        this.owner.addView(this.owner.flipper);
        this.owner.flipper.forceLayout();

        // Report the reason for the missing data.
        if (emptyArea) {
            // Both SD card states get a fixed alert. Other failures raise an alert only if the
            // loader gave a message. With a null message no alert is queued.
            if (this.owner.state == ResultCode.SD_CARD_MISSING || this.owner.state == ResultCode.SD_CARD_NOT_READY) {
                AlertDialogQueue.saveInfoAlert("Error", "SD Card not ready!");
            }
            else if (this.owner.errorMessage != null) {
                AlertDialogQueue.saveInfoAlert("Error", Translations.getInstance(this.owner.activity).getTextWithTwoArgs(this.owner.activity, "5054", " ", this.owner.errorMessage));
            }
        }
    }
}
