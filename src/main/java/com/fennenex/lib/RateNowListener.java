/*
 * Click handler for the rating dialog's rate button: it opens StoreLinks.marketUrl with a view
 * intent, marks the prompt as never to be shown again, and closes the dialog.
 */
package com.fennenex.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.fennenex.app.config.StoreLinks;

final class RateNowListener implements View.OnClickListener {
    final Context context;
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    RateNowListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.marketUrl)));
        // Stored only after startActivity returns, so if the launch throws, the prompt stays
        // active.
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        dialog.dismiss();
    }
}
