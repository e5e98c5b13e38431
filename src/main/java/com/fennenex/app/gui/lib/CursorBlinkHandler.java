/*
 * A Handler on a given looper that, for each message, makes its text field redraw and re-layout
 * and flips the field's initialized flag, which TextFieldDrawable reads to show or hide the cursor
 * line.
 */
package com.fennenex.app.gui.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CursorBlinkHandler extends Handler {

    final HintEditText owner;

    CursorBlinkHandler(final HintEditText owner, final Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        this.owner.invalidate();
        this.owner.requestLayout();
        this.owner.forceLayout();
        this.owner.initialized = !this.owner.initialized;
    }
}
