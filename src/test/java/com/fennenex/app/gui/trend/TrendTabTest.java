package com.fennenex.app.gui.trend;

import static com.fennenex.host.Entries.item;
import static com.fennenex.host.Entries.save;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;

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
import com.fennenex.lib.listitem.ValueRangeItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11: the Trend tab as Main starts it; the report compares yesterday with the day before
 * (trend period of one day).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class TrendTabTest {

    @Before
    public void freshApp() {
        AppReset.all(); // Main's licence check asks this machine
    }

    /** Starts Main with a trend period of one day, opens the Trend tab and waits for the report. */
    static TrendController openTab() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The settings are process-wide: set what the report below depends on.
        ProfileSettings.getInstance(main).setGlucoseUnit(0);
        // Period 2 is one day, yesterday against the day before. The options' second choice stores
        // 4, seven days.
        SettingsStore.getInstance(main).setTrendPeriod(2);
        SettingsStore.getInstance(main).setTrendMeasurementCount(2);
        // Index 2 must be the "trend" tab, or getActivity below returns null.
        main.getTabHost().setCurrentTab(2);
        Activity tab = main.getLocalActivityManager().getActivity("trend");
        TrendController controller = (TrendController)
                ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
        // The report is built asynchronously; the flipper gets a parent only once it is shown.
        Idle.until(() -> controller.flipper.getParent() != null);
        return controller;
    }

    /** Each section's row of the trend list as {trend arrow, grade}. */
    static List<int[]> rows(TrendController controller) {
        SectionListAdapter adapter = (SectionListAdapter) controller.trendList.listView.getAdapter();
        List<int[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            IntPair at = adapter.toPosition(i);
            // Positions with a negative start are skipped, and so is any entry that is not a
            // ValueRangeItem. Only those rows count toward the four.
            if (at.getStart() >= 0 && adapter.getEntry(at) instanceof ValueRangeItem) {
                ValueRangeItem row = (ValueRangeItem) adapter.getEntry(at);
                // The test reads min and max as {trend arrow, grade}.
                rows.add(new int[] {row.getMinValue(), row.getMaxValue()});
            }
        }
        return rows;
    }

    @Test
    public void frequencyBetterHba1cSameStdDevWorse() throws InterruptedException {
        // The day before yesterday: 2 readings, mean 150, deviation 10.
        save(2, 800, item(1, "140"));
        // Population deviation: sqrt((10² + 10²) / 2) = 10.
        save(2, 1200, item(1, "160"));
        // Yesterday: 3 readings, mean 150, deviation 40.8.
        save(1, 800, item(1, "100"));
        // Mean (100 + 150 + 200) / 3 = 150; deviation sqrt((50² + 0 + 50²) / 3) = sqrt(1666.7) =
        // 40.8.
        save(1, 1200, item(1, "150"));
        save(1, 1800, item(1, "200"));

        List<int[]> rows = rows(openTab());
        assertEquals(4, rows.size());
        // {trend: 0 better, 1 same, 2 worse, 3 no data; grade 0..3, 4 no data}
        assertEquals(0, rows.get(0)[0]); // frequency 2 -> 3 a day
        assertEquals(1, rows.get(0)[1]);
        assertEquals(1, rows.get(1)[0]); // HbA1c 6.9 -> 6.9
        assertEquals(1, rows.get(1)[1]);
        assertEquals(2, rows.get(2)[0]); // deviation 10 -> 40.8
        assertEquals(0, rows.get(2)[1]);
        assertEquals(3, rows.get(3)[0]); // no postprandial pairs
        assertEquals(4, rows.get(3)[1]);
    }

    @Test
    public void noReadingsGiveNoTrendAndNoGrade() throws InterruptedException {
        List<int[]> rows = rows(openTab());
        assertEquals(4, rows.size());
        for (int[] row : rows) {
            assertEquals(3, row[0]);
            assertEquals(4, row[1]);
        }
    }

    @Test
    public void optionsPageChangesThePeriod() throws InterruptedException {
        // Five days ago lies outside the one-day comparison but inside seven days. Mean (100 +
        // 120) / 2 = 110.
        save(5, 800, item(1, "100"));
        save(5, 1200, item(1, "120"));
        TrendController controller = openTab();
        assertEquals(4, rows(controller).get(1)[1]); // no HbA1c in a one-day period

        // A header opens the trend options (ViewToShow 14); the second choice is 7 days.
        controller.onClick(controller);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(14, intent.getIntExtra("ViewToShow", -1));
        // Position 2 is the second choice, as in the wizard's row positions.
        NavigationBarActivity options = Views.checkOption(intent, 2);
        assertEquals(4, SettingsStore.getInstance(options).getTrendPeriod());

        // Back on the tab, the resume builds the report over 7 days: mean 110, HbA1c 5.8.
        Activity tab = (Activity) controller.getContext();
        // A pause followed by a resume drives the tab's onResume, which rebuilds the report from
        // the new period.
        new Instrumentation().callActivityOnPause(tab);
        new Instrumentation().callActivityOnResume(tab);
        // The rebuild is asynchronous: wait until the HbA1c grade leaves "no data".
        Idle.until(() -> rows(controller).get(1)[1] != 4);
        assertEquals(0, rows(controller).get(1)[1]);
        // No earlier seven days hold readings, so the trend stays "no data" while the grade is
        // set.
        assertEquals(3, rows(controller).get(1)[0]); // nothing to compare with
    }
}
