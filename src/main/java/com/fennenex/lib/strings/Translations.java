/*
 * Loads the key=value texts of the language chosen in SettingsStore from a raw resource and serves
 * them by key, falling back first to the English table and then to a fixed message. getInstance
 * creates one shared instance and runs loadLanguage once. After the language setting changes,
 * loadLanguage must be called again. The English table is filled lazily, either by loadLanguage
 * when English is the current language or by getText on its first missing key. The argument
 * variants all go through getText and then substitute the placeholders %1 to %3.
 */
package com.fennenex.lib.strings;

import android.content.Context;

import com.fennenex.lib.SettingsStore;
import com.meldevio.fennenex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Translations {
    /**
     * Created on the first getInstance call and kept for the lifetime of the class.
     */
    private static Translations instance = null;

    /**
     * The texts of the current language
     */
    private Hashtable texts;
    /**
     * Contains English texts as fallback if current language has no translation
     */
    private Hashtable defaultTexts;
    /**
     * Set once defaultTexts holds the English table; while false, defaultTexts is null.
     */
    private boolean defaultLoaded = false;
    /**
     * True when the current language code is EN in any letter case; set by loadLanguage.
     */
    private boolean english;

    /**
     * The constructor of the class Translations
     */
    private Translations() {
        this.english = false;
    }

    /**
     * Returns the shared instance and loads the texts of the current language
     * on first use.
     */
    public static Translations getInstance(Context context) {
        // Only the first call loads a language, and later calls return the same instance whatever
        // context they pass.
        if (Translations.instance == null) {
            Translations.instance = new Translations();
            Translations.instance.loadLanguage(context);
        }
        return Translations.instance;
    }

    /**
     * Loads the language file defined by langCode.
     *
     * @return the texts by key, or null if the language code is unknown
     */
    private static Hashtable loadTexts(String langCode, Context context)
            throws IOException {
        int resourceId;
        // The code is upper-cased before each comparison, so "de" picks the same resource as "DE".
        // CN, TH and TR are accepted here, although getLanguageCodes does not list them.
        if (langCode.toUpperCase().equals("EN")) {
            resourceId = R.raw.fennenex_en;
        } else if (langCode.toUpperCase().equals("DE")) {
            resourceId = R.raw.fennenex_de;
        } else if (langCode.toUpperCase().equals("ES")) {
            resourceId = R.raw.fennenex_es;
        } else if (langCode.toUpperCase().equals("BA")) {
            resourceId = R.raw.fennenex_ba;
        } else if (langCode.toUpperCase().equals("CN")) {
            resourceId = R.raw.fennenex_cn;
        } else if (langCode.toUpperCase().equals("CT")) {
            resourceId = R.raw.fennenex_ct;
        } else if (langCode.toUpperCase().equals("CZ")) {
            resourceId = R.raw.fennenex_cz;
        } else if (langCode.toUpperCase().equals("DK")) {
            resourceId = R.raw.fennenex_dk;
        } else if (langCode.toUpperCase().equals("F")) {
            resourceId = R.raw.fennenex_f;
        } else if (langCode.toUpperCase().equals("FL")) {
            resourceId = R.raw.fennenex_fl;
        } else if (langCode.toUpperCase().equals("GR")) {
            resourceId = R.raw.fennenex_gr;
        } else if (langCode.toUpperCase().equals("HA")) {
            resourceId = R.raw.fennenex_ha;
        } else if (langCode.toUpperCase().equals("HR")) {
            resourceId = R.raw.fennenex_hr;
        } else if (langCode.toUpperCase().equals("HU")) {
            resourceId = R.raw.fennenex_hu;
        } else if (langCode.toUpperCase().equals("I")) {
            resourceId = R.raw.fennenex_i;
        } else if (langCode.toUpperCase().equals("MT")) {
            resourceId = R.raw.fennenex_mt;
        } else if (langCode.toUpperCase().equals("NL")) {
            resourceId = R.raw.fennenex_nl;
        } else if (langCode.toUpperCase().equals("PL")) {
            resourceId = R.raw.fennenex_pl;
        } else if (langCode.toUpperCase().equals("PT")) {
            resourceId = R.raw.fennenex_pt;
        } else if (langCode.toUpperCase().equals("RU")) {
            resourceId = R.raw.fennenex_ru;
        } else if (langCode.toUpperCase().equals("SE")) {
            resourceId = R.raw.fennenex_se;
        } else if (langCode.toUpperCase().equals("SI")) {
            resourceId = R.raw.fennenex_si;
        } else if (langCode.toUpperCase().equals("SK")) {
            resourceId = R.raw.fennenex_sk;
        } else if (langCode.toUpperCase().equals("TH")) {
            resourceId = R.raw.fennenex_th;
        } else if (langCode.toUpperCase().equals("TR")) {
            resourceId = R.raw.fennenex_tr;
        } else {
            // An unknown code opens no resource, and the caller receives null rather than an empty
            // table.
            return null;
        }

        InputStream langFile = context.getApplicationContext().getResources()
                .openRawResource(resourceId);
        Hashtable texts = new Hashtable();

        // read all bytes from input stream
        int numRead;
        // The buffer starts at 32768 bytes and doubles whenever it is completely filled, so read
        // always has room. For a 40000-byte file, the first reads fill 32768 bytes, the buffer
        // grows to 65536, and the remaining 7232 bytes bring offset to 40000.
        byte[] buffer = new byte[1024 * 32];
        int offset = 0;
        while ((numRead = langFile.read(buffer, offset, buffer.length
                - offset)) > 0) {
            offset += numRead;
            if (offset == buffer.length) {
                byte[] buffer2 = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
                buffer = buffer2;
            }
        }

        // create a string from the read bytes
        String texts_str = new String(buffer, 0, offset, "UTF-8");

        // split the lines
        String[] texts_lines = texts_str.split("\r\n");

        // The text is split on CRLF only, and empty lines are skipped.
        for (int i = 0; i < texts_lines.length; i++) {
            if (texts_lines[i].length() == 0) {
                continue;
            }

            // The line is split at every '='. The first piece is the key and the rest are joined
            // again with '=', so "12=a=b" stores "a=b" under "12". String.split drops trailing
            // empty pieces, so "12=" is ignored and "12=a=" stores "a".
            String[] texts_pair = texts_lines[i].split("=");
            if (texts_pair.length >= 2) {
                String key = texts_pair[0];
                String value = texts_pair[1];
                for (int j = 2; j < texts_pair.length; j++) {
                    value += "=" + texts_pair[j];
                }
                // Only one leading '&' is removed: "&x" stores "x" and "&&x" stores "&x".
                if (value.startsWith("&")) {
                    value = value.substring(1);
                }
                texts.put(key, value);
            }
        }

        return texts;
    }

    /**
     * Returns the codes of the supported languages.
     */
    public static Vector getLanguageCodes() {
        // A new Vector of 22 codes is built on each call, with DE first and EN second.
        Vector codes = new Vector();
        codes.add("DE");
        codes.add("EN");
        codes.add("BA");
        codes.add("CT");
        codes.add("CZ");
        codes.add("DK");
        codes.add("ES");
        codes.add("F");
        codes.add("FL");
        codes.add("GR");
        codes.add("HA");
        codes.add("HR");
        codes.add("HU");
        codes.add("I");
        codes.add("MT");
        codes.add("NL");
        codes.add("PL");
        codes.add("PT");
        codes.add("RU");
        codes.add("SE");
        codes.add("SI");
        codes.add("SK");
        return codes;
    }

    /**
     * Returns a text string given the key
     */
    public final String getText(Context context, String key) {
        // Lookup order is the current language, then English, then a fixed message.
        String value = (String) this.texts.get(key);
        if (value == null) {
            // On success the English table is read at most once. On IOException, defaultLoaded
            // stays false, so each later miss tries the load again.
            if (!this.defaultLoaded) {
                try {
                    this.defaultTexts = loadTexts("EN", context);
                    this.defaultLoaded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The message with "!" means English could not be loaded; the one without it means the
            // key is also absent from English.
            if (!this.defaultLoaded) {
                value = "No text found!";
            } else {
                value = (String) this.defaultTexts.get(key);
                if (value == null) {
                    value = "No text found";
                }
            }
        }
        return value;
    }

    public final String getTranslation(Context context, String key) {
        return getText(context, key);
    }

    /**
     * Returns a text with one parameter
     */
    public final String getTextWithOneArg(Context context, String key,
                                          String pstr1) {
        String value = getText(context, key);
        // Every "%1" is replaced. Because replaceAll reads pstr1 as a replacement pattern, a '$'
        // or '\' in the argument is interpreted and not copied literally.
        return value.replaceAll("%1", pstr1);
    }

    public final String getTextWithArg(Context context, String key, String pstr1) {
        return getTextWithOneArg(context, key, pstr1);
    }

    public final String getText(Context context, String key, String pstr1) {
        return getTextWithOneArg(context, key, pstr1);
    }

    /**
     * Returns a text with two parameters
     */
    public final String getTextWithTwoArgs(Context context, String key,
                                           String pstr1, String pstr2) {
        String value = getText(context, key);
        // %1 is replaced before %2, so a "%2" inside pstr1 is also replaced by pstr2. For example,
        // "%1 of %2" with "3" and "5" gives "3 of 5".
        return value.replaceAll("%1", pstr1).replaceAll("%2", pstr2);
    }

    public final String getText(Context context, String key, String pstr1, String pstr2) {
        return getTextWithTwoArgs(context, key, pstr1, pstr2);
    }

    public final String getTextWithThreeArgs(Context context, String key,
                                             String pstr1, String pstr2, String pstr3) {
        // The same left-to-right substitution as the two-argument form, extended to %3.
        String value = getText(context, key);
        return value.replaceAll("%1", pstr1).replaceAll("%2", pstr2)
                .replaceAll("%3", pstr3);
    }

    /**
     * Reset the current language if settings were changed.
     */
    public final void loadLanguage(Context context) {
        String langCode = SettingsStore.getInstance(context).getLanguage();

        // Must be set before the branch below, which decides whether the English table can be
        // reused.
        this.english = langCode.toUpperCase().equals("EN");

        // If English is selected and its table already exists, the file is not read again.
        if (this.english && this.defaultLoaded) {
            this.texts = this.defaultTexts;
        } else {
            try {
                this.texts = loadTexts(langCode, context);
            } catch (IOException e) {
                e.printStackTrace();
                // An empty table makes every lookup fall through to English, and returning here
                // skips the fallback setup.
                this.texts = new Hashtable();
                return;
            }

            // When the loaded language is English, its table also becomes the fallback, so getText
            // never reads the English file a second time.
            if (!this.defaultLoaded) {
                if (this.english) {
                    this.defaultLoaded = true;
                    this.defaultTexts = this.texts;
                }
            }
        }
    }

    /**
     * Returns the part of text "1154" enclosed in quotes or parentheses,
     * or the whole text if there is none.
     */
    public final String getBlindModeLabel(Context context) {
        String value = getText(context, "1154");
        // A double quote is preferred as the opening mark; '(' is used only if the text has no
        // quote.
        int start = value.indexOf('"');
        if (start == -1) {
            start = value.indexOf('(');
        }

        int end = -1;
        if (start >= 0) {
            // the search for the closing mark skips the first character after the opening one
            end = value.indexOf('"', start + 2);
            if (end == -1) {
                // After a '(' opening, a '"' is still searched first. For "Mode (Blind)", start is
                // 5, no quote follows, ')' is found at 11, and "Blind" is returned.
                end = value.indexOf(')', start + 2);
            }
        }

        // If either mark is missing, the full text is returned unchanged; for example, "Say \"x"
        // has no closing quote.
        if (start >= 0 && end >= 0) {
            return value.substring(start + 1, end);
        } else {
            return value;
        }
    }
}
