/*
 * Checks one page of NavigationBarActivity. The list page for code 34 takes its title, row texts
 * and row checks from static NavListBar fields that are set before the activity is built. A full
 * back key press, down then up, finishes the activity.
 */
package com.fennenex.app.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

/** A page opened by its "ViewToShow" code in NavigationBarActivity and closed by back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarActivityTest {

    @Test
    public void listPageOpenedByItsCodeShowsItsRowsAndBackClosesIt() {
        // As HistoryScreen prepares code 34: title, the texts and their checks.
        NavListBar.setTitle("History");
        // Secondary items pair with items by index, so Swim gets true.
        NavListBar.setItems(new Vector<Object>(Arrays.asList("Run", "Swim")));
        NavListBar.setSecondaryItems(new Vector<Object>(Arrays.asList(false, true)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationBarActivity.class)
                .putExtra("ViewToShow", 34);
        NavigationBarActivity activity = Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();

        assertTrue(activity.getHost().getPage() instanceof NavListBar);
        assertEquals("History", activity.getTitle().toString());
        // The page's first child is taken as the list that holds the rows.
        ListView list = (ListView) activity.getHost().getPage().getChildAt(0);
        // Leading spacer, the two rows, the closing divider.
        assertEquals(4, list.getAdapter().getCount());
        // Index 2 skips the spacer at 0 and Run at 1, giving the second row.
        CheckRow second = (CheckRow) list.getAdapter().getView(2, null, list);
        assertEquals("Swim", second.getText());
        assertTrue(second.isChecked());

        assertFalse(activity.isFinishing());
        // Both the down and the up event are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
