package com.fennenex.host;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;

import org.robolectric.Robolectric;

import java.util.function.Predicate;

/** Finding views in a view tree and acting on them as the user does. */
public final class Views {

    private Views() {
    }

    /** The first view of the given class under root (root included), depth first; null if none. */
    public static <T> T find(View root, Class<T> type) {
        // type.cast(null) returns null, so no match gives null rather than an exception.
        return type.cast(first(root, type::isInstance));
    }

    /** The first text view (or button) under root showing exactly this text; null if none. */
    public static View find(View root, String text) {
        // Matches the whole text, case-sensitive; buttons match because Button is a TextView.
        return first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static View first(View root, Predicate<View> wanted) {
        // Pre-order: root first, then each child's whole subtree before the next sibling.
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row at this position of the first list under root. */
    public static void clickRow(View root, int position) {
        ListView list = find(root, ListView.class);
        // Clicks a freshly built row view, not the one on screen; the id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Opens an options page (the statistic and trend tabs' ViewToShow 15 and 14), checks the nth
     * check row of its list and leaves the page by back, as the user does; returns the page.
     */
    public static NavigationBarActivity checkOption(Intent intent, int nth) {
        NavigationBarActivity options = Robolectric.buildActivity(NavigationBarActivity.class, intent)
                .setup().get();
        SelectableListView list = find(options.getHost().getPage(), SelectableListView.class);
        int checkRows = 0;
        // nth counts from 1, and the list must hold at least nth check rows; with nth below 1,
        // only back is pressed.
        for (int position = 0; checkRows < nth; position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (row instanceof CheckRow && ++checkRows == nth) {
                list.performItemClick(row, position, position);
            }
        }
        options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return options;
    }
}
