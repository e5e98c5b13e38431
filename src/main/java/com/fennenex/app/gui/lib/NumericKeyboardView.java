/*
 * Draws a numeric keypad from bitmaps, four rows by five columns in portrait or two rows by nine
 * in landscape, tracks the grid cell under the finger in keyRow/keyColumn, and on finger release
 * turns that cell into an integer key code and passes it to the listener's onRelease. Key sizes
 * and every key bitmap are computed once in static initializers from ContextHolder's context, so
 * that context must exist when the class first loads. Three parallel lookups (keyCodeAt,
 * keyBitmapAt, keyLabelAt) describe the same grid position by position, and onDraw's loops walk
 * the same grid, so a layout change has to touch all four in step. When SettingsStore reports
 * blind mode, moving the finger announces the key under it through accessibility events, and only
 * lifting the finger commits it.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.util.List;

/**
 * Extends KeyboardView but overrides onDraw and onTouchEvent without calling the superclass
 * versions, and this class assigns no Keyboard; from the base class it relies on invalidateAllKeys
 * to request a redraw.
 */
public final class NumericKeyboardView extends KeyboardView {

    /**
     * Read once when the class loads and used only to choose which display dimension counts as
     * width in the two fields below; onDraw and onTouchEvent check the live orientation themselves
     * through local variables that shadow this one.
     */
    private static final boolean isLandscape = (ContextHolder.getAnyContext().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE);

    /**
     * In landscape the display height is the side that is horizontal in portrait, so the swap
     * makes keyboardWidth the portrait-orientation width whichever way the device was held at
     * class load; keyboardHeight below is the matching portrait-orientation height.
     */
    private static final int keyboardWidth = isLandscape ? ContextHolder.getAnyContext().getResources().getDisplayMetrics().heightPixels
            : ContextHolder.getAnyContext().getResources().getDisplayMetrics().widthPixels;
    private static final int keyboardHeight = isLandscape ? ContextHolder.getAnyContext().getResources().getDisplayMetrics().widthPixels
            : ContextHolder.getAnyContext().getResources().getDisplayMetrics().heightPixels;

    /**
     * Five columns across the portrait width, rounded to the nearest pixel by adding 0.5 before
     * the int cast: a 1080 px width gives 1080 / 5 = 216.
     */
    private static final int portraitKeyWidth = (int) (keyboardWidth / 5f + 0.5f);
    /**
     * Key height is the width divided by 1.4814814 and rounded the same way: 216 / 1.4814814 =
     * 145.8, plus 0.5 truncates to 146.
     */
    private static final int portraitKeyHeight = (int) (portraitKeyWidth / 1.4814814f + 0.5f);
    /**
     * Nine landscape columns share the portrait height: 1920 / 9 = 213.3, plus 0.5 truncates to
     * 213; the matching height below is 213 / 1.4814814 = 143.8, giving 144.
     */
    private static final int landscapeKeyWidth = (int) (keyboardHeight / 9f + 0.5f);
    private static final int landscapeKeyHeight = (int) (landscapeKeyWidth / 1.4814814f + 0.5f);

    /**
     * Total pixel height of the portrait grid, four rows: 4 × 146 = 584 in the example above;
     * onDraw anchors this many pixels to the bottom of the view.
     */
    public static final int portraitGridHeight = portraitKeyHeight * 4;
    /**
     * Landscape grid height, two rows: 2 × 144 = 288 in the example.
     */
    public static final int landscapeGridHeight = landscapeKeyHeight * 2;

