/*
 * Full-size page showing a selectable list, configured through static fields that every instance
 * shares. Callers set the title, items and secondary items with the static setters, and refresh
 * fills the list from them. A click stores the row position minus one in the static selectedIndex
 * that getSelectedIndex returns. With finishOnClick enabled, the click also finishes the activity
 * with result 100. Both side buttons of the nav bar are hidden.
 */
package com.fennenex.app.gui.lib;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;

import java.util.Vector;

public final class NavListBar extends PageContent implements
        AdapterView.OnItemClickListener {

    private static String title;

    private static Vector items;

    private static Vector secondaryItems;

    private NavBarModel navItem;

    private SelectableListView optionList;

    private static int selectedIndex;

    private static boolean finishOnClick;

    private static boolean singleSelect;

    private static boolean compact;

    private Activity activity;

    public NavListBar(final Activity moduleName) {
        super(moduleName);
        activity = moduleName;
        navItem = new NavBarModel();
        navItem.setLeftVisible(false);
        navItem.setLeftClickListener((android.view.View.OnClickListener) null);
        navItem.setRightVisible(false);
        navItem.setRightClickListener((android.view.View.OnClickListener) null);
        // singleSelect and compact are read only here, so they must be set before construction;
        // each new instance also resets selectedIndex to -1.
        optionList = new SelectableListView(moduleName, singleSelect, compact);
        optionList.setOnItemClickListener(this);
        selectedIndex = -1;
        addView(optionList);
    }

    public final void close() {
        // Removes and re-adds the list view, leaving its items as they are.
        removeView(optionList);
        addView(optionList);
    }

    public final NavBarModel getNavBar() {
        return navItem;
    }

    public static void setTitle(final String title) {
        NavListBar.title = title;
    }

    public final String getTitle() {
        return NavListBar.title;
    }

    public final void refresh() {
        optionList.clearItems();
        // Primary items replace the list contents and secondary items are appended after them.
        optionList.setItems(NavListBar.items);
        optionList.addItems(NavListBar.secondaryItems);
    }

    public final void release() {
    }

    public static void setItems(final Vector items) {
        NavListBar.items = items;
    }

    public static void setSecondaryItems(final Vector secondaryItems) {
        NavListBar.secondaryItems = secondaryItems;
    }

    public final void onItemClick(final AdapterView arg0, final View arg1,
            final int arg2, final long arg3) {
        // Position 1 maps to index 0, and a click on position 0 yields -1, the same value as no
        // selection.
        selectedIndex = arg2 - 1;
        if (arg1 instanceof CheckRow) {
            ((CheckRow) arg1).setSelected(true);
        }
        // finishOnClick is static and nothing here resets it, so once enabled it holds for every
        // later instance.
        if (finishOnClick) {
            activity.setResult(100);
            activity.finish();
        }
    }

    public static int getSelectedIndex() {
        return NavListBar.selectedIndex;
    }

    public static void enableFinishOnClick() {
        NavListBar.finishOnClick = true;
    }

    protected final void onLayout(final boolean changed, final int l,
            final int t, final int r, final int b) {
        // The list is laid out to fill the bar, and only when the bar's bounds change.
        if (changed) {
            optionList.layout(0, 0, r - l, b - t);
        }
    }

    protected final void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The list is measured to fill the bar exactly.
        optionList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

}
