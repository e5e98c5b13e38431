/*
 * Timer task that asks the stored HintEditText to redraw on each run, and does nothing until
 * setCallback supplies one.
 */
package com.fennenex.lib;

import com.fennenex.app.gui.lib.HintEditText;

import java.util.TimerTask;

public final class CallbackTimerTask extends TimerTask {

    private HintEditText callback;

    public final void setCallback(HintEditText callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.requestRedraw();
        }
    }
}
