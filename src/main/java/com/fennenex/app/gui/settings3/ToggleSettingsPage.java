/*
 * Shows one checkable row for blind mode and writes the setting to SettingsStore as soon as the
 * row is toggled, through the RowListener callback. Because saving happens in onRowAction, release
 * has nothing to do. Unlike the other settings pages, the right nav button is always shown, and it
 * finishes the activity. Layout splits the height between the list and an ad banner once refresh
 * creates one, and it runs only when the bounds change.
 */
package com.fennenex.app.gui.settings3;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.RowListener;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

/**
 * Toggle settings view model.
 */
public final class ToggleSettingsPage extends PageContent implements View.OnClickListener, RowListener {

    /** Banner view. */
    private AdBanner adBanner;

    /** Hosting activity. */
    private Activity activity;

    /** List view. */
    private SelectableListView list;

    /** Navigation bar model. */
    private NavBarModel navBar;

    /**
     * Constructor.
     *
     * @param context the current context
     */
    public ToggleSettingsPage(final Activity context) {
        super(context);
        activity = context;

        navBar = new NavBarModel();
        navBar.setLeftVisible(false);
        navBar.setLeftClickListener(null);
        // The right button is shown whatever the blind-mode setting is, so the finish button is
        // available in both modes.
        navBar.setRightVisible(true);
        navBar.setRightClickListener(this);
        navBar.selectFirst();
        navBar.setRightTitle(Translations.getInstance(context).getTranslation(context, "174"));
        // Passing this page as the listener routes each row toggle to onRowAction.
        list = new SelectableListView(context, this);
        // One label serves as the row title, the row detail and the page title.
        String title = Translations.getInstance(context).getBlindModeLabel(context);
        Vector titles = new Vector();
        titles.add(title);
        Vector details = new Vector();
        details.add(title);
        Vector checks = new Vector();
        // The check starts from the stored blind-mode flag.
        checks.add(Boolean.valueOf(SettingsStore.getInstance(context).isBlindMode()));
        list.setItems(titles);
        list.addItems(checks);
        list.appendItems(details);
        this.addView(list);
    }

    @Override
    public void close() {
        // Re-attaches the same list without rebuilding it; the check already reflects the latest
        // toggle, because every toggle is saved at once.
        this.removeView(list);
        this.addView(list);
    }

    @Override
    public NavBarModel getNavBar() {
        return navBar;
    }

    @Override
    public String getTitle() {
        return Translations.getInstance(activity).getBlindModeLabel(activity);
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }

    @Override
    public void onRowAction(final CheckRow view, final boolean checked) {
        // Writes on every toggle without comparing against the stored value, so the setting takes
        // effect before the page is released.
        SettingsStore.getInstance(activity).setBlindMode(checked);
    }

    @Override
    public void refresh() {
        // Each refresh creates a new banner and adds its view, and onMeasure and onLayout size the
        // newest one.
        adBanner = AdController.getInstance(activity).createBanner(activity, this);
        this.addView(adBanner.getView());
    }

    @Override
    public void release() {
        // do nothing
    }

    /**
     * Called when Android sets the layout of the dialog box.
     *
     * @param changed true on changing layout
     * @param l       new left border
     * @param t       new top border
     * @param r       new right border
     * @param b       the new bottom border
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Layout runs only when the bounds changed; with a banner, the list ends
        // DialogDimens.dialogHeight above the bottom and the banner fills that strip.
        if (changed) {
            if (adBanner != null) {
                list.layout(0, 0, (r - l), (b - t - DialogDimens.dialogHeight));
                adBanner.layout((b - t - DialogDimens.dialogHeight), (r - l), (b - t));
            } else {
                list.layout(0, 0, (r - l), (b - t));
            }
        }
    }

    /**
     * When Android measure the dialog box.
     *
     * @param widthMeasureSpec  spec of the width
     * @param heightMeasureSpec spec of the height
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (adBanner != null) {
            // The list is measured with the height left after the banner strip, while the page
            // itself claims the full given size.
            list.measure(w, (h - DialogDimens.dialogHeight));
            adBanner.measure(w, DialogDimens.dialogHeight);
        } else {
            list.measure(w, h);
        }
        setMeasuredDimension(w, h);
    }

}
