package com.fennenex.app.gui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennenex.app.gui.lib.navbar.NavBar;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-start wizard: language, glucose unit and target range, each saved on "next", then back
 * to Main.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWizardActivityTest {

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void pick(StartWizardActivity wizard, int position) {
        ListView list = findList(wizard.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Presses the wizard's right button in the bar above the page. */
    private static void next(StartWizardActivity wizard) {
        ViewGroup content = wizard.findViewById(android.R.id.content);
        ((NavBar) content.getChildAt(0)).getRightButton().performClick();
    }

    @Test
    public void wizardSavesEachPageAndFinishes() {
        StartWizardActivity wizard = Robolectric.buildActivity(StartWizardActivity.class).setup().get();
        pick(wizard, 2); // second language code
        next(wizard);
        assertEquals(((String) Translations.getLanguageCodes().elementAt(1)).toUpperCase(),
                SettingsStore.getInstance(wizard).getLanguage2().toUpperCase());
        pick(wizard, 2); // mmol/l
        next(wizard);
        assertEquals(1, ProfileSettings.getInstance(wizard).getGlucoseUnit());
        assertFalse(wizard.isFinishing());
        next(wizard);
        assertTrue(wizard.isFinishing());
    }
}
