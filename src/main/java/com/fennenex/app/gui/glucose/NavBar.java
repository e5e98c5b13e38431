/*
 * Draws a navigation bar over a stretched background bitmap and routes its button clicks to a
 * PageHost. It has two button sets that share one centered, two-line label. Mode 1 shows previous,
 * calendar, statistic, the optional switch, add and next around the summary text. Mode 2 shows
 * four range toggles and a logbook button around a date-range text. The statistic and logbook
 * clicks swap the sets by removing and adding child views. onLayout places buttons with 10 px edge
 * margins and 14 px gaps and gives the label the width that remains; button images are decoded
 * once per class.
 */
package com.fennenex.app.gui.glucose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.fennenex.app.gui.lib.navbar.NavButton;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.time.TimeUtils;
import com.meldevio.fennenex.app.R;

import java.util.Calendar;

public final class NavBar extends ViewGroup implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Bar height in pixels: 44 density-independent units scaled by screen density and truncated,
     * e.g. 88 at density 2 or 115 at density 2.625.
     */
    public static final int defaultBarHeight;
    /**
     * Height of every button and the minimum button width; the static block sets it equal to
     * defaultBarHeight.
     */
    public static final int barHeight;
    /**
     * Source covers the whole background bitmap; the destination rect is resized to the bar on
     * each draw, so the image is stretched.
     */
    private static final Rect backgroundSrcRect;
    private static final Rect backgroundDstRect;
    private NavButton prevButton;
    private ToggleButton oneDayButton;
    private ToggleButton oneWeekButton;
    private ToggleButton twoWeeksButton;
    private ToggleButton fourWeeksButton;
    private NavButton calendarButton;
    private NavButton nextButton;
    private NavButton statisticButton;
    private NavButton addButton;
    private ToggleButton switchButton;
    private NavButton logbookButton;
    private PageHost listener;
    private Activity activity;
    /**
     * Mode 1 label text, kept so addButtons can fit it again after a return from mode 2.
     */
    private String summaryText;
    /**
     * Mode 2 label text; replaced by the date range whenever a range is chosen or mode 2 opens.
     */
    private String selectedText;
    /**
     * Space left for the label between the button groups; onLayout computes it and fitLabel uses
     * it to decide line breaks.
     */
    private int labelWidth;
    /**
     * Number of days in the statistic range: 1 at start, then 1, 7, 14 or 28 from the range
     * toggles.
     */
    private int rangeDays;
    /**
     * Chooses the button set for onLayout; only the statistic and logbook clicks change it.
     */
    private int mode;
    /**
     * When false, the switch is never attached and the logbook click makes the host editable
     * unconditionally.
     */
    private boolean showSwitch;
    /**
     * Compact layout places only previous, calendar, add and next around the label.
     */
    private boolean compact;
    /**
     * Package-visible so FocusTask can request focus on it.
     */
    TextView labelView;

    /**
     * Creates the buttons for both modes up front, but addButtons attaches only the mode 1 set.
     * The mode 2 buttons get their listeners and sizes here and are attached on the statistic
     * click.
     */
    public NavBar(Activity context, PageHost tabGroup,
            boolean compactLayout, boolean showSwitch) {
        super(context);

        // mode: logbook = 1, statistic = 2
        this.compact = false;
        this.activity = context;
        this.listener = tabGroup;
        this.showSwitch = showSwitch;
        this.compact = compactLayout;
        this.rangeDays = 1;
        this.mode = 1;
        this.selectedText = "";
        this.summaryText = "";

        this.prevButton = new NavButton(this.getContext());
        this.nextButton = new NavButton(this.getContext());
        this.setBackgroundColor(Color.WHITE);
        this.prevButton.setTextColor(Color.WHITE);
        this.nextButton.setTextColor(Color.WHITE);

        this.calendarButton = new NavButton(this.getContext());
        this.calendarButton.setTextColor(Color.WHITE);

        this.addButton = new NavButton(this.getContext());
        this.addButton.setTextColor(Color.WHITE);

        this.statisticButton = new NavButton(this.getContext());
        this.statisticButton.setTextColor(Color.WHITE);

        this.switchButton = new ToggleButton(this.getContext());
        this.switchButton.setTextColor(Color.WHITE);

        // The label takes long clicks, which reach onLongClick, but it is not focusable by key or
        // by touch.
        this.labelView = new TextView(this.getContext());
        this.labelView.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelView.setTextColor(Color.WHITE);
        this.labelView.setSingleLine(false);
        this.labelView.setLines(2);
        this.labelView.setPadding(0, 0, 0, 0);
        this.labelView.setGravity(Gravity.CENTER);
        this.labelView.setOnLongClickListener(this);
        this.labelView.setFocusable(false);
        this.labelView.setFocusableInTouchMode(false);

        // Each width comes from buttonWidth; previous and next share prevWidth, which is taken
        // from the left arrow bitmap.
        prevWidth = NavBar.buttonWidth(leftArrowBitmap);
        prevButton.setContentBitmap(leftArrowBitmap);
        prevButton.setPressedContentBitmap(leftArrowPressedBitmap);
        nextButton.setContentBitmap(rightArrowBitmap);
        nextButton.setPressedContentBitmap(rightArrowPressedBitmap);
        calendarWidth = NavBar.buttonWidth(calendarBitmap);
        calendarButton.setContentBitmap(calendarBitmap);
        calendarButton.setPressedContentBitmap(calendarPressedBitmap);
        statisticWidth = NavBar.buttonWidth(statisticBitmap);
        statisticButton.setContentBitmap(statisticBitmap);
        statisticButton.setPressedContentBitmap(statisticPressedBitmap);
        switchWidth = NavBar.buttonWidth(switchBitmap);
        switchButton.setContentBitmap(switchBitmap);
        switchButton.setPressedContentBitmap(switchPressedBitmap);
        switchButton.setSelectedContentBitmap(switchSelectedBitmap);
        addWidth = NavBar.buttonWidth(plusBitmap);
        addButton.setContentBitmap(plusBitmap);
        addButton.setPressedContentBitmap(plusPressedBitmap);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        statisticButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        this.logbookButton = new NavButton(this.getContext());
        this.logbookButton.setTextColor(Color.WHITE);

        this.oneDayButton = new ToggleButton(this.getContext());
        this.oneDayButton.setTextColor(Color.WHITE);

        this.oneWeekButton = new ToggleButton(this.getContext());
        this.oneWeekButton.setTextColor(Color.WHITE);

        this.twoWeeksButton = new ToggleButton(this.getContext());
        this.twoWeeksButton.setTextColor(Color.WHITE);

        this.fourWeeksButton = new ToggleButton(this.getContext());
        this.fourWeeksButton.setTextColor(Color.WHITE);

        logbookWidth = NavBar.buttonWidth(logbookBitmap);
        logbookButton.setContentBitmap(logbookBitmap);
        logbookButton.setPressedContentBitmap(logbookPressedBitmap);
        oneDayWidth = NavBar.buttonWidth(oneDayBitmap);
        oneDayButton.setContentBitmap(oneDayBitmap);
        oneDayButton.setPressedContentBitmap(oneDayPressedBitmap);
        oneDayButton.setSelectedContentBitmap(oneDaySelectedBitmap);
        oneWeekWidth = NavBar.buttonWidth(oneWeekBitmap);
        oneWeekButton.setContentBitmap(oneWeekBitmap);
        oneWeekButton.setPressedContentBitmap(oneWeekPressedBitmap);
        oneWeekButton.setSelectedContentBitmap(oneWeekSelectedBitmap);
        twoWeeksWidth = NavBar.buttonWidth(twoWeeksBitmap);
        twoWeeksButton.setContentBitmap(twoWeeksBitmap);
        twoWeeksButton.setPressedContentBitmap(twoWeeksPressedBitmap);
        twoWeeksButton.setSelectedContentBitmap(twoWeeksSelectedBitmap);
        fourWeeksWidth = NavBar.buttonWidth(fourWeeksBitmap);
        fourWeeksButton.setContentBitmap(fourWeeksBitmap);
        fourWeeksButton.setPressedContentBitmap(fourWeeksPressedBitmap);
        fourWeeksButton.setSelectedContentBitmap(fourWeeksSelectedBitmap);
        logbookButton.setOnClickListener(this);
        oneDayButton.setOnClickListener(this);
        oneWeekButton.setOnClickListener(this);
        twoWeeksButton.setOnClickListener(this);
        fourWeeksButton.setOnClickListener(this);

        // Buttons get their fixed sizes once here, so onLayout only has to position them.
        prevButton.setWidth(prevWidth);
        prevButton.setHeight(barHeight);
        prevButton.measure(prevWidth, barHeight);
        nextButton.setWidth(prevWidth);
        nextButton.setHeight(barHeight);
        nextButton.measure(prevWidth, barHeight);

        calendarButton.setWidth(calendarWidth);
        calendarButton.setHeight(barHeight);
        calendarButton.measure(calendarWidth, barHeight);
        statisticButton.setWidth(statisticWidth);
        statisticButton.setHeight(barHeight);
        statisticButton.measure(statisticWidth, barHeight);

        switchButton.setWidth(switchWidth);
        switchButton.setHeight(barHeight);
        switchButton.measure(switchWidth, barHeight);

        addButton.setWidth(addWidth);
        addButton.setHeight(barHeight);
        addButton.measure(addWidth, barHeight);

        oneDayButton.setWidth(oneDayWidth);
        oneDayButton.setHeight(barHeight);
        oneDayButton.measure(oneDayWidth, barHeight);
        oneWeekButton.setWidth(oneWeekWidth);
        oneWeekButton.setHeight(barHeight);
        oneWeekButton.measure(oneWeekWidth, barHeight);
        twoWeeksButton.setWidth(twoWeeksWidth);
        twoWeeksButton.setHeight(barHeight);
        twoWeeksButton.measure(twoWeeksWidth, barHeight);
        fourWeeksButton.setWidth(fourWeeksWidth);
        fourWeeksButton.setHeight(barHeight);
        fourWeeksButton.measure(fourWeeksWidth, barHeight);
        logbookButton.setWidth(logbookWidth);
        logbookButton.setHeight(barHeight);
        logbookButton.measure(logbookWidth, barHeight);

        addButtons();
    }

    /**
     * Adds 10 px of padding to the bitmap width but never returns less than barHeight. When the
     * width is raised to barHeight and the bitmap width is odd, it adds 1: with barHeight 88, a 40
     * px bitmap gets 88 and a 41 px one gets 89, leaving 48 px around it.
     */
    private static int buttonWidth(Bitmap bitmap) {
        int width = bitmap.getWidth() + 10;
        if (width < NavBar.barHeight) {
            width = NavBar.barHeight;
            if (bitmap.getWidth() % 2 != 0) {
                width += 1;
            }
        }
        return width;
    }

    /**
     * Attaches the mode 1 set in drawing order and fits the stored summary again. The logbook
     * click also calls it to restore mode 1 after removing the mode 2 views.
     */
    private void addButtons() {
        this.addView(prevButton);
        this.addView(calendarButton);
        this.addView(statisticButton);
        this.addView(labelView);
        if (showSwitch) {
            this.addView(switchButton);
        }
        this.addView(addButton);
        this.addView(nextButton);
        setSummary(summaryText);
    }

    /**
     * Returns only today's date for a one-day range. Otherwise it puts the date rangeDays - 1 days
     * back and a hyphen in front: a 7-day range goes back 6 * 86400000 ms, so the text spans seven
     * calendar days including today. The long literal keeps the product in long arithmetic, and
     * the range is measured from the current clock.
     */
    private String buildDateRange() {
        String text = "";
        if (rangeDays > 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() - (rangeDays - 1) * 86400000L);
            text = TimeUtils.formatDateKey(TimeUtils.dateKey(calendar), activity) + "-";
        }

        text += TimeUtils.formatDateKey(
                TimeUtils.dateKey(Calendar.getInstance()),
                activity);
        return text;
    }

    /**
     * When the text is wider than labelWidth, one separator is replaced by a newline and is
     * dropped from the shown text. It is the first space, or else the last hyphen under the US
     * date setting or the last dot otherwise. If even the two-line text is too wide, the label is
     * emptied rather than clipped.
     */
    private void fitLabel(String text) {
        if (!FormatUtils.fitsWidth(labelView, text, labelWidth)) {
            int lineBreak = text.indexOf(' ');
            if (lineBreak == -1) {
                if (SettingsStore.getInstance(activity).isUsDateFormat()) {
                    lineBreak = text.lastIndexOf("-");
                } else {
                    lineBreak = text.lastIndexOf(".");
                }
            }
            text = text.substring(0, lineBreak) + "\n" + text.substring(lineBreak + 1);
        }
        if (!FormatUtils.fitsWidth(labelView, text, labelWidth)) {
            labelView.setText("");
        } else {
            labelView.setText(text);
        }
    }

    /**
     * Posting a FocusTask on the label makes the focus request run 500 ms later on the view's
     * thread, after this method returns.
     */
    public final void refreshFocus() {
        if (!DisplaySettings.getInstance().isUnregistered(this)) {
            DisplaySettings.getInstance().isConfirmDelete();
        }
        labelView.postDelayed(new FocusTask(this), 500L);
    }

    /**
     * Stores the mode 1 text and shows it fitted. The accessibility event is sent inside a
     * catch-all, so a failure there does not interrupt the update.
     */
    public final void setSummary(String text) {
        summaryText = text;
        fitLabel(text);

        try {
            labelView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Stores and shows the mode 2 text, without an accessibility event.
     */
    public final void setSelectedText(String text) {
        selectedText = text;
        fitLabel(text);
    }

    /**
     * Dispatches by comparing the view with each button. Previous, next, add and calendar only
     * call into the host; the other buttons also change mode, range or switch state.
     */
    @Override
    public final void onClick(View view) {
        if (view == prevButton) {
            listener.save();

        } else if (view == nextButton) {
            listener.clearPages();

        } else if (view == addButton) {
            listener.onResume();

        } else if (view == calendarButton) {
            listener.onPause();

        } else if (view == statisticButton) {
            // Switching to mode 2 removes every mode 1 view, including the switch even when it was
            // never attached. The label is removed and added again so it stays the last child.
            mode = 2;
            removeView(statisticButton);
            removeView(prevButton);
            removeView(calendarButton);
            removeView(nextButton);
            removeView(switchButton);
            removeView(addButton);
            removeView(labelView);
            addView(logbookButton);
            addView(oneDayButton);
            addView(oneWeekButton);
            addView(twoWeeksButton);
            addView(fourWeeksButton);
            addView(labelView);
            setSelectedText(selectedText);

            // All toggles are cleared first and only the one matching rangeDays is selected; any
            // other value leaves none selected.
            oneDayButton.setSelectedState(false);
            oneWeekButton.setSelectedState(false);
            twoWeeksButton.setSelectedState(false);
            fourWeeksButton.setSelectedState(false);
            setSelectedText(buildDateRange());

            switch (rangeDays) {
                default:
                    break;

                case 1:
                    oneDayButton.setSelectedState(true);
                    break;

                case 7:
                    oneWeekButton.setSelectedState(true);
                    break;

                case 14:
                    twoWeeksButton.setSelectedState(true);
                    break;

                case 28:
                    fourWeeksButton.setSelectedState(true);
                    break;
            }

            // The host gets the current range each time mode 2 opens, not only when a toggle is
            // clicked.
            listener.removePage(rangeDays);

        } else if (view == logbookButton) {
            mode = 1;
            // When the switch is shown, editing is enabled only while the switch is not selected.
            if (showSwitch) {
                listener.setEditable(!switchButton.getSelectedState());
            } else {
                listener.setEditable(true);
            }
            removeView(logbookButton);
            removeView(oneDayButton);
            removeView(oneWeekButton);
            removeView(twoWeeksButton);
            removeView(fourWeeksButton);
            removeView(labelView);
            addButtons();

        } else if (view == oneDayButton) {
            // Each range toggle keeps exactly one toggle selected, stores its day count, passes it
            // to the host and rewrites the date-range label.
            oneDayButton.setSelectedState(true);
            oneWeekButton.setSelectedState(false);
            twoWeeksButton.setSelectedState(false);
            fourWeeksButton.setSelectedState(false);
            rangeDays = 1;
            listener.removePage(rangeDays);
            setSelectedText(buildDateRange());

        } else if (view == oneWeekButton) {
            oneDayButton.setSelectedState(false);
            oneWeekButton.setSelectedState(true);
            twoWeeksButton.setSelectedState(false);
            fourWeeksButton.setSelectedState(false);
            rangeDays = 7;
            listener.removePage(rangeDays);
            setSelectedText(buildDateRange());

        } else if (view == twoWeeksButton) {
            oneDayButton.setSelectedState(false);
            oneWeekButton.setSelectedState(false);
            twoWeeksButton.setSelectedState(true);
            fourWeeksButton.setSelectedState(false);
            rangeDays = 14;
            listener.removePage(rangeDays);
            setSelectedText(buildDateRange());

        } else if (view == fourWeeksButton) {
            oneDayButton.setSelectedState(false);
            oneWeekButton.setSelectedState(false);
            twoWeeksButton.setSelectedState(false);
            fourWeeksButton.setSelectedState(true);
            rangeDays = 28;
            listener.removePage(rangeDays);
            setSelectedText(buildDateRange());

        } else {
            // The switch flips its own state, and the branch tests the state before the flip:
            // turning it off calls finishEditing and turning it on calls refreshData.
            if (view == switchButton) {
                boolean selected = switchButton.getSelectedState();
                switchButton.setSelectedState(!selected);
                if (selected) {
                    listener.finishEditing();
                } else {
                    listener.refreshData();
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The background bitmap is stretched from its full size to the whole bar on each draw by
        // resizing the shared destination rect.
        if (canvas != null) {
            super.onDraw(canvas);
            backgroundDstRect.right = getWidth();
            backgroundDstRect.bottom = getHeight();
            canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundDstRect, null);
        }
    }

    /**
     * Estimates the label width from margins, gaps and button widths so the label can be measured.
     * Then it positions each child and recomputes labelWidth from the slot the label actually
     * gets. In mode 1 the switch slot is reserved whether or not the switch is shown.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        int width = right - left;
        if (!compact) {
            if (mode == 1) {
                // Two 10 px edge margins and four 14 px gaps: with width 720 and every button 88
                // px, this gives 720 - 76 - 176 - 352 = 116, matching the slot found below.
                labelWidth = (((width - 10) - 14 - 14) - 14
                        - 14 - 10 - prevWidth * 2) - addWidth
                        - calendarWidth
                        - statisticWidth - switchWidth;
            } else {
                // Mode 2 has two 10 px margins and three gaps between toggles; the label touches
                // the last toggle and the logbook button, so this sum matches the slot below.
                labelWidth = (((width - 10) - 14 - 14) - 14 - 10
                        - oneDayWidth - oneWeekWidth)
                        - twoWeeksWidth - fourWeeksWidth - logbookWidth;
            }
        } else {
            // Compact mode subtracts only previous, calendar, add and next, with two gaps.
            labelWidth = (width - 10 - 14 - 14 - 10 - prevWidth * 2)
                    - addWidth - calendarWidth;
        }

        labelView.setWidth(labelWidth);
        labelView.setHeight(defaultBarHeight);
        labelView.measure(labelWidth, defaultBarHeight);

        if (!compact) {
            if (mode == 1) {
                // The left group starts at x = 10: previous, calendar, statistic, 14 px apart; in
                // the example they take 10..98, 112..200 and 214..302.
                prevButton.layout(10, 0, prevWidth + 10, barHeight);
                calendarButton.layout(prevWidth + 14 + 10, 0,
                        (prevWidth + 14 + 10) + calendarWidth,
                        barHeight);
                statisticButton.layout((prevWidth + 14 + 10) + (calendarWidth + 14), 0,
                        (prevWidth + 14 + 10) + (calendarWidth + 14) + statisticWidth, barHeight);
                // The right group runs inward from the right edge minus 10: next, add, then
                // switch, each 14 px before the one beside it, giving 622..710, 520..608 and
                // 418..506 in the example.
                nextButton.layout((right - left) - 10 - prevWidth, 0, (right - left) - 10, barHeight);
                addButton.layout(((right - left) - 10 - prevWidth) - (addWidth + 14), 0, ((right - left) - 10 - prevWidth) - (addWidth + 14) + addWidth, barHeight);
                switchButton.layout((((right - left) - 10 - prevWidth) - (addWidth + 14)) - (switchWidth + 14), 0, (((right - left) - 10 - prevWidth) - (addWidth + 14)) - (switchWidth + 14) + switchWidth, barHeight);
                // The label fills the space from the end of statistic to the start of switch, e.g.
                // 302 to 418 = 116. It spans the full bar height rather than barHeight.
                labelWidth = ((((right - left) - 10 - prevWidth) - (addWidth + 14)) - (switchWidth + 14)) - ((prevWidth + 14 + 10) + (calendarWidth + 14) + statisticWidth);
                labelView.layout((prevWidth + 14 + 10) + (calendarWidth + 14) + statisticWidth, 0, (((right - left) - 10 - prevWidth) - (addWidth + 14)) - (switchWidth + 14), bottom - top);

            } else {
                int y = 10;
                // Logbook sits at the right edge minus 10, and the four toggles run from x = 10
                // with 14 px gaps; the label fills the space between them.
                logbookButton.layout((width - y) - logbookWidth, 0, ((width - y) - logbookWidth) + logbookWidth, barHeight);
                oneDayButton.layout(10, 0, 10 + oneDayWidth, barHeight);
                oneWeekButton.layout(10 + oneDayWidth + 14, 0, (10 + oneDayWidth + 14) + oneWeekWidth, barHeight);
                twoWeeksButton.layout((10 + oneDayWidth + 14) + (oneWeekWidth + 14), 0, (10 + oneDayWidth + 14) + (oneWeekWidth + 14) + twoWeeksWidth, barHeight);
                fourWeeksButton.layout(((10 + oneDayWidth + 14) + (oneWeekWidth + 14)) + (twoWeeksWidth + 14), 0, ((10 + oneDayWidth + 14) + (oneWeekWidth + 14)) + (twoWeeksWidth + 14) + fourWeeksWidth, barHeight);
                labelWidth = (width - y - logbookWidth) - (((10 + oneDayWidth + 14) + (oneWeekWidth + 14)) + (twoWeeksWidth + 14) + fourWeeksWidth);
                labelView.layout(((10 + oneDayWidth + 14) + (oneWeekWidth + 14)) + (twoWeeksWidth + 14) + fourWeeksWidth, 0, (width - y) - logbookWidth, bottom - top);
            }
        } else {
            // Compact mode positions only four buttons; statistic and, if shown, switch are still
            // mode 1 children but get no position here.
            prevButton.layout(10, 0, prevWidth + 10, barHeight);
            calendarButton.layout(prevWidth + 14 + 10, 0, (prevWidth + 14 + 10) + calendarWidth, barHeight);
            nextButton.layout((right - left) - 10 - prevWidth, 0, (right - left) - 10, barHeight);
            addButton.layout(((right - left) - 10 - prevWidth) - (addWidth + 14), 0, ((right - left) - 10 - prevWidth) - (addWidth + 14) + addWidth, barHeight);
            labelWidth = (((right - left) - 10 - prevWidth) - (addWidth + 14)) - (prevWidth + 14 + 10 + calendarWidth);
            labelView.layout(prevWidth + 14 + 10 + calendarWidth, 0, (((right - left) - 10 - prevWidth) - (addWidth + 14)), bottom - top);
        }
    }

    /**
     * Consumes the long click (only the label registers this listener) and asks the host to
     * reload.
     */
    @Override
    public final boolean onLongClick(View view) {
        listener.reload();
        return true;
    }

    /**
     * Decoded when the class loads, through whatever context ContextHolder supplies; all bar
     * instances share these bitmaps.
     */
    private static final Bitmap backgroundBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_bar);
    private static final Bitmap leftArrowBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_left_arrow);
    private static final Bitmap leftArrowPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_left_arrow_pressed);
    private static final Bitmap rightArrowBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_right_arrow);
    private static final Bitmap rightArrowPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_right_arrow_pressed);
    private static final Bitmap calendarBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_calendar);
    private static final Bitmap calendarPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_calendar_pressed);
    private static final Bitmap statisticBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_statistic);
    private static final Bitmap statisticPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_statistic_pressed);
    private static final Bitmap switchBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_switch);
    private static final Bitmap switchPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_switch_pressed);
    private static final Bitmap switchSelectedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_switch_selected);
    private static final Bitmap plusBitmap = BitmapFactory.decodeResource(
            ContextHolder.getAnyContext().getResources(),
            R.drawable.grid_navigation_plus);
    private static final Bitmap plusPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_plus_pressed);
    private static final Bitmap logbookBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_logbook);
    private static final Bitmap logbookPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_logbook_pressed);
    private static final Bitmap oneDayBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_day);
    private static final Bitmap oneDayPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_day_pressed);

    private static final Bitmap oneDaySelectedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_day_selected);
    private static final Bitmap oneWeekBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_week);
    private static final Bitmap oneWeekPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_week_pressed);
    private static final Bitmap oneWeekSelectedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_one_week_selected);
    private static final Bitmap twoWeeksBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_two_weeks);
    private static final Bitmap twoWeeksPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_two_weeks_pressed);
    private static final Bitmap twoWeeksSelectedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_two_weeks_selected);
    private static final Bitmap fourWeeksBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_four_weeks);
    private static final Bitmap fourWeeksPressedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_four_weeks_pressed);
    private static final Bitmap fourWeeksSelectedBitmap = BitmapFactory
            .decodeResource(ContextHolder.getAnyContext().getResources(),
                    R.drawable.grid_navigation_four_weeks_selected);

    /**
     * Button widths from buttonWidth; the constructor sets them and onLayout reads them, and
     * prevWidth serves both arrows.
     */
    private int prevWidth;
    private int calendarWidth;
    private int statisticWidth;
    private int switchWidth;
    private int addWidth;
    private int logbookWidth;
    private int oneDayWidth;
    private int oneWeekWidth;
    private int twoWeeksWidth;
    private int fourWeeksWidth;

    static {
        // Java runs static initializers in textual order, so the bitmap fields above are decoded
        // before this block reads backgroundBitmap's bounds.
        defaultBarHeight = (int) (44F * ContextHolder.getAnyContext()
                .getResources().getDisplayMetrics().density);
        barHeight = defaultBarHeight;
        backgroundSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight());
        backgroundDstRect = new Rect(0, 0, 0, 0);
    }
}
