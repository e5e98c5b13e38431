package com.fennenex.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.fennenex.lib.exceptions.DataException;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Record;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Static helpers for number and unit formatting, text fitting, byte decoding and the encoding of
 * the sync parameters.
 * <p>
 * Stored values keep fixed units: glucose in mg/dl (as integers), weight in kg and carbohydrates
 * in grams. The profile (ProfileSettings) decides what the user sees and types: mmol/l when the
 * glucose unit is not 0, lbs when usesKg() is false, and the exchange unit (grams divided by the
 * exchange factor) when it is enabled.
 */
public final class FormatUtils {

    /**
     * mg/dl per mmol/l, the factor GlucoseFormatter.formatGlucose divides by.
     */
    private static final float MGDL_PER_MMOL = 18.0182f;

    /**
     * lbs per kg; the weight chart's lbs labels (132..220) are its kg labels (60..100) times 2.2.
     */
    private static final float LBS_PER_KG = 2.2f;

    /**
     * Smallest text size, in sp, that the fitting helpers shrink to.
     */
    private static final float MIN_TEXT_SIZE = 8.0f;

    /**
     * A number with an optional fraction after '.' or ','.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:[.,]\\d+)?");

    /**
     * A leading number with optional sign and fraction, after optional blanks.
     */
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*([-+]?\\d*(?:[.,]\\d+)?)");

    private FormatUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Numbers

    /**
     * Formats with at most the given number of decimals, rounded half-up, in the default locale
     * and without grouping (callers parse the result back after replacing ',' with '.').
     */
    private static String format(float value, int digits) {
        RoundedNumberFormat format = new RoundedNumberFormat();
        format.setMaximumFractionDigits(digits);
        return format.formatFloat(value);
    }

    /**
     * Formats with at most one decimal, for example 5.25f gives "5.3" and 5.0f gives "5".
     */
    public static String formatOneDecimal(float value) {
        return format(value, 1);
    }

    /**
     * Formats with at most two decimals, for example 2.125f gives "2.13".
     */
    public static String formatTwoDecimals(float value) {
        return format(value, 2);
    }

    /**
     * Formats a plain number with at most two decimals, for example 40.0f gives "40".
     */
    public static String formatNumber(float value) {
        return format(value, 2);
    }

    /**
     * The decimal separator of the default locale.
     */
    public static char decimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    /**
     * The number at the start of the text (optional sign, '.' or ',' as decimal mark), for
     * example "12,5 BE" gives 12.5. Text without a leading number gives 0.
     */
    public static float parseLeadingFloat(String text) {
        Matcher m = LEADING_NUMBER.matcher(text);
        if (m.find()) {
            try {
                return Float.parseFloat(m.group(1).replace(',', '.'));
            } catch (NumberFormatException e) {
                // no digits at the start
            }
        }
        return 0.0f;
    }

    /**
     * The integer at the start of the text, for example "120 mg" gives 120.
     *
     * @throws NumberFormatException when the text does not start with an integer
     */
    public static int parseLeadingInt(String text) {
        int end = 0;
        String s = text.trim();
        if (end < s.length() && (s.charAt(end) == '-' || s.charAt(end) == '+')) {
            end++;
        }
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return Integer.parseInt(s.substring(0, end));
    }