    /**
     * Each key has a normal and a pressed bitmap, decoded once at class load and shared by every
     * instance; onDraw scales the whole bitmap into its key rectangle, so the image's pixel size
     * need not match the computed key size.
     */
    protected static Bitmap digit0 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_0, null);
    protected static Bitmap digit0Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_0_pressed, null);
    protected static Bitmap digit1 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_1, null);
    protected static Bitmap digit1Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_1_pressed, null);
    protected static Bitmap digit2 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_2, null);
    protected static Bitmap digit2Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_2_pressed, null);
    protected static Bitmap digit3 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_3, null);
    protected static Bitmap digit3Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_3_pressed, null);
    protected static Bitmap digit4 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_4, null);
    protected static Bitmap digit4Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_4_pressed, null);
    protected static Bitmap digit5 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_5, null);
    protected static Bitmap digit5Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_5_pressed, null);
    protected static Bitmap digit6 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_6, null);
    protected static Bitmap digit6Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_6_pressed, null);
    protected static Bitmap digit7 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_7, null);
    protected static Bitmap digit7Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_7_pressed, null);
    protected static Bitmap digit8 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_8, null);
    protected static Bitmap digit8Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_8_pressed, null);
    protected static Bitmap digit9 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_9, null);
    protected static Bitmap digit9Pressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_nr_9_pressed, null);

    /**
     * Operator bitmaps pair with key codes 10 (plus), 11 (minus), 12 (star) and 13 (slash) in both
     * layouts.
     */
    protected static Bitmap plusKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_plus, null);
    protected static Bitmap plusKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_plus_pressed, null);
    protected static Bitmap minusKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_minus, null);
    protected static Bitmap minusKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_minus_pressed, null);
    protected static Bitmap starKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_stern, null);
    protected static Bitmap starKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_stern_pressed, null);
    protected static Bitmap slashKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_slash, null);
    protected static Bitmap slashKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_slash_pressed, null);
    protected static Bitmap commaKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_komma, null);
    protected static Bitmap commaKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_komma_pressed, null);
    /**
     * pointKey and pointKeyPressed are drawn only in the portrait layout, when the decimal
     * separator is not a comma; the landscape separator position always uses commaKey.
     */
    protected static Bitmap pointKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_point, null);
    protected static Bitmap pointKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_point_pressed, null);

    /**
     * higherKey goes with the ">" label and code 15, backspaceKey with code 16 and enterKey with
     * code 17, in both layouts.
     */
    protected static Bitmap higherKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_higher, null);
    protected static Bitmap higherKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_higher_pressed, null);
    protected static Bitmap backspaceKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_back_space, null);
    protected static Bitmap backspaceKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_back_space_pressed, null);
    protected static Bitmap enterKey = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_enter, null);
    protected static Bitmap enterKeyPressed = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
            R.drawable.keyboard_enter_pressed, null);

    /**
     * Set only through setOnKeyboardActionListener; onTouchEvent calls its onRelease on a touch
     * release over a cell without a null check, so it must be set before the view receives
     * touches.
     */
    protected OnKeyboardActionListener keyActionListener;
    /**
     * Column of the cell under the finger, or -1 for none; written from touch coordinates in
     * onTouchEvent and read by onDraw for the highlight and by keyCodeAt and keyLabelAt. Values
     * past the last column can occur because only negative coordinates are rejected.
     */
    protected int keyColumn = -1;
    /**
     * Row of the cell under the finger, or -1 for none; kept in step with keyColumn, and both are
     * always set or cleared together.
     */
    protected int keyRow = -1;

    /**
     * Used in blind mode to force the first move of a gesture to redraw and announce even when the
     * cell matches the previous one; set false after each blind-mode move and back to true on
     * release and cancel.
     */
    private boolean firstEvent = true;
    /**
     * Kept for the SettingsStore blind-mode check and the Translations label lookup.
     */
    private Context context;
    private AccessibilityManager accessibilityManager;

    /**
     * Passes null attributes to KeyboardView, so no XML-defined keyboard attributes apply to this
     * view.
     */
    public NumericKeyboardView(Context context) {
        super(context, null);

        this.context = context;
        // Opaque black shows around the bitmaps, for example above the grid when the view is
        // taller than the grid height.
        setBackgroundColor(0xFF000000);
        // Lets the view take focus from touch; onTouchEvent clears it again on every handled
        // release.
        setFocusableInTouchMode(true);

        // Fetched once; announceKey checks isEnabled on every call, so accessibility being
        // switched on or off later is still respected.
        accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    // Maps a grid position to the key code passed to the listener; -1 if there is no key.
    private static int keyCodeAt(int keyRow, int keyColumn, boolean isLandscape) {
        // Stays -1 for any position outside the chosen layout, including the -1 no-key state and
        // cells past the grid edge; onTouchEvent calls this only when both indices are
        // non-negative, so a release past the edge still reaches the listener with -1.
        int keyCode = -1;

        // Landscape: row 0 holds digits 1 to 9 left to right, row 1 holds 0, the separator, plus,
        // minus, star, slash, ">", backspace and enter; digits yield their own value and the other
        // keys the codes listed at the bitmap fields.
        if (isLandscape) {
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            keyCode = 1;
                            break;

                        case 1:
                            keyCode = 2;
                            break;

                        case 2:
                            keyCode = 3;
                            break;

                        case 3:
                            keyCode = 4;
                            break;

                        case 4:
                            keyCode = 5;
                            break;

                        case 5:
                            keyCode = 6;
                            break;

                        case 6:
                            keyCode = 7;
                            break;

                        case 7:
                            keyCode = 8;
                            break;

                        case 8:
                            keyCode = 9;
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            keyCode = 0;
                            break;

                        case 1:
                            // As in portrait, the separator key yields 14 for ',' and 18
                            // otherwise.
                            keyCode = (FormatUtils.decimalSeparator() == ',') ? 14 : 18;
                            break;

                        case 2:
                            keyCode = 10;
                            break;

                        case 3:
                            keyCode = 11;
                            break;

                        case 4:
                            keyCode = 12;
                            break;

                        case 5:
                            keyCode = 13;
                            break;

                        case 6:
                            keyCode = 15;
                            break;

                        case 7:
                            keyCode = 16;
                            break;

                        case 8:
                            keyCode = 17;
                            break;
                    }
                    break;
            }
        } else {
            // Portrait: digits form a phone-style 3×3 block in columns 0 to 2 of rows 0 to 2,
            // column 3 holds the operators, and column 4 holds two tall keys, so rows 0 and 1
            // there both give 16 and rows 2 and 3 both give 17, making a touch anywhere on a tall
            // key produce the same code.
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            keyCode = 1;
                            break;

                        case 1:
                            keyCode = 2;
                            break;

                        case 2:
                            keyCode = 3;
                            break;

                        case 3:
                            keyCode = 13;
                            break;

                        case 4:
                            keyCode = 16;
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            keyCode = 4;
                            break;

                        case 1:
                            keyCode = 5;
                            break;

                        case 2:
                            keyCode = 6;
                            break;

                        case 3:
                            keyCode = 12;
                            break;

                        case 4:
                            keyCode = 16;
                            break;
                    }
                    break;

                case 2:
                    switch (keyColumn) {
                        case 0:
                            keyCode = 7;
                            break;

                        case 1:
                            keyCode = 8;
                            break;

                        case 2:
                            keyCode = 9;
                            break;

                        case 3:
                            keyCode = 11;
                            break;

                        case 4:
                            keyCode = 17;
                            break;
                    }
                    break;

                case 3:
                    switch (keyColumn) {
                        case 0:
                            // Evaluated on every call, so a change in
                            // FormatUtils.decimalSeparator() affects the next release without
                            // rebuilding the view.
                            keyCode = (FormatUtils.decimalSeparator() == ',') ? 14 : 18;
                            break;

                        case 1:
                            keyCode = 0;
                            break;

                        case 2:
                            keyCode = 15;
                            break;

                        case 3:
                            keyCode = 10;
                            break;

                        case 4:
                            keyCode = 17;
                            break;
                    }
                    break;
            }
        }

        return keyCode;
    }

    /**
     * Returns the pressed or normal bitmap for the same positions keyCodeAt uses, and null for any
     * position outside the layout; onDraw's full-grid pass only asks for positions in the table,
     * while its highlight pass checks for null.
     */
    private static Bitmap keyBitmapAt(int keyRow, int keyColumn, boolean isPressed, boolean isLandscape) {
        Bitmap bitmap = null;

        if (isLandscape) {
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            bitmap = isPressed ? digit1Pressed : digit1;
                            break;

                        case 1:
                            bitmap = isPressed ? digit2Pressed : digit2;
                            break;

                        case 2:
                            bitmap = isPressed ? digit3Pressed : digit3;
                            break;

                        case 3:
                            bitmap = isPressed ? digit4Pressed : digit4;
                            break;

                        case 4:
                            bitmap = isPressed ? digit5Pressed : digit5;
                            break;

                        case 5:
                            bitmap = isPressed ? digit6Pressed : digit6;
                            break;

                        case 6:
                            bitmap = isPressed ? digit7Pressed : digit7;
                            break;

                        case 7:
                            bitmap = isPressed ? digit8Pressed : digit8;
                            break;

                        case 8:
                            bitmap = isPressed ? digit9Pressed : digit9;
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            bitmap = isPressed ? digit0Pressed : digit0;
                            break;

                        case 1:
                            // This landscape position returns the comma bitmap whatever
                            // FormatUtils.decimalSeparator() reports.
                            bitmap = isPressed ? commaKeyPressed : commaKey;
                            break;

                        case 2:
                            bitmap = isPressed ? plusKeyPressed : plusKey;
                            break;

                        case 3:
                            bitmap = isPressed ? minusKeyPressed : minusKey;
                            break;

                        case 4:
                            bitmap = isPressed ? starKeyPressed : starKey;
                            break;

                        case 5:
                            bitmap = isPressed ? slashKeyPressed : slashKey;
                            break;

                        case 6:
                            bitmap = isPressed ? higherKeyPressed : higherKey;
                            break;

                        case 7:
                            bitmap = isPressed ? backspaceKeyPressed : backspaceKey;
                            break;

                        case 8:
                            bitmap = isPressed ? enterKeyPressed : enterKey;
                            break;
                    }
                    break;
            }
        } else {
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            bitmap = isPressed ? digit1Pressed : digit1;
                            break;

                        case 1:
                            bitmap = isPressed ? digit2Pressed : digit2;
                            break;

                        case 2:
                            bitmap = isPressed ? digit3Pressed : digit3;
                            break;

                        case 3:
                            bitmap = isPressed ? slashKeyPressed : slashKey;
                            break;

                        case 4:
                            // Rows 0 and 1 of column 4 return the same backspace bitmap, and rows
                            // 2 and 3 the same enter bitmap, matching the tall keys onDraw paints
                            // there.
                            bitmap = isPressed ? backspaceKeyPressed : backspaceKey;
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            bitmap = isPressed ? digit4Pressed : digit4;
                            break;

                        case 1:
                            bitmap = isPressed ? digit5Pressed : digit5;
                            break;

                        case 2:
                            bitmap = isPressed ? digit6Pressed : digit6;
                            break;

                        case 3:
                            bitmap = isPressed ? starKeyPressed : starKey;
                            break;

                        case 4:
                            bitmap = isPressed ? backspaceKeyPressed : backspaceKey;
                            break;
                    }
                    break;

                case 2:
                    switch (keyColumn) {
                        case 0:
                            bitmap = isPressed ? digit7Pressed : digit7;
                            break;

                        case 1:
                            bitmap = isPressed ? digit8Pressed : digit8;
                            break;

                        case 2:
                            bitmap = isPressed ? digit9Pressed : digit9;
                            break;

                        case 3:
                            bitmap = isPressed ? minusKeyPressed : minusKey;
                            break;

                        case 4:
                            bitmap = isPressed ? enterKeyPressed : enterKey;
                            break;
                    }
                    break;

                case 3:
                    switch (keyColumn) {
                        case 0:
                            // The portrait separator bitmap follows the current decimal separator,
                            // comma or point, in step with its label and key code.
                            if (isPressed) {
                                bitmap = FormatUtils.decimalSeparator() == ',' ? commaKeyPressed : pointKeyPressed;
                            } else {
                                bitmap = FormatUtils.decimalSeparator() == ',' ? commaKey : pointKey;
                            }
                            break;

                        case 1:
                            bitmap = isPressed ? digit0Pressed : digit0;
                            break;

                        case 2:
                            bitmap = isPressed ? higherKeyPressed : higherKey;
                            break;

                        case 3:
                            bitmap = isPressed ? plusKeyPressed : plusKey;
                            break;

                        case 4:
                            bitmap = isPressed ? enterKeyPressed : enterKey;
                            break;
                    }
                    break;
            }
        }

        return bitmap;
    }

    /**
     * Unlike the two static lookups, this reads the keyRow and keyColumn fields, so it always
     * names the cell currently under the finger; it returns "" outside the layout, which
     * announceKey then sends as empty text.
     */
    private String keyLabelAt(boolean isLandscape) {
        String keyLabel = "";

        if (isLandscape) {
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = "1";
                            break;

                        case 1:
                            keyLabel = "2";
                            break;

                        case 2:
                            keyLabel = "3";
                            break;

                        case 3:
                            keyLabel = "4";
                            break;

                        case 4:
                            keyLabel = "5";
                            break;

                        case 5:
                            keyLabel = "6";
                            break;

                        case 6:
                            keyLabel = "7";
                            break;

                        case 7:
                            keyLabel = "8";
                            break;

                        case 8:
                            keyLabel = "9";
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = "0";
                            break;

                        case 1:
                            keyLabel = FormatUtils.decimalSeparator() == ',' ? "," : ".";
                            break;

                        case 2:
                            keyLabel = "+";
                            break;

                        case 3:
                            keyLabel = "-";
                            break;

                        case 4:
                            keyLabel = "*";
                            break;

                        case 5:
                            keyLabel = "/";
                            break;

                        case 6:
                            keyLabel = ">";
                            break;

                        case 7:
                            // The backspace label is looked up from Translations under "129" for
                            // this view's context on each call; every other label is a fixed
                            // string.
                            keyLabel = Translations.getInstance(context).getText(context, "129");
                            break;

                        case 8:
                            keyLabel = "Enter";
                            break;
                    }
                    break;
            }
        } else {
            switch (keyRow) {
                case 0:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = "1";
                            break;

                        case 1:
                            keyLabel = "2";
                            break;

                        case 2:
                            keyLabel = "3";
                            break;

                        case 3:
                            keyLabel = "/";
                            break;

                        case 4:
                            // Both rows covered by the upper tall key return the same label, just
                            // as they return the same key code.
                            keyLabel = Translations.getInstance(context).getText(context, "129");
                            break;
                    }
                    break;

                case 1:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = "4";
                            break;

                        case 1:
                            keyLabel = "5";
                            break;

                        case 2:
                            keyLabel = "6";
                            break;

                        case 3:
                            keyLabel = "*";
                            break;

                        case 4:
                            keyLabel = Translations.getInstance(context).getText(context, "129");
                            break;
                    }
                    break;

                case 2:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = "7";
                            break;

                        case 1:
                            keyLabel = "8";
                            break;

                        case 2:
                            keyLabel = "9";
                            break;

                        case 3:
                            keyLabel = "-";
                            break;

                        case 4:
                            keyLabel = "Enter";
                            break;
                    }
                    break;

                case 3:
                    switch (keyColumn) {
                        case 0:
                            keyLabel = FormatUtils.decimalSeparator() == ',' ? "," : ".";
                            break;

                        case 1:
                            keyLabel = "0";
                            break;

                        case 2:
                            keyLabel = ">";
                            break;

                        case 3:
                            keyLabel = "+";
                            break;

                        case 4:
                            keyLabel = "Enter";
                            break;
                    }
                    break;
            }
        }

        return keyLabel;
    }

    /**
     * Builds an accessibility event of the given type, lets the view fill in its standard source
     * fields through onInitializeAccessibilityEvent, adds text as the content to speak and sends
     * it through the system manager; when accessibility is off nothing is built or sent.
     */
    private void announceKey(String text, int announceType) {
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(announceType);
            onInitializeAccessibilityEvent(event);

            // Prints the event's record count, item count, before-text and content description to
            // standard output on every announcement; these getters only read the event.
            System.out.println("RecordCount: " + event.getRecordCount());
            System.out.println("ItemCount: " + event.getItemCount());
            System.out.println("Before Text: " + event.getBeforeText());
            System.out.println("getContentDescription: " + event.getContentDescription());

            // getText returns the event's own list, so adding to it sets what is spoken; an empty
            // string is added as-is when the finger leaves the grid.
            List<CharSequence> contentDescriptionList = event.getText();
            contentDescriptionList.add(text);

            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Does not call super.onDraw, so only these bitmaps are painted. Keys are anchored to the
     * bottom of the view: with R rows, row r spans from h - (R - r) × keyHeight down to h - (R - r
     * - 1) × keyHeight, so any extra height lies above the grid.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Orientation is read at draw time to pick the layout, while the key sizes are the
        // class-load statics.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int h = this.getHeight();
        Bitmap bitmap;

        if (isLandscape) {
            // The outer loop walks the 9 columns and the inner loop the 2 rows; every one of these
            // positions is in keyBitmapAt's table, so no null check is needed here.
            for (int i = 0; i < 9; i++)
                for (int j = 0; j < 2; j++) {
                    bitmap = keyBitmapAt(j, i, false, true); // First pass
                    // Example with h = 288, key size 213 × 144: row 0, column 2 maps to the
                    // rectangle (426, 0, 639, 144) and row 1, column 2 to (426, 144, 639, 288).
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new Rect(i * landscapeKeyWidth, h - (2 - j) * landscapeKeyHeight, (i + 1) * landscapeKeyWidth, h - (1 - j) * landscapeKeyHeight), null);
                }

            // Second pass paints the pressed bitmap over the normal one at the touched cell, and
            // is skipped while either index is -1.
            if (keyRow >= 0 && keyColumn >= 0) {
                bitmap = keyBitmapAt(keyRow, keyColumn, true, true); // Second pass(highlighted)
                // Null when the touched cell lies past the grid, for example column 9, since touch
                // handling only rejects negative positions.
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new Rect(keyColumn * landscapeKeyWidth, h - (2 - keyRow) * landscapeKeyHeight,
                                    (keyColumn + 1) * landscapeKeyWidth, h - (1 - keyRow) * landscapeKeyHeight), null);
            }
        } else {
            // Portrait walks 5 columns by 4 rows, again only positions the lookup table covers.
            for (int i = 0; i < 5; i++)
                for (int j = 0; j < 4; j++) {
                    bitmap = keyBitmapAt(j, i, false, false); // First pass

                    // Column 4 draws each tall key twice, once for each row it covers, into the
                    // same rectangle. With h = 584 and key size 216 × 146, the upper key fills
                    // (864, 0, 1080, 292) and the lower (864, 292, 1080, 584).
                    if (i == 4) {
                        if (j < 2) // Last column: one key over the upper two rows, one over the lower two
                            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect(4 * portraitKeyWidth, h - 4 * portraitKeyHeight, 5 * portraitKeyWidth, h - 2 * portraitKeyHeight), null);
                        else
                            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect(4 * portraitKeyWidth, h - 2 * portraitKeyHeight, 5 * portraitKeyWidth, h), null);
                    } else
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new Rect(i * portraitKeyWidth, h - (4 - j) * portraitKeyHeight, (i + 1) * portraitKeyWidth, h - (3 - j) * portraitKeyHeight), null);
                }

            // The highlight uses the same geometry, so pressing either row of a tall key lights
            // the whole key.
            if (keyRow >= 0 && keyColumn >= 0) {
                bitmap = keyBitmapAt(keyRow, keyColumn, true, false); // Second pass(highlighted)
                if (bitmap != null)
                    if (keyColumn == 4)
                        if (keyRow < 2) // Last column: one key over the upper two rows, one over the lower two
                            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect(4 * portraitKeyWidth, h - 4 * portraitKeyHeight, 5 * portraitKeyWidth, h - 2 * portraitKeyHeight), null);
                        else
                            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect(4 * portraitKeyWidth, h - 2 * portraitKeyHeight, 5 * portraitKeyWidth, h), null);
                    else
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                new Rect(keyColumn * portraitKeyWidth, h - (4 - keyRow) * portraitKeyHeight, (keyColumn + 1) * portraitKeyWidth,
                                        h - (3 - keyRow) * portraitKeyHeight), null);
            }
        }
    }

    /**
     * Maps each touch to a grid cell by dividing its coordinates by the key size, keeps
     * keyRow/keyColumn current, redraws through invalidateAllKeys and reports the cell's code to
     * the listener on release; in blind mode it also speaks key labels.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = true;
        float keyWidth;
        float keyHeight;

        // Blind mode is checked on every event, so switching the setting takes effect on the next
        // touch.
        if (SettingsStore.getInstance(context).isBlindMode()) {
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            keyWidth = isLandscape ? landscapeKeyWidth : portraitKeyWidth;
            keyHeight = isLandscape ? landscapeKeyHeight : portraitKeyHeight;

            // In blind mode a down event changes nothing yet is still reported as handled; the key
            // is chosen by moving and committed by lifting.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Only negative coordinates count as leaving the grid; positions past the
                    // right or bottom edge map to cells outside the layout, whose label is "" and
                    // whose code is -1.
                    if ((event.getX() < 0) || (event.getY() < 0)) {
                        // Announces an empty string once on leaving, then stays quiet while the
                        // finger remains outside, because the indices are now -1 and firstEvent is
                        // false after this move.
                        if (((keyRow >= 0) && (keyColumn >= 0)) || firstEvent) {
                            keyRow = -1;
                            keyColumn = -1;

                            announceKey("", AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    } else {
                        // Truncating division picks the cell: with key size 216 × 146, a touch at
                        // (500, 300) gives column 2 and row 2, the digit 9 in portrait.
                        int currentKeyColumn = (int) ((event.getX() / keyWidth));
                        int currentKeyRow = (int) ((event.getY() / keyHeight));

                        // Acts only when the finger enters a different cell, or on the first move
                        // of a gesture.
                        if ((currentKeyColumn != keyColumn) || (currentKeyRow != keyRow) || firstEvent) {
                            keyColumn = currentKeyColumn;
                            keyRow = currentKeyRow;
                            invalidateAllKeys();

                            // Compares against the view's content description, taken as "" when it
                            // is null; this class never sets it, so the label is announced
                            // whenever it differs from whatever description the view already
                            // carries.
                            String previousKeyLabel = (getContentDescription() != null) ? getContentDescription().toString() : "";
                            String currentKeyLabel = keyLabelAt(isLandscape);

                            if (!currentKeyLabel.equals(previousKeyLabel) || firstEvent)
                                announceKey(currentKeyLabel, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }

                    // Cleared after every blind-mode move, so only the first move of a gesture is
                    // forced through.
                    firstEvent = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Re-arms the forced first move for the next gesture.
                    firstEvent = true;

                    // Commits the key under the finger and speaks its label again; the indices are
                    // not reset here, so the released key stays highlighted after the redraw until
                    // a later move changes the cell.
                    if (keyRow >= 0 && keyColumn >= 0) {
                        keyActionListener.onRelease(keyCodeAt(keyRow, keyColumn, isLandscape));
                        announceKey(keyLabelAt(isLandscape), AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }

                    invalidateAllKeys();
                    // Drops the focus gained from touch after each release.
                    clearFocus();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    firstEvent = true;

                    // A cancel neither calls the listener nor redraws; it only speaks the current
                    // label as a hover-enter event, or "" when no key is under the finger.
                    announceKey(keyLabelAt(isLandscape), AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                } else
                    eventHandled = false;
        } else {
            // Without blind mode the key is picked on touch-down and may change while moving, and
            // release commits whatever cell is current.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            keyWidth = isLandscape ? landscapeKeyWidth : portraitKeyWidth;
            keyHeight = isLandscape ? landscapeKeyHeight : portraitKeyHeight;

            // Down picks the cell at once, with no negative-coordinate check on this path.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyColumn = (int) ((event.getX() / keyWidth));
                keyRow = (int) ((event.getY() / keyHeight));

                invalidateAllKeys();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                if ((event.getX() < 0) || (event.getY() < 0)) {
                    if (((keyRow >= 0) && (keyColumn >= 0)) || firstEvent) {
                        keyRow = -1;
                        keyColumn = -1;

                        invalidateAllKeys();
                    }
                } else {
                    // Same cell arithmetic as the blind-mode move, without any announcement.
                    int currentKeyColumn = (int) ((event.getX() / keyWidth));
                    int currentKeyRow = (int) ((event.getY() / keyHeight));

                    // firstEvent is not changed anywhere on this path, so while it holds true each
                    // move redraws even within the same cell.
                    if ((currentKeyColumn != keyColumn) || (currentKeyRow != keyRow) || firstEvent) {
                        keyColumn = currentKeyColumn;
                        keyRow = currentKeyRow;

                        invalidateAllKeys();
                    }
                }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release past the grid edge still calls onRelease, with -1 as the code, because
                // only negative indices are excluded.
                if (keyRow >= 0 && keyColumn >= 0) {
                    keyActionListener.onRelease(keyCodeAt(keyRow, keyColumn, isLandscape));
                }

                // Clearing the indices before the redraw removes the highlight once the finger is
                // up.
                keyRow = -1;
                keyColumn = -1;

                invalidateAllKeys();
                clearFocus();
            } else
                eventHandled = false;
        }

        // Actions not listed above, such as multi-pointer events, return false so they are
        // reported as unhandled.
        return eventHandled;
    }

    /**
     * Only onRelease is ever called on the stored listener in this class, and the listener is not
     * handed to KeyboardView, so the base class's own listener stays unset.
     */
    @Override
    public final void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        keyActionListener = listener;
    }

}
