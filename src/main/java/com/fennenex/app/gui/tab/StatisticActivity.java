package com.fennenex.app.gui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fennenex.app.gui.chart.StatisticController;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;

// Activity of the statistic tab
public class StatisticActivity extends Activity
{
    // Statistic pages
    private StatisticController controller;

    // Create activity
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.controller = new StatisticController(this);
        setContentView(this.controller);
    }

    // Create dialog
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        return AlertDialogQueue.createDialog(id, this);
    }

    // Pause view
    @Override
    public void onPause()
    {
        AlertDialogQueue.clearCurrentActivity();
        WaitingDialog.unregisterActivity("StatisticController");
        this.controller.release();
        super.onPause();
    }

    // Prepare dialog
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    // Prepare dialog
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle state)
    {
        AlertDialogQueue.updateDialog(id, this, dialog);
    }

    // Resume view
    @Override
    public void onResume()
    {
        super.onResume();
        WaitingDialog.registerActivity(this, "StatisticController");
        AlertDialogQueue.setCurrentActivity(this);
        this.controller.refresh();
    }
}
