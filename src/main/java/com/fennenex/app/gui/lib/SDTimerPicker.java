/*
 * A time picker laid out as an hour column and a minute column. Each column is a plus button, a
 * text field over a background image, and a minus button; a third column holds an am/pm button
 * when twelve-hour mode is on. Taps reach onClick, which steps the matching field; a long press
 * reaches onViewReady, which starts a 100 ms repeating timer until onRefresh cancels it. Every
 * programmatic write to a field pauses its TimeFieldWatcher, minute wraps carry into the hour, and
 * hour steps across 12 flip am/pm. getHourOfDay and getMinute parse the field text, so hasValue
 * guards them.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView.BufferType;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.TimeFieldWatcher;
import com.fennenex.lib.listeners.ClickListener;
import com.fennenex.lib.listeners.TextWatcherBinder;
import com.fennenex.lib.listeners.ViewActionListener;
import com.meldevio.fennenex.app.R;

import java.util.Timer;

public class SDTimerPicker extends ViewGroup implements View.OnClickListener, ClickListener, ViewActionListener, TextWatcherBinder {

    /**
     * Default sizes in dp, converted to pixels once at class load. onMeasure shrinks the field
     * width and both heights together when three columns and four gaps don't fit.
     */
    private static final int defaultButtonHeight = (int) (62.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int defaultFieldWidth = (int) (93.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int defaultFieldHeight = (int) (61.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int gapWidth = (int) (20.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    PressableBitmapView hourUpButton;
    PressableBitmapView hourDownButton;
    private PressableBitmapView hourBackground;
    HintEditText hourField;
    PressableBitmapView minuteUpButton;
    PressableBitmapView minuteDownButton;
    private PressableBitmapView minuteBackground;
    HintEditText minuteField;
    private TimeFieldWatcher hourWatcher;
    private TimeFieldWatcher minuteWatcher;
    private Button amPmButton;
    private AmPmDrawable amPmDrawable;
    Handler uiHandler;
    /**
     * Set by onViewReady to the view the long press began on.
     */
    View pressedView;
    private Timer repeatTimer;
    private boolean twelveHourMode = false;
    private int currentButtonHeight = 0;
    private int currentFieldHeight = 0;
    private int currentFieldWidth = 0;
    /**
     * When false, bindWatcher does not move focus to the minute field; setTime clears it around
     * the hour write.
     */
    private boolean focusOnFill = true;

    public SDTimerPicker(final Context context) {
        super(context);
        initViews(context);
    }

    public SDTimerPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        this.hourUpButton = new PressableBitmapView(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.plus_button_top, null));
        this.hourDownButton = new PressableBitmapView(context,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.minus_button_bottom, null));
        this.amPmButton = new Button(context);
        this.hourField = new HintEditText(context);
        this.hourBackground = new PressableBitmapView(context, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.number_picker_text_field, null));
        this.minuteUpButton = new PressableBitmapView(context,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.plus_button_top, null));
        this.minuteDownButton = new PressableBitmapView(context,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.minus_button_bottom, null));
        this.minuteField = new HintEditText(context);
        this.minuteBackground = new PressableBitmapView(context, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.number_picker_text_field, null));

        this.hourUpButton.setContentDescription("+");
        this.hourDownButton.setContentDescription("minus");

        this.minuteUpButton.setContentDescription("+");
        this.minuteDownButton.setContentDescription("minus");

        // Only the hour watcher reports to this picker, through bindWatcher, so filling the hour
        // can advance focus; the minute watcher reports only to its own field.
        this.hourWatcher = new TimeFieldWatcher(this.hourField, true);
        // Starts in the 24-hour range, matching twelveHourMode's initial false.
        this.hourWatcher.updateMaxValue(false);
        this.hourWatcher.addListener(this.hourField);
        this.hourWatcher.addListener(this);
        this.hourField.addTextChangedListener(this.hourWatcher);
        this.hourField.setGravity(Gravity.CENTER);
        this.hourField.setTextSize(16);
        this.hourField.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
        this.hourField.setTextColor(Color.BLACK);
        this.hourField.setSingleLine();
        this.hourField.setPadding(0, 0, 0, 0);
        // This size of 32 replaces the 16 set above.
        this.hourField.setTextSize(32);
        this.hourField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.hourField.setLongClickable(false);
        this.hourField.markFinished();

        this.minuteWatcher = new TimeFieldWatcher(this.minuteField, false);
        this.minuteWatcher.updateMaxValue(false);
        this.minuteWatcher.addListener(this.minuteField);
        this.minuteField.addTextChangedListener(this.minuteWatcher);
        this.minuteField.setGravity(Gravity.CENTER);
        this.minuteField.setTextSize(16);
        this.minuteField.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
        this.minuteField.setTextColor(Color.BLACK);
        this.minuteField.setSingleLine();
        this.minuteField.setPadding(0, 0, 0, 0);
        this.minuteField.setTextSize(32);
        this.minuteField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.minuteField.setLongClickable(false);
        this.minuteField.markFinished();
        this.amPmDrawable = new AmPmDrawable();
        this.amPmDrawable.initPaint();
        this.amPmButton.setBackgroundDrawable(this.amPmDrawable);
        this.amPmButton.setOnClickListener(this);

        this.minuteUpButton.setClickListener(this);
        this.minuteDownButton.setClickListener(this);
        this.hourUpButton.setClickListener(this);
        this.hourDownButton.setClickListener(this);

        this.minuteUpButton.setLongPressListener(this);
        this.minuteDownButton.setLongPressListener(this);
        this.hourUpButton.setLongPressListener(this);
        this.hourDownButton.setLongPressListener(this);

        // Children draw in the order they are added, so each background comes before its field and
        // the field's text shows on top.
        addView(this.amPmButton);
        addView(this.hourUpButton);
        addView(this.hourDownButton);
        addView(this.minuteUpButton);
        addView(this.minuteDownButton);
        addView(this.hourBackground);
        addView(this.minuteBackground);
        addView(this.minuteField);
        addView(this.hourField);
        // Focusable in touch mode, so dismissKeyboard can hand focus to the picker itself.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Bound to the main looper, so messages it receives run on the UI thread whichever thread
        // posts them.
        this.uiHandler = new PickerUpdateHandler(this, Looper.getMainLooper());
    }

    /**
     * Acts only when the given field has focus. The keyboard is hidden through the minute field's
     * window token, which both fields share as children of this view, and focus then moves to the
     * picker.
     */
    private void dismissKeyboard(final EditText field) {
        if (field.hasFocus()) {
            this.minuteField.clearFocus();

            final InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.minuteField.getWindowToken(), 0);

            requestFocus();
        }
    }

    // Applies one step for the given plus or minus button.
    static void stepButton(final SDTimerPicker picker, final View view) {
        if (view == picker.minuteDownButton) {
            picker.dismissKeyboard(picker.minuteField);
            picker.decrementMinute();
        } else if (view == picker.minuteUpButton) {
            picker.dismissKeyboard(picker.minuteField);
            picker.incrementMinute();
        } else if (view == picker.hourDownButton) {
            picker.dismissKeyboard(picker.hourField);
            picker.decrementHour();
        } else if (view == picker.hourUpButton) {
            picker.dismissKeyboard(picker.hourField);
            picker.incrementHour();
        }
    }

    /**
     * Does nothing on an empty field. Otherwise 59 becomes 60, wraps to 0, calls incrementHour to
     * carry, and is written as "00"; values under 10 always get a leading zero.
     */
    final void incrementMinute() {
        final String minuteContent = this.minuteField.getText().toString();
        String newMinuteContent;

        if (minuteContent.length() > 0) {
            Integer newMinute = Integer.parseInt(minuteContent);
            newMinute++;

            if (newMinute > 59) {
                newMinute = 0;
                incrementHour();
            }

            newMinuteContent = newMinute < 10 ? "0" + newMinute : String.valueOf(newMinute);
            // The watcher is paused around setText so the write is not handled as typed input.
            this.minuteWatcher.setEnabled(false);
            this.minuteField.setText(newMinuteContent, BufferType.EDITABLE);
            this.minuteWatcher.setEnabled(true);
        }
    }

    /**
     * Mirror of incrementMinute: "00" goes to -1, wraps to 59 and borrows from the hour through
     * decrementHour.
     */
    final void decrementMinute() {
        final String minuteContent = this.minuteField.getText().toString();
        String newMinuteContent;

        if (minuteContent.length() > 0) {
            Integer newMinute = Integer.parseInt(minuteContent);
            newMinute--;

            if (newMinute < 0) {
                newMinute = 59;
                decrementHour();
            }

            newMinuteContent = newMinute < 10 ? "0" + newMinute : String.valueOf(newMinute);
            this.minuteWatcher.setEnabled(false);
            this.minuteField.setText(newMinuteContent, BufferType.EDITABLE);
            this.minuteWatcher.setEnabled(true);
        }
    }

    /**
     * Hours are written without padding. With a max of 12, going from 11 to 12 flips am/pm and
     * going from 12 to 13 wraps to 1; with any other max, a value past it wraps to 0.
     */
    final void incrementHour() {
        final String hourContent = this.hourField.getText().toString();
        String newHourContent;

        if (hourContent.length() > 0) {
            Integer newHour = Integer.parseInt(hourContent);
            newHour++;

            // The flip is checked before the wrap, so it happens only on the step that lands on
            // 12.
            if (this.hourWatcher.getMaxValue() == 12 && newHour == 12) {
                toggleAmPm();
            }

            if (newHour > this.hourWatcher.getMaxValue()) {
                if (this.hourWatcher.getMaxValue() == 12) {
                    newHour = 1;
                } else {
                    newHour = 0;
                }
            }

            newHourContent = String.valueOf(newHour);
            this.hourWatcher.setEnabled(false);
            this.hourField.setText(newHourContent, BufferType.EDITABLE);
            this.hourWatcher.setEnabled(true);
        }
    }

    /**
     * In twelve-hour mode 1 goes to 0 and becomes 12 with no flip, while 12 going to 11 flips
     * am/pm. In 24-hour mode 0 goes to -1 and becomes 23.
     */
    final void decrementHour() {
        final String hourContent = this.hourField.getText().toString();
        String newHourContent;

        if (hourContent.length() > 0) {
            Integer newHour = Integer.parseInt(hourContent);
            newHour--;

            if (this.hourWatcher.getMaxValue() == 12) {
                if (newHour == 0) {
                    newHour = 12;
                } else if (newHour == 11) {
                    toggleAmPm();
                }
            } else if (newHour == -1) {
                newHour = 23;
            }

            newHourContent = String.valueOf(newHour);
            this.hourWatcher.setEnabled(false);
            this.hourField.setText(newHourContent, BufferType.EDITABLE);
            this.hourWatcher.setEnabled(true);
        }
    }

    /**
     * Flips the drawable's flag, then invalidates the button so the new label is drawn.
     */
    private void toggleAmPm() {
        this.amPmDrawable.toggleAmPm();
        this.amPmButton.invalidate();
        this.amPmButton.requestLayout();
        this.amPmButton.forceLayout();
    }

    /**
     * Takes an hour of day from 0 to 23. In twelve-hour mode 0 shows as 12 am, 9 as 9 am, 12 as 12
     * pm and 17 as 5 pm; otherwise the hour is shown as given. Minutes are padded to two digits.
     */
    public final void setTime(final int hour, final int minute) {

        int convertedHour = hour;

        if (this.twelveHourMode) {
            this.amPmDrawable.setAm(true);

            if (hour > 11) {
                this.amPmDrawable.setAm(false);

                if (hour > 12) {
                    convertedHour = hour - 12;
                }
            } else if (hour == 0) {
                convertedHour = 12;
            }
        }

        String formattedHour = String.valueOf(convertedHour);
        final String formattedMinute = minute < 10 ? "0" + minute : String.valueOf(minute);

        // The watchers are paused as in the +/- steps: they take a set text for typing, so a
        // shorter hour over a longer one kept the old first digit (17 then 9 gave 1).
        this.hourWatcher.setEnabled(false);
        this.minuteWatcher.setEnabled(false);
        this.minuteField.setPlainText(formattedMinute);
        // Cleared around the hour write so that reaching two digits there does not pull focus to
        // the minute field.
        this.focusOnFill = false;
        this.hourField.setPlainText(formattedHour);
        this.focusOnFill = true;
        this.hourWatcher.setEnabled(true);
        this.minuteWatcher.setEnabled(true);
    }

    @Override
    public final void bindWatcher(final TextWatcher watcher, final String context) {
        // Acts only for the hour watcher. Typing "1" then "0" gives "10", length 2, and focus
        // jumps to the minute field unless setTime is writing.
        if (watcher == this.hourWatcher) {
            if (context.length() == 2 && this.focusOnFill) {
                this.minuteField.requestFocus();
            }
        }
    }

    @Override
    public final void onViewReady(final View view) {
        this.pressedView = view;
        this.repeatTimer = new java.util.Timer();
        // Runs PickerTimerTask at once and then every 100 ms. Each call replaces repeatTimer, and
        // onRefresh cancels it.
        this.repeatTimer.schedule(new PickerTimerTask(this), 0, 100);
    }

    public final void setTwelveHourMode(final boolean value) {
        this.twelveHourMode = value;
        this.hourWatcher.updateMaxValue(value);
        // Removing the am/pm button first keeps it from being added twice; it is added back only
        // in twelve-hour mode. The hour text already shown is not converted.
        removeView(this.amPmButton);

        if (value) {
            addView(this.amPmButton);
        }
    }

    public final boolean hasValue() {
        // getHourOfDay and getMinute parse this text, and Integer.parseInt throws
        // NumberFormatException on an empty string, so this check belongs before them.
        return this.hourField.getText().length() > 0 && this.minuteField.getText().length() > 0;
    }

    public final void dismissAllKeyboards() {
        dismissKeyboard(this.hourField);
        dismissKeyboard(this.minuteField);
    }

    /**
     * Converts the shown hour back to 0-23: 12 am gives 0, 5 am gives 5, 12 pm stays 12 and 5 pm
     * gives 17.
     */
    public final int getHourOfDay() {
        int hourOfDay = Integer.parseInt(this.hourField.getText().toString());

        if (this.twelveHourMode) {
            if (this.amPmDrawable.isAm()) {
                if (hourOfDay == 12) {
                    hourOfDay = 0;
                }
            } else {
                if (hourOfDay < 12) {
                    hourOfDay += 12;
                }
            }
        }

        return hourOfDay;
    }

    public final int getMinute() {
        return Integer.parseInt(this.minuteField.getText().toString());
    }

    @Override
    public final void onRefresh() {
        // Stops the repeat started by onViewReady; with no timer running it only clears the field.
        if (this.repeatTimer != null) {
            this.repeatTimer.cancel();
        }

        this.repeatTimer = null;
    }

    @Override
    public void onClick(final View v) {
        // Same button-to-step mapping as stepButton, plus the am/pm button, which only this path
        // handles.
        if (v == this.minuteUpButton) {
            dismissKeyboard(this.minuteField);
            incrementMinute();
        } else if (v == this.minuteDownButton) {
            dismissKeyboard(this.minuteField);
            decrementMinute();
        } else if (v == this.hourUpButton) {
            dismissKeyboard(this.hourField);
            incrementHour();
        } else if (v == this.hourDownButton) {
            dismissKeyboard(this.hourField);
            decrementHour();
        } else if (v == this.amPmButton) {
            toggleAmPm();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Twelve-hour mode starts one gap in from the left. Otherwise the two columns and their
        // gap are centered: width 400, field 93 and gap 20 give (400 - 186 - 20) / 2 = 97.
        int left = gapWidth;

        if (!this.twelveHourMode) {
            left = ((r - l) - (this.currentFieldWidth * 2) - gapWidth) / 2;
        }

        // Each column stacks the plus button, the field over its background in one shared
        // rectangle, and the minus button.
        this.hourUpButton.layout(left, 0, left + this.currentFieldWidth, this.currentButtonHeight);
        this.hourBackground.layout(left, this.currentButtonHeight, left + this.currentFieldWidth, this.currentButtonHeight + this.currentFieldHeight);
        this.hourField.layout(left, this.currentButtonHeight, left + this.currentFieldWidth, this.currentButtonHeight + this.currentFieldHeight);
        this.hourDownButton.layout(left, this.currentButtonHeight + this.currentFieldHeight, left + this.currentFieldWidth,
                this.currentButtonHeight * 2 + this.currentFieldHeight);
        left += this.currentFieldWidth + gapWidth;
        this.minuteUpButton.layout(left, 0, left + this.currentFieldWidth, this.currentButtonHeight);
        this.minuteBackground.layout(left, this.currentButtonHeight, left + this.currentFieldWidth, this.currentButtonHeight + this.currentFieldHeight);
        this.minuteField.layout(left, this.currentButtonHeight, left + this.currentFieldWidth, this.currentButtonHeight + this.currentFieldHeight);
        this.minuteDownButton.layout(left, this.currentButtonHeight + this.currentFieldHeight, left + this.currentFieldWidth,
                this.currentButtonHeight * 2 + this.currentFieldHeight);

        if (this.twelveHourMode) {
            left += this.currentFieldWidth + gapWidth;
            // The am/pm button sits in the third column, level with the fields.
            this.amPmButton.layout(left, this.currentButtonHeight, left + this.currentFieldWidth, this.currentButtonHeight + this.currentFieldHeight);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        this.currentFieldWidth = defaultFieldWidth;
        this.currentButtonHeight = defaultButtonHeight;
        this.currentFieldHeight = defaultFieldHeight;
        // Asks for three columns and four gaps; at density 1 that is 3 * 93 + 4 * 20 = 359 px.
        int measuredWidth = this.currentFieldWidth * 3 + gapWidth * 4;

        // If that is too wide, the field width shrinks to fit and both heights shrink by the same
        // ratio. Width 320 gives field width (320 - 80) / 3 = 80 and ratio 93 / 80 = 1.1625, so
        // button height is round(62 / 1.1625) = 53 and field height is round(61 / 1.1625) = 52,
        // for a total height of 158.
        if (measuredWidth > width) {
            final int newFieldWidth = (width - (gapWidth * 4)) / 3;
            final float ratio = (float) this.currentFieldWidth / (float) newFieldWidth;
            this.currentButtonHeight = Math.round(this.currentButtonHeight / ratio);
            this.currentFieldHeight = Math.round(this.currentFieldHeight / ratio);
            this.currentFieldWidth = newFieldWidth;
            measuredWidth = width;
        }

        this.hourField.setWidth(this.currentFieldWidth);
        this.hourField.setHeight(this.currentFieldHeight);
        this.hourField.measure(width, this.currentFieldHeight);
        this.minuteField.setWidth(this.currentFieldWidth);
        this.minuteField.setHeight(this.currentFieldHeight);
        this.minuteField.measure(width, this.currentFieldHeight);
        // Height is two buttons plus one field; only the two text fields are measured here.
        setMeasuredDimension(measuredWidth, this.currentButtonHeight * 2 + this.currentFieldHeight);
    }
}
