/*
 * Opens the value entry page (code 0) under a touch-only configuration and types into its field
 * through the NumericKeyboardView. Touches are synthetic down and up events placed at the centre
 * of a key of the portrait grid. The field's text is checked after each group of taps.
 */
package com.fennenex.app.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennenex.app.gui.inputscreen.ValueEntryScreen;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.Views;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.model2.FieldDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The numeric keypad of the value entry page (code 0) editing its field; the page shows the keypad
 * on a touch-only device, whose hardware keyboard is reported hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class NumericKeyboardViewTest {

    @Test
    public void keysTappedOnTheKeypadEditTheField() {
        // As on the device, where the entry form's activity is registered before it prepares the page.
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        // hardKeyboardHidden = YES makes FormatUtils.isHardKeyboardHidden return false, the case
        // in which the page shows the keypad; ContextHolder was set above so the helper has a
        // context to read.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration touchOnly = new Configuration(resources.getConfiguration());
        touchOnly.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        resources.updateConfiguration(touchOnly, resources.getDisplayMetrics());
        FieldDefinition field = new FieldDefinition();
        field.setName("Pulse");
        field.setMandatory(true);
        field.setValue("");
        // The page reads its field and title from these static setters, so they must be set before
        // the activity is built.
        ValueEntryScreen.setCurrentEntry(field);
        ValueEntryScreen.setTitle("Pulse");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationBarActivity.class)
                .putExtra("ViewToShow", 0);
        NavigationBarActivity activity = Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
        ViewGroup page = activity.getHost().getPage();
        NumericKeyboardView keypad = Views.find(page, NumericKeyboardView.class);
        EditText text = Views.find(page, EditText.class);
        assertNotNull(keypad);

        // Portrait grid: 1 2 3 / del, 4 5 6 * del, 7 8 9 - enter, sep 0 > + enter.
        tap(keypad, 0, 0);
        tap(keypad, 2, 1);
        tap(keypad, 3, 1);
        assertEquals("180", text.getText().toString());
        // Row 0 column 4 is del, leaving "18"; row 1 column 1 is 5, giving "185".
        tap(keypad, 0, 4);
        tap(keypad, 1, 1);
        assertEquals("185", text.getText().toString());
    }

    /**
     * Four rows share portraitGridHeight and five columns share the screen width rounded to whole
     * pixels; for a width of 480 each key is 96 pixels wide, so column 1 is hit at x = 144.
     */
    private static void tap(NumericKeyboardView keypad, int row, int column) {
        float keyHeight = NumericKeyboardView.portraitGridHeight / 4f;
        float keyWidth = (int) (RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 5f + 0.5f);
        float x = (column + 0.5f) * keyWidth;
        float y = (row + 0.5f) * keyHeight;
        long now = SystemClock.uptimeMillis();
        keypad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keypad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
