/*
 * Hosts the statistic screen. A navigation bar sits on top, a view flipper with six statistic
 * pages fills the middle and an ad banner sits at the bottom, and horizontal swipes move between
 * the pages. refresh either starts loading through SyncRunner or calls reset directly, and reset
 * posts a StatisticRefresher to the UI thread. That refresher hands the results to the pages and
 * re-attaches either the flipper or, in blind mode, the statistic table alone. The controller also
 * supplies the statistic period as a DateRange, and its package-visible fields are shared state
 * for StatisticRefresher and AccessibilityFocuser.
 */
package com.fennenex.app.gui.chart;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ImageDimens;
import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.tab.StatisticActivity;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.stats.SyncRunner;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;
import com.meldevio.fennenex.app.R;

import java.util.Calendar;
import java.util.Vector;

/**
 * Statistic screen with a navigation bar, swipeable statistic pages and an
 * ad banner.
 *
 */
public final class StatisticController extends PickerLayout implements
        DialogInterface.OnDismissListener, View.OnClickListener, DateRange {
    /**
     * X position where the last touch started
     */
    private float touchDownX;

    /**
     * set while the statistic data is being loaded
     */
    boolean refreshPending = false;

    /**
     * forces the next layout pass
     */
    boolean needsLayout = false;

    /**
     * owning activity
     */
    StatisticActivity activity;

    /**
     * navigation bar with the paging indicator
     */
    private NavigationBarView navigationBar;

    /**
     * first page
     */
    StatisticsPage summaryPage;

    /**
     * second page
     */
    ChartPanel progressPage;

    /**
     * third page
     */
    GraphPanel2 calendarPage;

    /**
     * last page, shown alone in blind mode
     */
    SummaryView statisticTable;

    /**
     * fourth page
     */
    SummaryChartPanel historyPage;

    /**
     * fifth page
     */
    GraphPanel overviewPage;

    /**
     * ad banner
     */
    private AdBanner adView;

    /**
     * detail of the last loading error
     */
    String errorMessage;

    /**
     * index of the displayed page
     */
    private int currentPage;

    /**
     * pages in the order of the flipper
     */
    private Vector pages;

    /**
     * flipper holding the pages
     */
    ViewFlipper pageFlipper;

    /**
     * status of the last loading
     */
    int selectedStatus;

    /**
     * @param context
     *            owning activity
     */
    public StatisticController(final StatisticActivity context) {
        super(context);

        activity = context;

        /*
         * initialise views
         */

        navigationBar = new NavigationBarView(context);
        // All six pages are created in every mode, because StatisticRefresher and onLayout use
        // each of them even when blind mode keeps the flipper empty.
        summaryPage = new StatisticsPage(context, this);
        progressPage = new ChartPanel(context, this, 1);
        calendarPage = new GraphPanel2(context, this);
        statisticTable = new SummaryView(context, this);
        historyPage = new SummaryChartPanel(context, this);
        overviewPage = new GraphPanel(context, this);
        pageFlipper = new ViewFlipper(context);
        pages = new Vector();
        currentPage = 0;

        // Only the navigation bar is attached here; the banner is added in refresh, and the
        // flipper or table is added later by StatisticRefresher.
        addView(navigationBar);

        setFocusable(true);
        setFocusableInTouchMode(true);

        pageFlipper.setFocusable(true);
        pageFlipper.setFocusableInTouchMode(true);

        // Flipper and pages vector are filled in the same order, so index currentPage in the
        // vector always names the child the flipper shows; swipe handling relies on this.
        pageFlipper.removeAllViews();

        pages.clear();

        // In blind mode the flipper stays empty and pages has no entries; the statistic table is
        // later attached directly to this layout.
        if (!SettingsStore.getInstance(activity).isBlindMode()) {
            pageFlipper.addView(summaryPage);
            pages.add(summaryPage);
            pageFlipper.addView(progressPage);
            pages.add(progressPage);
            pageFlipper.addView(calendarPage);
            pages.add(calendarPage);
            pageFlipper.addView(historyPage);
            pages.add(historyPage);
            pageFlipper.addView(overviewPage);
            pages.add(overviewPage);
            pageFlipper.addView(statisticTable);
            pages.add(statisticTable);

            pageFlipper.setDisplayedChild(currentPage);
        }

        // Status starts as OK and is overwritten by StatisticRefresher after each load.
        selectedStatus = ResultCode.OK;
    }

    /**
     * Updates the pages on the UI thread once the data has been loaded.
     */
    @Override
    public void reset() {
        // SyncRunner is started with this controller and the pages may only be touched on the UI
        // thread, so the update is posted rather than run here.
        activity.runOnUiThread(new StatisticRefresher(this));
    }

    /**
     * Start of the statistic period chosen in the settings.
     */
    @Override
    public Calendar getStart() {
        Calendar start = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        int elapsedDays;
        // Period codes are powers of two mapped to a number of days; for example, code 8 gives 7
        // days, so 7 * 86400000 = 604800000 ms are subtracted from now. Any other code gives -1,
        // which moves the start one day ahead of now.
        switch (SettingsStore.getInstance(activity).getStatisticsPeriod()) {
        case 2:
            elapsedDays = 0;
            break;
        case 4:
            elapsedDays = 1;
            break;
        case 8:
            elapsedDays = 7;
            break;
        case 16:
            elapsedDays = 14;
            break;
        case 32:
            elapsedDays = 28;
            break;
        case 64:
            elapsedDays = 42;
            break;
        case 128:
            elapsedDays = 60;
            break;
        case 256:
            elapsedDays = 90;
            break;
        case 512:
            elapsedDays = 180;
            break;
        case 1024:
            elapsedDays = 365;
            break;
        default:
            elapsedDays = -1;
            break;
        }
        // The long literal keeps the product out of int range; 365 days is 31536000000 ms.
        start.setTimeInMillis(currentTime - elapsedDays * 86400000L);

        // The time of day is discarded by rebuilding the calendar from the date key with hour,
        // minute and second set to 0.
        return TimeUtils.toCalendar(TimeUtils.dateKey(start), 0, 0, 0);
    }

    /**
     * Start of the current day.
     */
    @Override
    public Calendar getEnd() {
        // The end is built the same way from the current date, so the period ends at the start of
        // today.
        Calendar end = Calendar.getInstance();
        return TimeUtils.toCalendar(TimeUtils.dateKey(end), 0, 0, 0);
    }

    /**
     * Adds the ad banner, refreshes the pages and reloads the data if needed.
     */
    @Override
    public void refresh() {
        /*
         * initialise views
         */
        int adWidth = DialogDimens.dialogWidth;
        int adHeight = DialogDimens.dialogHeight;
        // The banner gets this controller as its second argument, and the banner's height is only
        // reserved in layout once it has child views.
        adView = AdController.getInstance(activity).createBanner(activity, this);
        addView(adView.getView());

        /*
         * add views to views
         */
        removeView(pageFlipper);
        removeView(statisticTable);

        if (!SettingsStore.getInstance(activity).isBlindMode()) {
            summaryPage.addChart();

            // The shown page is refreshed, or the summary page if the flipper shows nothing yet.
            if (pageFlipper.getCurrentView() != null) {
                ((PickerLayout) pageFlipper.getCurrentView()).refresh();
            } else {
                summaryPage.refresh();
            }
        }

        // When the hints setting is on, data is reloaded in the background with a waiting dialog,
        // and refreshPending tells the refresher to copy the new results. The dialog text is
        // translation 957 with its periods removed, and the refresher hides the dialog using the
        // same text and tag.
        if (DisplaySettings.getInstance().isHints()) {
            refreshPending = true;
            SyncRunner.instance.start(this, activity);
            WaitingDialog.setDialogShowedWithMessage(true,
                    "StatisticController", Translations.getInstance(activity)
                            .getText(activity, "957").replaceAll("\\.", ""));
        } else {
            // Without a reload, refreshPending stays false, so the refresher keeps the pages'
            // data. No dialog will be dismissed, so onDismiss is called directly to schedule the
            // focus move.
            reset();
            onDismiss(null);
        }

        // The set of child views changed, so onLayout must run even if the bounds did not change.
        needsLayout = true;
        requestLayout();
    }

    /**
     * Removes the chart of the first page and the page flipper.
     */
    @Override
    public void release() {
        summaryPage.removeChart();

        removeView(pageFlipper);
    }

    /**
     * Both ends of the period can always be computed by getStart and getEnd.
     */
    @Override
    public boolean isStartSet() {
        return true;
    }

    @Override
    public boolean isEndSet() {
        return true;
    }

    /**
     * Opens the navigation bar activity.
     */
    @Override
    public void onClick(final View v) {
        Intent i = new Intent(getContext(), NavigationBarActivity.class);
        // Tells the navigation bar activity which view to open; 15 is the statistics options.
        i.putExtra("ViewToShow", 15);
        // Request code 0 is passed to the activity's result handling.
        activity.startActivityForResult(i, 0);
    }

    /**
     * Moves the accessibility focus to the statistic table after a delay.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Called after the loading dialog closes, or with null from refresh. The 500 ms delay lets
        // the table be attached and laid out before it takes focus.
        statisticTable.postDelayed(new AccessibilityFocuser(this), 500L);
    }

    /**
     * Switches the pages on horizontal swipes.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Blind mode has no flipper pages, so swipes are left to the children.
        if (SettingsStore.getInstance(activity).isBlindMode()) {
            return false;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            // Example: the touch goes down at x=300 and up at x=100, so the finger moved left.
            // That shows the next page, and currentPage goes from 0 to 1, the progress page.
            float touchUpX = ev.getX();

            // too short to be a swipe
            if (Math.abs(touchDownX - touchUpX) < 20) {
                return false;
            }

            if (touchDownX < touchUpX) {
                // Index 0 is the first page and 5 the last of the six pages, and swiping past
                // either end is ignored.
                if (currentPage == 0) {
                    return false;
                }

                currentPage--;

                pageFlipper
                        .setInAnimation(activity, R.anim.push_right_in);
                pageFlipper.setOutAnimation(activity, R.anim.push_right_out);

                // The indicator, flipper and currentPage are moved together so that they stay on
                // the same page.
                navigationBar.showPreviousPage();
                pageFlipper.showPrevious();

                ((PickerLayout) pages.elementAt(currentPage)).refresh();
                needsLayout = true;
                requestLayout();
            }

            if (touchDownX > touchUpX) {
                if (currentPage == 5) {
                    return false;
                }

                currentPage++;

                pageFlipper.setInAnimation(activity, R.anim.push_left_in);
                pageFlipper.setOutAnimation(activity, R.anim.push_left_out);

                navigationBar.showNextPage();
                pageFlipper.showNext();

                ((PickerLayout) pages.elementAt(currentPage)).refresh();
                needsLayout = true;
                requestLayout();
            }

            // Any accepted swipe consumes the up event, so children do not treat it as a tap.
            return true;
        default:
            break;
        }

        return false;
    }

    /**
     * Lays out the navigation bar, the pages and the ad banner.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        // needsLayout lets code that changed the children force a pass even when the bounds are
        // unchanged; the flag is cleared once it is used.
        if (!changed && !needsLayout) {
            return;
        }
        needsLayout = false;

        // The banner height is reserved only when the banner has content, and blind mode drops the
        // header, so the table then starts at the top.
        int adViewHeight = (adView != null && adView.hasChildViews()) ? DialogDimens.dialogHeight : 0;
        int headerHeight = SettingsStore.getInstance(activity).isBlindMode() ? 0
                : ImageDimens.headerHeight;

        navigationBar.layout(0, 0, r - l, headerHeight);
        // The flipper fills the space between the header and the banner. Its children get the same
        // height at 0,0 because their coordinates are relative to the flipper.
        pageFlipper.layout(0, headerHeight, r - l, b - t - adViewHeight);

        for (int i = 0; i < pageFlipper.getChildCount(); i++) {
            View child = pageFlipper.getChildAt(i);

            child.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        }

        if (adView != null && adView.hasChildViews()) {
            // The banner gets the top of a strip one dialogHeight tall at the bottom edge,
            // followed by the width and the bottom.
            adView.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
        }
        
        // Every page is laid out again by name, which also covers the statistic table when blind
        // mode attaches it directly to this layout.
        summaryPage.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        statisticTable.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        progressPage.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        calendarPage.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        historyPage.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
        overviewPage.layout(0, 0, r - l, b - t - headerHeight - adViewHeight);
    }

    /**
     * Measures the navigation bar, the pages and the ad banner.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int adViewHeight =  (adView != null && adView.hasChildViews()) ? DialogDimens.dialogHeight: 0;
        // Header and banner heights use the same rules as in onLayout.
        int headerHeight = SettingsStore.getInstance(activity).isBlindMode() ? 0
                : ImageDimens.headerHeight;

        navigationBar.measure(w, headerHeight);
        pageFlipper.measure(w, heightMeasureSpec - headerHeight - adViewHeight);

        for (int i = 0; i < pageFlipper.getChildCount(); i++) {
            View child = pageFlipper.getChildAt(i);

            child.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        }
        
        if (adView != null && adView.hasChildViews()) {
            adView.measure(w, DialogDimens.dialogHeight);
        }
        
        summaryPage.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        statisticTable.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        progressPage.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        calendarPage.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        historyPage.measure(w, heightMeasureSpec - headerHeight - adViewHeight);
        overviewPage.measure(w, heightMeasureSpec - headerHeight - adViewHeight);

        // This layout takes the full size offered by its parent, whatever its children measured.
        setMeasuredDimension(w, h);
    }
}