    /**
     * The whole text as a number, with '.' or ',' as decimal mark; blank or other text gives 0.
     */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    /**
     * The text as an Integer, or null when it is not one.
     */
    public static Integer parseIntegerOrNull(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * False for null, blank text and text that is the number 0 ("0", "0.0", "0,00"); true for
     * anything else.
     */
    public static boolean isNonZero(String text) {
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        try {
            return Float.parseFloat(text.trim().replace(',', '.')) != 0.0f;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Replaces every number in the text by number * factor, formatted with at most the given
     * decimals; other characters (signs, "HI", "LO", "-" between two values) stay.
     */
    private static String scaleNumbers(String text, float factor, int digits) {
        Matcher m = NUMBER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            float value = Float.parseFloat(m.group().replace(',', '.')) * factor;
            m.appendReplacement(sb, Matcher.quoteReplacement(format(value, digits)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Units

    private static boolean usesMmol(Context context) {
        return ProfileSettings.getInstance(context).getGlucoseUnit() != 0;
    }

    /**
     * A glucose value in mg/dl converted to the user's unit, for example 180 gives 9.99 in mmol/l.
     */
    public static float convertUnits(float mgdl, Context context) {
        if (usesMmol(context)) {
            return mgdl / MGDL_PER_MMOL;
        }
        return mgdl;
    }

    /**
     * A stored glucose text (mg/dl) in the user's unit, keeping signs and non-numeric values such
     * as "HI" or "LO": with mmol/l "120" gives "6.7"; with mg/dl the text is returned unchanged.
     */
    public static String convertSignedNumber(String mgdl, Context context) {
        if (usesMmol(context)) {
            return scaleNumbers(mgdl, 1.0f / MGDL_PER_MMOL, 1);
        }
        return mgdl;
    }

    /**
     * A glucose text typed in the user's unit converted to whole mg/dl for storage: with mmol/l
     * "6,7" gives "121"; with mg/dl "120.4" gives "120". Non-numeric text stays.
     */
    public static String convertIntegerUnits(String value, Context context) {
        return scaleNumbers(value, usesMmol(context) ? MGDL_PER_MMOL : 1.0f, 0);
    }

    /**
     * A glucose limit typed in the user's unit as whole mg/dl, the form the SMS limits are stored
     * in (they are read back with Integer.parseInt); "0" when the text holds no number (unset). A
     * separator left over without digits after it, as in "70.", is dropped.
     */
    public static String formatRounded(String value, Context context) {
        String rounded = convertIntegerUnits(value, context).replaceAll("[^0-9]", "");
        return rounded.length() == 0 ? "0" : rounded;
    }

    /**
     * A weight in kg converted to the user's unit.
     */
    public static float convertWeight(float kg, Context context) {
        if (!ProfileSettings.getInstance(context).usesKg()) {
            return kg * LBS_PER_KG;
        }
        return kg;
    }

    /**
     * A weight text typed in the user's unit converted to kg for storage.
     */
    public static String convertToStorageUnits(String value, Context context) {
        if (!ProfileSettings.getInstance(context).usesKg()) {
            return scaleNumbers(value, 1.0f / LBS_PER_KG, 2);
        }
        return value;
    }

    /**
     * A stored weight (kg) in the user's unit with at most the given decimals, for example "80"
     * gives "176" in lbs.
     */
    public static String formatDecimal(String kg, int digits, Context context) {
        if (!ProfileSettings.getInstance(context).usesKg()) {
            return scaleNumbers(kg, LBS_PER_KG, digits);
        }
        return scaleNumbers(kg, 1.0f, digits);
    }

    /**
     * A stored weight (kg) in the user's unit as a whole number, for example "72,35" gives "72"
     * in kg and "159" in lbs.
     */
    public static String formatInteger(String kg, Context context) {
        return formatDecimal(kg, 0, context);
    }

    /**
     * A carbohydrate text typed by the user converted to grams for storage: with the exchange
     * unit enabled each number is multiplied by the exchange factor ("2+1" BE gives "24+12"),
     * otherwise the text is kept.
     */
    public static String formatRange(String value, Context context) {
        ProfileSettings profile = ProfileSettings.getInstance(context);
        if (profile.isExchangeUnitEnabled()) {
            return scaleNumbers(value, profile.getExchangeFactor(), 1);
        }
        return value;
    }

    /**
     * A stored carbohydrate text (grams) as shown: in the exchange unit when it is enabled (each
     * number divided by the exchange factor, for example "30" gives "2.5"), otherwise unchanged.
     */
    public static String formatExchangeValue(String grams, Context context) {
        ProfileSettings profile = ProfileSettings.getInstance(context);
        if (profile.isExchangeUnitEnabled()) {
            return scaleNumbers(grams, 1.0f / profile.getExchangeFactor(), 2);
        }
        return grams;
    }

    /**
     * A carbohydrate amount or sum in grams ("20+10") in the shown unit, as formatExchangeValue.
     */
    public static String formatSum(String grams, Context context) {
        return formatExchangeValue(grams, context);
    }

    /**
     * A stored value of the given record type as shown to the user: 1 glucose, 3 carbohydrates,
     * 7 remark, 8 sport (the name before the first ';'), 9 weight (one decimal); other types and
     * -1 give the text unchanged.
     */
    public static String formatByType(String value, int type, Context context) {
        switch (type) {
        case 1:
            return convertSignedNumber(value, context);
        case 3:
            return formatExchangeValue(value, context);
        case 7:
            return decodeNewlines(value);
        case 8:
            int end = value.indexOf(';');
            return end >= 0 ? value.substring(0, end) : value;
        case 9:
            return formatDecimal(value, 1, context);
        default:
            return value;
        }
    }

    /**
     * The record's value as shown to the user, by its type (see formatByType).
     */
    public static String formatReading(Record record, Context context) {
        return formatByType(record.getText(), record.getNumber(), context);
    }

    // ---------------------------------------------------------------------------------------------
    // Text

    /**
     * The text with its first character in upper case.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Line breaks in the stored form: every line break becomes "\r\n", as the sync export
     * expects.
     */
    public static String encodeNewlines(String text) {
        return text.replace("\r\n", "\n").replace("\n", "\r\n");
    }

    /**
     * Stored line breaks ("\r\n") back to "\n".
     */
    public static String decodeNewlines(String text) {
        return text.replace("\r\n", "\n");
    }

    /**
     * The text padded with blanks to at least five characters.
     */
    public static String padToFiveChars(String text) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < 5) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * The last character as a string; an empty text gives "".
     */
    public static String lastChar(String text) {
        if (text.length() == 0) {
            return text;
        }
        return text.substring(text.length() - 1);
    }

    /**
     * The first count characters.
     */
    public static String prefix(String text, int count) {
        return text.substring(0, count);
    }

    /**
     * The text from the given index on.
     */
    public static String substringFrom(String text, int index) {
        return text.substring(index);
    }

    /**
     * The number of '|' characters.
     */
    public static int countPipes(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                count++;
            }
        }
        return count;
    }

    /**
     * The text cut with "…" so that it fits the width in pixels when drawn with the paint.
     */
    public static String ellipsize(String text, Paint paint, int width) {
        return TextUtils.ellipsize(text, new TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    /**
     * The widest line of the text, in pixels, drawn with the paint.
     */
    private static float textWidth(Paint paint, String text) {
        float width = 0;
        for (String line : text.split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    /** The paint (a copy of the view's) set to the size in sp at the view's density. */
    private static TextPaint paintAt(TextView view, TextPaint paint, float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                view.getResources().getDisplayMetrics()));
        return paint;
    }

    /**
     * Whether every line of the text fits the width in pixels with the view's current text size.
     * A view that has no width yet (before layout) is taken to fit, as ellipsizeText leaves it.
     */
    public static boolean fitsWidth(TextView view, String text, int width) {
        return width <= 0 || textWidth(view.getPaint(), text) <= width;
    }

    /**
     * Cuts the view's text with "…" so that it fits the width in pixels. A view that has no width
     * yet (before layout) is left alone.
     */
    public static void ellipsizeText(TextView view, int width) {
        if (width <= 0) {
            return;
        }
        CharSequence text = view.getText();
        CharSequence cut = TextUtils.ellipsize(text, view.getPaint(), width, TextUtils.TruncateAt.END);
        if (!cut.toString().equals(text.toString())) {
            view.setText(cut);
        }
    }

    /**
     * Sets the text size to maxSp, or less until the text fits the width in pixels (down to 8 sp).
     * Before layout (width 0) maxSp is set. The size is found with a copy of the view's paint and
     * set once, so a view that keeps its size requests no new layout.
     */
    public static void shrinkTextSize(TextView view, int width, float maxSp) {
        float size = maxSp;
        if (width > 0) {
            String text = view.getText().toString();
            TextPaint paint = new TextPaint(view.getPaint());
            while (size > MIN_TEXT_SIZE && textWidth(paintAt(view, paint, size), text) > width) {
                size -= 1.0f;
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Sets the text size to sp, or less until the text wraps into at most the given number of
     * lines at the view's width (down to 8 sp). Before layout sp is set. Measured with a copy of
     * the view's paint; the size is set once.
     */
    public static void fitTextLines(TextView view, int lines, int sp) {
        float size = sp;
        int width = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width > 0) {
            CharSequence text = view.getText();
            TextPaint paint = new TextPaint(view.getPaint());
            while (size > MIN_TEXT_SIZE && new StaticLayout(text, paintAt(view, paint, size), width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount() > lines) {
                size -= 1.0f;
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * True only while a hardware keyboard is exposed, from the configuration of the current
     * context. On a touch-only device, whose configuration reports the hardware keyboard as hidden,
     * it is false: the callers then show the numeric keypad and keep the soft keyboard away.
     */
    public static boolean isHardKeyboardHidden() {
        Context context = ContextHolder.getAnyContext();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    // ---------------------------------------------------------------------------------------------
    // App data

    /**
     * Midnight at the start of today, in milliseconds.
     */
    public static long startOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The user-defined entry types shown in the logbook: the specs of UdtSpecStore whose level is
     * among SettingsStore's visible ids, in the store's (ascending level) order.
     */
    public static Vector<Element> getActiveItems(Context context) {
        Vector<Element> items = new Vector<Element>();
        Vector specs = UdtSpecStore.getInstance(context).getSpecs();
        for (int i = 0; i < specs.size(); i++) {
            Element spec = (Element) specs.elementAt(i);
            if (SettingsStore.getInstance(context).hasVisibleId(spec.getLevel())) {
                items.add(spec);
            }
        }
        return items;
    }

    /**
     * The record types shown in the logbook besides glucose: the visible fixed types 2..9 and the
     * levels of the visible user-defined types.
     */
    public static Vector getOptionIds(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        Vector ids = new Vector();
        if (settings.isEventVisible()) {
            ids.add(2);
        }
        if (settings.isBeKheVisible()) {
            ids.add(3);
        }
        if (settings.isBolusVisible()) {
            ids.add(4);
        }
        if (settings.isBasalVisible()) {
            ids.add(5);
        }
        if (settings.isBloodPressureVisible()) {
            ids.add(6);
        }
        if (settings.isRemarkVisible()) {
            ids.add(7);
        }
        if (settings.isSportVisible()) {
            ids.add(8);
        }
        if (settings.isWeightVisible()) {
            ids.add(9);
        }
        Vector<Element> items = getActiveItems(context);
        for (int i = 0; i < items.size(); i++) {
            ids.add(items.elementAt(i).getLevel());
        }
        return ids;
    }

    /**
     * The number of rows of a logbook column, as DetailPanel counts them: the title row when
     * asked for, one per visible fixed type and one per visible user-defined type.
     */
    public static int countEnabledOptions(boolean titleRow, Context context) {
        return (titleRow ? 1 : 0) + getOptionIds(context).size();
    }

    /**
     * The directory of the photos when data is kept on the SD card, ending with a separator.
     */
    public static String getAttachmentsDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.fennenex.app/files/";
    }

    /**
     * The 10-character serial of this device for the licence: its ANDROID_ID in upper case, cut
     * or padded with '0' to 10 characters.
     */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder key = new StringBuilder(id == null ? "" : id.toUpperCase());
        while (key.length() < 10) {
            key.append('0');
        }
        return key.substring(0, 10);
    }

    // ---------------------------------------------------------------------------------------------
    // Bytes

    /**
     * Two upper-case hex digits, for example (byte) 0x0A gives "0A".
     */
    public static String toHexByte(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * The bytes as upper-case hex digits, two per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(toHexByte(b));
        }
        return sb.toString();
    }

    /**
     * A packed BCD byte as a number, for example 0x59 gives 59.
     */
    public static int decodeBcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    /**
     * An IEEE-11073 16-bit SFLOAT: a 4-bit signed exponent in the high nibble of msb and a 12-bit
     * signed mantissa, value = mantissa * 10^exponent.
     */
    public static float decodeNibbleFloat(byte msb, byte lsb) {
        int raw = ((msb & 0xFF) << 8) | (lsb & 0xFF);
        int mantissa = raw & 0x0FFF;
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = (raw >> 12) & 0x0F;
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * CRC-32 of the value's four bytes (big-endian).
     */
    public static int computeCrc(int value) {
        CRC32 crc = new CRC32();
        crc.update(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
        return (int) crc.getValue();
    }

    // ---------------------------------------------------------------------------------------------
    // Sync encoding: URL-safe Base64 (no padding) of the UTF-8 bytes, the same at the server.

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The encoded query string that follows "edata=" in the sync URL.
     *
     * @throws DataException when there is no query
     */
    public static String encryptQuery(String query) throws DataException {
        if (query == null) {
            throw new DataException("No query");
        }
        return encode(query.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One encoded parameter value of the sync body; null is sent as an empty value.
     */
    public static String encryptForUrl(String value) {
        return encode((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The form field with the given name holding the encoded body bytes.
     */
    public static NameValuePair encryptParam(byte[] data, String name) {
        return new BasicNameValuePair(name, encode(data));
    }

    /**
     * Decodes a reply of the sync server.
     *
     * @throws DataException when the reply is not in the encoding
     */
    public static DecodedBuffer decryptData(String data) throws DataException {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(data.trim());
            return new DecodedBuffer(bytes, bytes.length);
        } catch (IllegalArgumentException e) {
            throw new DataException("Undecodable reply: " + e.getMessage());
        }
    }

    /**
     * Stamps today as the last successful subscription check (LastSuccessAboCheck) in the form the
     * licence code reads back: (yyyymmdd << 31 | crc), scrambled by KeyDecrypter; the month is
     * 0-based as LicenseSyncer writes it.
     */
    public static void storeDailyKey(Context context) {
        Calendar today = Calendar.getInstance();
        int date = today.get(Calendar.YEAR) * 10000 + today.get(Calendar.MONTH) * 100
                + today.get(Calendar.DAY_OF_MONTH);
        SettingsStore.getInstance(context).setLastSuccessAboCheck(new com.fennenex.lib.licence.KeyDecrypter()
                .encrypt(((long) date << 31) | (computeCrc(date) & 0x7FFFFFFFL)));
    }
}
