/*
 * Robolectric tests that start Main, switch to its Statistic tab and check the summary it computes
 * over logbook entries saved a given number of days back. openTab fixes the process-wide settings
 * the figures depend on, selects the tab and waits until the controller's refreshPending is false.
 * table then reads the value rows of the last page. The tests cover the counted period, the
 * summary figures, the options page that changes the period, and swiping across the six pages.
 */
package com.fennenex.app.gui.chart;

import static com.fennenex.host.Entries.item;
import static com.fennenex.host.Entries.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenex.app.Main;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Idle;
import com.fennenex.host.Views;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.ValueItem;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.stats.SyncRunner;
import com.fennenex.lib.time.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 10: the Statistic tab as Main starts it, over entries saved to the month files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class StatisticTabTest {

    // Runs before each test so that entries saved by one test do not reach the next.
    @Before
    public void freshApp() {
        // A fresh start: the statistics load on the first resume (hints set).
        AppReset.all(); // Main's licence check asks this machine
    }

    /** Starts Main, sets the statistics period, opens the Statistic tab and waits for the load. */
    static StatisticController openTab(int period) throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The settings are process-wide: set what the figures below depend on.
        SettingsStore.getInstance(main).setBlindMode(false);
        // Glucose unit 0 is what makes the table values read in mg/dl in the assertions below.
        SettingsStore.getInstance(main).setBloodSugarMeasurementCount(2);
        ProfileSettings.getInstance(main).setGlucoseUnit(0);
        SettingsStore.getInstance(main).setStatisticsPeriod(period);
        // Index 1 is the "statistic" tab, which comes after the logbook.
        main.getTabHost().setCurrentTab(1);
        Activity tab = main.getLocalActivityManager().getActivity("statistic");
        // The controller is the first child of the tab's content view; the tests use it both as
        // the click source and as the swipe target.
        StatisticController controller = (StatisticController)
                ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
        // The condition is read again on each check, which is why controller is final.
        Idle.until(() -> !controller.refreshPending); // the statistics load on another thread
        return controller;
    }

    /** The details of the statistics table (page 6), in list order. */
    static List<String> table(StatisticController controller) {
        // The table page holds a ListView as its first child.
        ListView list = (ListView) controller.statisticTable.getChildAt(0);
        SectionListAdapter adapter = (SectionListAdapter) list.getAdapter();
        List<String> details = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            IntPair at = adapter.toPosition(i);
            // Positions with a negative start are skipped, and only ValueItem entries add a
            // detail, so index 0 of the result is the first value row, the reading count.
            if (at.getStart() >= 0 && adapter.getEntry(at) instanceof ValueItem) {
                details.add(((ValueItem) adapter.getEntry(at)).getDetail());
            }
        }
        return details;
    }

    @Test
    public void summaryOfTheReadingsInThePeriod() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The first argument is the number of days before today and the second the time as HHMM;
        // item type 1 holds glucose and type 9 weight.
        save(1, 800, item(1, "100"), item(9, "80")); // glucose and weight
        save(1, 1200, item(1, "140"));
        save(3, 800, item(1, "180"));
        save(10, 800, item(1, "300"));
        StatisticController controller = openTab(8);

        // 7 days back from today at 00:00, to today at 00:00.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals(TimeUtils.dateKey(from), SettingsStore.getInstance(context).getStatisticsDateFrom());
        assertEquals(TimeUtils.dateKey(Calendar.getInstance()),
                SettingsStore.getInstance(context).getStatisticsDateTo());

        // The reading ten days back is outside the period.
        SummaryData result = SyncRunner.instance.getResult();
        assertEquals(3, result.getCount());
        assertEquals(100f, result.getMinValue(), 0.01f);
        assertEquals(180f, result.getMaxValue(), 0.01f);
        // The average of 100, 140 and 180 is 140.
        assertEquals(140f, result.getAverage(), 0.01f);
        // This is the population form: the deviations -40, 0 and 40 square to 1600, 0 and 1600;
        // 3200 / 3 = 1066.67, whose square root is 32.66.
        assertEquals(32.66f, result.getStdDev(), 0.01f);
        assertEquals(6.67f, result.getGrade(), 0.01f);
        // The second result covers the weight entries, and the single weight of 80 is its average.
        assertEquals(80f, SyncRunner.instance.getSecondResult().getAverage(), 0.01f);

        List<String> table = table(controller);
        assertEquals("3", table.get(0));
        assertEquals("100 mg/dl", table.get(1));
        assertEquals("180 mg/dl", table.get(2));
    }

    @Test
    public void noReadingsGiveAnEmptySummary() throws InterruptedException {
        StatisticController controller = openTab(8);
        // With nothing saved the count is zero, and the minimum shows as 0 mg/dl.
        assertEquals(0, SyncRunner.instance.getResult().getCount());
        List<String> table = table(controller);
        assertEquals("0", table.get(0));
        assertEquals("0 mg/dl", table.get(1));
    }

    @Test
    public void optionsPageChangesThePeriodAndTheResult() throws InterruptedException {
        // One glucose reading three days back, which lies outside a period of yesterday and today.
        save(3, 800, item(1, "180"));
        StatisticController controller = openTab(4); // yesterday and today
        assertEquals(0, SyncRunner.instance.getResult().getCount());

        // The info button opens the statistics options (ViewToShow 15).
        controller.onClick(controller);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(15, intent.getIntExtra("ViewToShow", -1));
        // The period choices are the first section: today, 1 day, 7 days, ...
        NavigationBarActivity options = Views.checkOption(intent, 3);
        // The chosen option stores period 8, the 7-day period, which covers the reading three days
        // back.
        assertEquals(8, SettingsStore.getInstance(options).getStatisticsPeriod());

        // Back on the tab, the resume loads the 7 days.
        Activity tab = (Activity) controller.getContext();
        // Pausing and then resuming runs the tab's resume path, which reloads for the new period;
        // waiting again ensures the fresh result is the one read.
        new Instrumentation().callActivityOnPause(tab);
        new Instrumentation().callActivityOnResume(tab);
        Idle.until(() -> !controller.refreshPending);
        assertEquals(1, SyncRunner.instance.getResult().getCount());
    }

    @Test
    public void swipesMoveBetweenTheSixPages() throws InterruptedException {
        StatisticController controller = openTab(2);
        assertEquals(0, controller.pageFlipper.getDisplayedChild());
        // x rising from 100 to 300 is a swipe to the right, which would go back a page, so on page
        // 0 nothing moves.
        swipe(controller, 100, 300); // to the right on the first page: stays
        assertEquals(0, controller.pageFlipper.getDisplayedChild());
        for (int page = 1; page <= 5; page++) {
            // Each swipe to the left moves one page forward; five of them reach page 5, the last
            // of the six.
            swipe(controller, 300, 100);
            assertEquals(page, controller.pageFlipper.getDisplayedChild());
        }
        swipe(controller, 300, 100); // past the table: stays
        assertEquals(5, controller.pageFlipper.getDisplayedChild());
        // This is an identity check: the last page is the statistics table view itself.
        assertTrue(controller.pageFlipper.getCurrentView() == controller.statisticTable);
        swipe(controller, 100, 300);
        assertEquals(4, controller.pageFlipper.getDisplayedChild());
    }

    static void swipe(StatisticController controller, float fromX, float toX) {
        // Both events share the down time t; the up event comes 50 ms later at the same height, y
        // 200.
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
        // Idling runs whatever the flip posts to the main looper before the displayed page is
        // checked.
        ShadowLooper.idleMainLooper();
    }
}
