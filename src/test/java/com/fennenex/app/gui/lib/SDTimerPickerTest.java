/*
 * Drives the picker inside the time dialog layout by calling onTouchEvent on its minute up button.
 * It checks the hour and minute the picker reports after a tap, after a long hold and after a
 * later wait, and that a second setTime call replaces the first.
 */
package com.fennenex.app.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.meldevio.fennenex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Vector;

/** The time picker of the entry form's time dialog (sd_time_picker_dialog): tap and hold "+". */
@RunWith(RobolectricTestRunner.class)
public class SDTimerPickerTest {

    @Test
    public void plusStepsOnceOnATapAndRepeatsWhileHeldAcrossTheHour() throws InterruptedException {
        SDTimerPicker picker = inflate();
        picker.setTwelveHourMode(true);
        // 11:57 in twelve-hour mode puts the hold close to the hour boundary.
        picker.setTime(11, 57);

        touch(picker.minuteUpButton, MotionEvent.ACTION_DOWN);
        touch(picker.minuteUpButton, MotionEvent.ACTION_UP);
        // One down and up press steps exactly once, from 57 to 58.
        assertEquals(58, picker.getMinute());

        // Held: after 250 ms the picker steps every 100 ms, over 11:59 am into 12 pm.
        touch(picker.minuteUpButton, MotionEvent.ACTION_DOWN);
        // About 750 ms of repeats at 100 ms gives roughly seven steps from 58, enough to pass 59
        // into hour 12 and stay far below minute 30.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        touch(picker.minuteUpButton, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        assertEquals(12, picker.getHourOfDay());
        int released = picker.getMinute();
        assertTrue(released < 30);

        // 300 ms exceeds both the 250 ms delay and the 100 ms step, so any repeat still running
        // would have moved the minute.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(released, picker.getMinute());
    }

    @Test
    public void timeSetFromCodeReplacesTheTimeShown() {
        SDTimerPicker picker = inflate();
        picker.setTime(17, 30);
        // A shorter hour over a longer one, as when the entry form's dialog is shown again.
        picker.setTime(9, 15);
        assertEquals(9, picker.getHourOfDay());
        assertEquals(15, picker.getMinute());
    }

    private static SDTimerPicker inflate() {
        // Page 34 reads the static NavListBar lists, so they are emptied before that page is built
        // only to host the inflation.
        NavListBar.setItems(new Vector<Object>());
        NavListBar.setSecondaryItems(new Vector<Object>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationBarActivity.class)
                .putExtra("ViewToShow", 34);
        NavigationBarActivity host = Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
        View layout = host.getLayoutInflater().inflate(R.layout.sd_time_picker_dialog, null);
        return (SDTimerPicker) layout.findViewById(R.id.timePicker1);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The event is handed straight to the view at position 1,1 with no modifier state,
        // skipping the window's dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
