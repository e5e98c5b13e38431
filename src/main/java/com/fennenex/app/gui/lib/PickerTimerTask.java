package com.fennenex.app.gui.lib;

import java.util.TimerTask;

/**
 * Timer task for updating the time/date picker
 */
final class PickerTimerTask extends TimerTask {

    /**
     * The view matching the timer task
     */
    final SDTimerPicker picker;

    /**
     * Constructor to create an instance
     *
     * @param picker The picker for which the task shall serve
     */
    PickerTimerTask(SDTimerPicker picker) {
        this.picker = picker;
    }

    /**
     * Sends a message to the picker's handler
     */
    @Override
    public final void run() {
        // This runs on the timer thread, so the picker is never touched here; the empty message is
        // posted to the handler instead.
        picker.uiHandler.obtainMessage().sendToTarget();
    }
}
