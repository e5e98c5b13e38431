/*
 * Click handler for the rating dialog's later button: it schedules the next prompt and closes the
 * dialog.
 */
package com.fennenex.lib;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class RemindLaterListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    RemindLaterListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // showRateDialogIfDue shows the dialog again once startOfToday() reaches this value; the
        // cleared flag keeps prompting possible.
        editor.putLong("remind_day", FormatUtils.startOfToday() + 172800000L);
        editor.putBoolean("dontshowagain", false);
        editor.commit();
        dialog.dismiss();
    }
}
