/*
 * Click handler for the rating dialog's never button: it stores "dontshowagain" so that
 * showRateDialogIfDue stops prompting, then closes the dialog.
 */
package com.fennenex.lib;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class NeverShowListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    NeverShowListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // With a null editor nothing is stored, but the dialog is still dismissed.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }
}
