/*
 * Decides from the "apprater" preferences whether a rating prompt is due, and shows a three-button
 * dialog whose listeners store the user's choice through the same editor. showRateDialogIfDue
 * records the first launch. It then prompts once the week has passed, or once a stored remind day
 * arrives, until "dontshowagain" is set.
 */
package com.fennenex.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.lib.strings.Translations;

public final class AppRater {

    public static void showRateDialogIfDue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!sharedPreferences.getBoolean("dontshowagain", false)) {
            Long firstLaunchDate = Long.valueOf(sharedPreferences.getLong("date_firstlaunch", 0L));
            // A zero first-launch value means none is stored yet, so today's start is saved; on
            // that same call the week check cannot pass, so no prompt appears on first launch.
            if (firstLaunchDate.longValue() == 0L) {
                firstLaunchDate = Long.valueOf(FormatUtils.startOfToday());
                editor.putLong("date_firstlaunch", firstLaunchDate.longValue());
            }
            long remindDate = sharedPreferences.getLong("remind_day", 0L);
            // first prompt one week after the first launch
            if (remindDate == 0L && FormatUtils.startOfToday() >= 0x240C8400L + firstLaunchDate.longValue()) {
                showRateDialog(context, editor);
            } else {
                if (remindDate > 0L && FormatUtils.startOfToday() >= remindDate) {
                    showRateDialog(context, editor);
                }
            }
            // Dialog.show() returns at once, so this commit runs before any button is pressed, and
            // each listener commits its own writes later.
            editor.commit();
        }
    }

    public static void showRateDialog(Context context, SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(Translations.getInstance(context).getText(context, "226") + " FenneNex");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(context);
        messageView.setText(Translations.getInstance(context).getText(context, "5468"));
        messageView.setWidth(240);
        messageView.setPadding(4, 0, 4, 10);
        layout.addView(messageView);
        Button rateButton = new Button(context);
        rateButton.setText(Translations.getInstance(context).getText(context, "226") + " FenneNex");
        rateButton.setOnClickListener(new RateNowListener(context, editor, dialog));
        layout.addView(rateButton);
        Button laterButton = new Button(context);
        laterButton.setText(Translations.getInstance(context).getText(context, "5467"));
        laterButton.setOnClickListener(new RemindLaterListener(editor, dialog));
        layout.addView(laterButton);
        Button neverButton = new Button(context);
        neverButton.setText(Translations.getInstance(context).getText(context, "5288"));
        neverButton.setOnClickListener(new NeverShowListener(editor, dialog));
        layout.addView(neverButton);
        // Not cancelable, so the dialog closes only through one of the three buttons, each of
        // which dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }
}
