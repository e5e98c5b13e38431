/*
 * Checks AlertDialogQueue and WaitingDialog under Robolectric. Each test that needs a window first
 * builds a NavigationBarActivity as the host, then queues an alert and idles the main looper so
 * the queued work runs, and reads the dialog on screen back with ShadowDialog.getLatestDialog. The
 * tests answer a question before a second queued alert may show, clear the stored alerts while one
 * is open, hide a WaitingDialog that never had an activity, and take a date from the picker alert.
 */
package com.fennenex.app.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Alerts queued in AlertDialogQueue, shown one at a time on the page host and answered. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogQueueTest {

    /**
     * Builds the host on page code 34; the navigation bar's static item lists are set to empty
     * vectors first, so each test starts with empty bars whatever an earlier test left there.
     */
    private static NavigationBarActivity host() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationBarActivity.class)
                .putExtra("ViewToShow", 34);
        NavListBar.setItems(new java.util.Vector<Object>());
        NavListBar.setSecondaryItems(new java.util.Vector<Object>());
        // setup() takes the activity through create, start and resume, so it is visible and able
        // to carry dialogs.
        return Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
    }

    @Test
    public void queuedQuestionIsShownAnsweredAndTheNextAlertFollows() {
        host();
        final List<Integer> answers = new ArrayList<Integer>();
        AlertDialogQueue.showOkCancelAlert("Delete", "Delete the entry?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                answers.add(which);
            }
        });
        AlertDialogQueue.showInfo("Saved", "The entry was saved.");
        // Idling runs the queued posts; only then is the first alert expected on screen.
        ShadowLooper.idleMainLooper();

        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The click goes through the real button, so the listener gets the which value of the
        // positive button (-1).
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) answers.get(0));
        // Only after the question is gone does the queued info follow.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // info != question proves a new dialog appeared instead of the question staying open.
        assertTrue(info != question && info.isShowing());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering the info alert must close it, leaving the queue empty.
        assertTrue(!info.isShowing());
    }

    @Test
    public void anAlertOpenWhenTheStoredAlertsAreClearedIsDismissedWithoutACrash() {
        host();
        AlertDialogQueue.showInfo("Saved", "The entry was saved.");
        ShadowLooper.idleMainLooper();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();

        // As Main.onDestroy does on exit while the alert is still open.
        AlertDialogQueue.clearStoredAlerts();
        // The click comes after the queue was cleared; the test only needs it to close the dialog
        // without throwing.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!info.isShowing());
    }

    @Test
    public void aWaitingDialogHiddenBeforeItIsShownStillTellsItsDismissListener() {
        // As when a tab's data arrives after the tab is left: the show waits for an activity.
        WaitingDialog.unregisterActivity("test");
        // No activity is registered under "test", so this show request has nowhere to go and
        // waits.
        WaitingDialog.setDialogShowed(true, "test");
        final List<DialogInterface> told = new ArrayList<DialogInterface>();
        // Hiding the waiting dialog must still call the dismiss listener, exactly once.
        WaitingDialog.setDialogShowedWithListener(false, "test", null, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                told.add(dialog);
            }
        });
        assertEquals(1, told.size());
    }

    @Test
    public void datePickerAlertHandsTheChosenDayToItsListener() {
        host();
        final int[] chosen = new int[3];
        // DatePickerDialog months are 0-based, so month 2 opens on 14 March and updateDate(2024,
        // 3, 2) picks 2 April; the listener receives the values as the picker holds them.
        AlertDialogQueue.showDatePickerAlert(2024, 2, 14, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                chosen[0] = year;
                chosen[1] = month;
                chosen[2] = day;
            }
        });
        ShadowLooper.idleMainLooper();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(14, picker.getDatePicker().getDayOfMonth());
        picker.getDatePicker().updateDate(2024, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2024, chosen[0]);
        assertEquals(3, chosen[1]);
        assertEquals(2, chosen[2]);
    }
}
