/*
 * Robolectric tests that start the Main activity the way a launch does, then check the first run,
 * the language setting, the rating prompt, an unreadable month file and the ad banner. Each test
 * begins from AppReset.all. start builds Main through its lifecycle and then drains the main
 * looper, so dialogs and activities posted during startup are visible to the assertions. Settings
 * and the "apprater" preferences persist between the starts within one test, which lets a later
 * start see the effect of an earlier one.
 */
package com.fennenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TabHost;

import android.app.Activity;
import com.fennenex.app.gui.tab.LogbookActivity;
import com.fennenex.app.gui.wizard.StartWizardActivity;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Views;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.FallbackBanner;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class MainTest {

    // One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to move the stored rater
    // dates by whole days from FormatUtils.startOfToday.
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;

    // Runs before every test so that settings, preferences and files from another test do not
    // carry over.
    @Before
    public void freshApp() {
        AppReset.all(); // the licence check that Main starts asks this machine, where nothing answers
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences rater() {
        // Mode 0 is Context.MODE_PRIVATE; these preferences hold the rating prompt's first-launch
        // date, reminder day and never flag.
        return context.getSharedPreferences("apprater", 0);
    }

    private ActivityController<Main> start() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // Main posts work to the main looper while starting, such as showing the rating or file
        // alert; without idling, that work would not have run yet.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void startsWithFiveTabsAndTheWizardOnTheFirstRun() {
        Main main = start().get();
        TabHost tabs = main.getTabHost();
        assertEquals(5, tabs.getTabWidget().getTabCount());
        String[] ids = {"logbook", "statistic", "trend", "sync", "setup"};
        for (int i = 0; i < ids.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(ids[i], tabs.getCurrentTabTag());
            assertTrue(((ViewGroup) tabs.getCurrentView()).getChildCount() > 0);
        }
        assertTrue(main.getLocalActivityManager().getActivity("logbook") instanceof LogbookActivity);
        // On a fresh app the wizard is the next started activity; Main then clears the first-start
        // flag, as the next assertion checks.
        assertEquals(StartWizardActivity.class.getName(),
                shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SettingsStore.getInstance(context).isFirstStart());
        // The first start also stamps today's midnight as the rating prompt's first-launch date.
        assertEquals(FormatUtils.startOfToday(), rater().getLong("date_firstlaunch", 0));

        // a second start is no first run
        Main again = start().get();
        assertNull(shadowOf((Activity) again).getNextStartedActivity());
    }

    @Test
    public void germanChosenGivesGermanTabLabels() {
        // Clearing the first-start flag keeps the wizard from starting, so only the tab labels
        // matter here.
        SettingsStore.getInstance(context).clearFirstStart();
        SettingsStore.getInstance(context).setLanguage("DE"); // as Setup > Settings > Language stores it
        TabHost tabs = start().get().getTabHost();
        for (String label : new String[] {"Tagebuch", "Statistik"}) {
            // The label doubles as the assertion message, so a failure names the missing tab text.
            assertNotNull(label, Views.find(tabs.getTabWidget(), label));
        }
    }

    @Test
    public void ratePromptWhenDueThenLaterThenNever() {
        SettingsStore.getInstance(context).clearFirstStart();
        // A first launch eight days ago makes the prompt due on this start.
        rater().edit().putLong("date_firstlaunch", FormatUtils.startOfToday() - 8 * DAY).commit();
        start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        Views.find(prompt.findViewById(android.R.id.content),
                Translations.getInstance(context).getText(context, "5467")).performClick(); // later
        assertFalse(prompt.isShowing());
        // Choosing later sets the reminder to startOfToday plus 2 × 86,400,000 ms.
        assertEquals(FormatUtils.startOfToday() + 2 * DAY, rater().getLong("remind_day", 0));

        // getLatestDialog keeps returning the last dialog until reset; without this, the null
        // check below could not show that no new prompt appeared.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the reminder back to today makes the prompt due again.
        rater().edit().putLong("remind_day", FormatUtils.startOfToday()).commit();
        start();
        prompt = ShadowDialog.getLatestDialog();
        Views.find(prompt.findViewById(android.R.id.content),
                Translations.getInstance(context).getText(context, "5288")).performClick(); // never
        assertTrue(rater().getBoolean("dontshowagain", false));
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadableMonthFileQueuesItsAlert() throws Exception {
        SettingsStore.getInstance(context).clearFirstStart();
        // The name uses the current month's key, so the startup read finds this file and meets
        // only its four zero bytes.
        String name = "FenneNexData_" + TimeUtils.monthKey(Calendar.getInstance()) + ".txt";
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(new byte[] {0, 0, 0, 0});
        }
        start();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        // The alert must name the file, so the check is on its message text and not just on a
        // dialog being shown.
        assertTrue(shadowOf((android.app.AlertDialog) alert).getMessage().toString().contains(name));
    }

    @Test
    public void logbookShowsTheFallbackAdBannerThatOpensThePartnerPage() {
        SettingsStore.getInstance(context).clearFirstStart();
        Main main = start().get();
        // The logbook is the default current tab, so the banner is searched for in its view.
        FallbackBanner banner = Views.find(main.getTabHost().getCurrentView(), FallbackBanner.class);
        assertNotNull(banner);
        // A single ACTION_DOWN at (1, 1) is enough to set off the banner.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The partner page opens as an ACTION_VIEW intent started through the application context.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getAction());
    }
}
