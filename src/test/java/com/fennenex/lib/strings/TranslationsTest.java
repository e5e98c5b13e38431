/*
 * Checks that Translations takes its texts from the language file chosen by the Language setting,
 * falls back to the English text for keys that file lacks, and gives a fixed text for an unknown
 * key.
 */
package com.fennenex.lib.strings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennenex.lib.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    @Test
    public void textsComeFromTheLanguageFileWithEnglishAsFallback() {
        Context context = RuntimeEnvironment.getApplication();
        Translations texts = Translations.getInstance(context);

        SettingsStore.getInstance(context).setLanguage("en");
        // loadLanguage follows each setLanguage; the test relies on it to pick up the new setting.
        texts.loadLanguage(context);
        assertEquals("Statistic", texts.getText(context, "28"));

        // The Spanish file has no text for these keys, so the English ones are shown.
        SettingsStore.getInstance(context).setLanguage("es");
        try {
            texts.loadLanguage(context);
            assertEquals("Logbook", texts.getText(context, "5083"));
            assertEquals("Trend", texts.getText(context, "29"));
            assertEquals("No text found", texts.getText(context, "0"));
        } finally {
            // Clears the language and reloads even when an assertion fails, so later tests in the
            // same process start from the default texts.
            SettingsStore.getInstance(context).setLanguage("");
            texts.loadLanguage(context);
        }
    }
}
