/*
 * Timer task that, on each tick, posts an OrientationUpdater built from itself onto the UI thread
 * of GridController's static activity.
 */
package com.fennenex.app.gui.glucose;

import java.util.TimerTask;

final class GridTimerTask extends TimerTask
{
    final GridController owner;

    private GridTimerTask(final GridController owner) {
        this.owner = owner;
    }

    GridTimerTask(final GridController owner, final byte tag) {
        this(owner);
    }

    @Override
    public final void run() {
        GridController.activity.runOnUiThread(new OrientationUpdater(this));
    }
}
