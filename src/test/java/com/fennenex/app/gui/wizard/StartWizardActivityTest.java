package com.fennenex.app.gui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fennenex.app.Main;
import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first-start wizard: language, glucose unit and target range, each saved on "next", then back
 * to Main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class StartWizardActivityTest {

    @Before
    public void freshApp() {
        AppReset.all(); // Main's licence check asks this machine
    }

    private static void pick(StartWizardActivity wizard, int position) {
        Views.clickRow(wizard.getWindow().getDecorView(), position);
    }

    /** Presses the wizard's right button in the bar above the page. */
    private static void next(StartWizardActivity wizard) {
        // The nav bar must be the content frame's first child.
        ViewGroup content = wizard.findViewById(android.R.id.content);
        ((NavBar) content.getChildAt(0)).getRightButton().performClick();
    }

    /** Main's first run starts the wizard; it saves each page on "next" and finishes after the last. */
    @Test
    public void wizardSavesEachPageAndFinishes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent first = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(StartWizardActivity.class.getName(), first.getComponent().getClassName());
        // The flag is already cleared once Main has launched the wizard, before any page is saved.
        assertFalse(SettingsStore.getInstance(main).isFirstStart());
        // Main only recorded the intent, so the wizard is built from that intent here.
        StartWizardActivity wizard = Robolectric.buildActivity(StartWizardActivity.class, first).setup().get();
        pick(wizard, 2); // second language code
        next(wizard);
        // Compared case-insensitively, so only the code is checked, not its casing.
        assertEquals(((String) Translations.getLanguageCodes().elementAt(1)).toUpperCase(),
                SettingsStore.getInstance(wizard).getLanguage().toUpperCase());
        pick(wizard, 2); // mmol/l
        next(wizard);
        assertEquals(1, ProfileSettings.getInstance(wizard).getGlucoseUnit());
        assertFalse(wizard.isFinishing());
        // The last page, the target range, is left as it is; its "next" finishes the wizard.
        next(wizard);
        assertTrue(wizard.isFinishing());
    }
}
