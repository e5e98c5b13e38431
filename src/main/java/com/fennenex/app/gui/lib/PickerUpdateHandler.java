package com.fennenex.app.gui.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler for updating the time/date picker
 */
final class PickerUpdateHandler extends Handler {

    /**
     * The view matching the timer task
     */
    final SDTimerPicker picker;

    /**
     * Constructor to create an instance
     *
     * @param picker The picker for which the handler shall serve
     * @param looper The handlers looper object
     */
    PickerUpdateHandler(SDTimerPicker picker, Looper looper) {

        // The looper chosen here decides the thread on which handleMessage runs and so the thread
        // that changes the picker.
        super(looper);

        this.picker = picker;
    }

    /**
     * Handler for timer task messages
     *
     * @param msg      The received message
     */
    @Override
    public final void handleMessage(Message msg) {
        // Every message, whatever its content, advances the picker once for the view currently
        // held as pressed.
        SDTimerPicker.stepButton(picker, picker.pressedView);
    }
}
