package com.fennenex.app.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennenex.app.Main;
import com.fennenex.app.gui.about.About;
import com.fennenex.app.gui.lib.items.LabeledEditView;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.tab.SettingsActivity;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.FallbackBanner;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Setup tab as Main starts it: SettingsActivity with SettingsTab, and the pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class SetupTabTest {

    @Before
    public void freshApp() {
        AppReset.all(); // Main's licence check asks this machine
    }

    /** Clicks a row of the first list under the activity's content and returns what it started. */
    static Intent clickRow(Activity activity, int position) {
        Views.clickRow(activity.getWindow().getDecorView(), position);
        return shadowOf(activity).getNextStartedActivity();
    }

    static ActivityController<NavigationBarActivity> open(Intent intent) {
        return Robolectric.buildActivity(NavigationBarActivity.class, intent).setup();
    }

    /**
     * Starts Main past its first run (the wizard it starts then would be the started activity a row
     * that opens nothing leaves) and switches to its Setup tab.
     */
    static SettingsActivity setupTab() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).clearFirstStart();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.getTabHost().setCurrentTabByTag("setup");
        return (SettingsActivity) main.getLocalActivityManager().getActivity("setup");
    }

    /** Health (row 0) -> glucose unit: mmol/l saved on leaving, and the target range page shows it. */
    @Test
    public void glucoseUnitIsSavedAndUsedByTheTargetRange() {
        Intent health = clickRow(setupTab(), 1);
        assertEquals(3, health.getIntExtra("ViewToShow", -1));
        Intent unit = clickRow(open(health).get(), 2);
        assertEquals(7, unit.getIntExtra("ViewToShow", -1));
        ActivityController<NavigationBarActivity> unitPage = open(unit);
        clickRow(unitPage.get(), 2);
        unitPage.pause();
        assertEquals(1, ProfileSettings.getInstance(unitPage.get()).getGlucoseUnit());

        Intent range = clickRow(open(health).get(), 5);
        assertEquals(9, range.getIntExtra("ViewToShow", -1));
        NavigationBarActivity rangePage = open(range).get();
        LabeledEditView low = (LabeledEditView) ((ViewGroup) rangePage.getHost().getPage()).getChildAt(0);
        assertEquals("mmol/l", low.getEditText().getHint().toString());
    }

    /** Row 1 opens the general settings (18) and the last row the subscription and licence page (4). */
    @Test
    public void setupRowsOpenGeneralSettingsAndMore() {
        assertEquals(18, clickRow(setupTab(), 2).getIntExtra("ViewToShow", -1));
        assertEquals(4, clickRow(setupTab(), 5).getIntExtra("ViewToShow", -1));
    }

    /** Row 2 opens About (5); row 3 shows the rate prompt in place. */
    @Test
    public void aboutAndRateRows() {
        SettingsActivity setup = setupTab();
        Intent about = clickRow(setup, 3);
        assertEquals(5, about.getIntExtra("ViewToShow", -1));
        assertTrue(open(about).get().getHost().getPage() instanceof About);
        assertNull(clickRow(setup, 4));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The SMS row behind a PIN: a wrong PIN opens nothing, the right one the SMS settings (24). */
    @Test
    public void smsSettingsOpenOnlyWithTheRightPin() {
        SettingsActivity setup = setupTab();
        SettingsStore.getInstance(setup).setPin("1234");
        NavigationBarActivity general = open(clickRow(setup, 2)).get();
        SettingsView page = (SettingsView) general.getHost().getPage();

        assertNull(clickRow(general, 13));
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        page.passwordInput.setText("0000");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(general).getNextStartedActivity());
        assertNotSame(pinDialog, ShadowAlertDialog.getLatestAlertDialog());

        clickRow(general, 13);
        page.passwordInput.setText("1234");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, shadowOf(general).getNextStartedActivity().getIntExtra("ViewToShow", -1));
    }

    /**
     * In German the SMS settings' title is shrunk to fit (real text widths): the page is laid out
     * when shown and not again at each frame drawn after that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void germanSmsSettingsAreNotLaidOutAgainAtEachFrame() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setLanguage("DE");
        NavigationBarActivity sms = open(clickRow(open(clickRow(setupTab(), 2)).get(), 13)).get();
        View window = sms.getWindow().getDecorView();
        int[] layouts = {0};
        window.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        for (int frame = 0; frame < 5; frame++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            window.invalidate();
            for (int task = 0; task < 20; task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(0, layouts[0]);
    }

    /**
     * SMS limits (26) left empty are stored as unset ("0"), and one typed with a trailing separator
     * as its whole number, so the page opens again (job 15).
     */
    @Test
    public void emptySmsLimitsReopen() {
        NavigationBarActivity sms = open(clickRow(open(clickRow(setupTab(), 2)).get(), 13)).get();
        Intent limits = clickRow(sms, 3);
        assertEquals(26, limits.getIntExtra("ViewToShow", -1));
        open(limits).pause();
        assertEquals("0", SettingsStore.getInstance(sms).getLimitMinSms());
        ActivityController<NavigationBarActivity> typed = open(limits);
        Views.find(typed.get().getHost().getPage(), EditText.class).setText("70.");
        typed.pause();
        assertEquals("70", SettingsStore.getInstance(sms).getLimitMinSms());
        open(limits);
    }

    /** Without a PIN the SMS row opens its page at once; "5220" opens storage (29), "Status Bar" 16. */
    @Test
    public void generalSettingsRowsOpenTheirPages() {
        NavigationBarActivity general = open(clickRow(setupTab(), 2)).get();
        assertEquals(24, clickRow(general, 13).getIntExtra("ViewToShow", -1));
        assertEquals(29, clickRow(general, 5).getIntExtra("ViewToShow", -1));
        assertEquals(16, clickRow(general, 8).getIntExtra("ViewToShow", -1));
        assertEquals(37, clickRow(general, 9).getIntExtra("ViewToShow", -1));
    }

    /** In blind mode the exchange factor is picked from a list (5..20) and saved on leaving. */
    @Test
    public void blindModeExchangeFactorFromTheList() {
        SettingsActivity setup = setupTab();
        SettingsStore.getInstance(setup).setBlindMode(true);
        ProfileSettings.getInstance(setup).setExchangeUnitEnabled(true);
        Intent exchange = clickRow(open(clickRow(setup, 1)).get(), 3);
        assertEquals(8, exchange.getIntExtra("ViewToShow", -1));
        ActivityController<NavigationBarActivity> page = open(exchange);
        assertNotNull(Views.find(page.get().getHost().getPage(), FallbackBanner.class));
        // spacer, header, then the factors 5..20: 12 is position 9
        clickRow(page.get(), 9);
        page.pause();
        assertEquals(12f, ProfileSettings.getInstance(setup).getExchangeFactor(), 0f);
        assertTrue(SettingsStore.getInstance(setup).isBlindMode());
    }
}
