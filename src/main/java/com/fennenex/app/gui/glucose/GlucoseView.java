/*
 * Builds a grey side panel that stacks seven text rows over a near-black background: a translated
 * title, the glucose unit, two fixed limits, and the upper, middle and lower values of the
 * profile's target range. The constructor creates and adds the children, then fills them through
 * updateTitle and updateValues. refresh later repeats those two steps depending on the shared
 * DisplaySettings singleton: updateTitle registers this view there, and updateValues clears the
 * isDarkTheme flag that refresh checks. onMeasure and onLayout both assume the same geometry: a
 * 3-pixel inset on each side, one extra pixel on the right, and rows sized by
 * ButtonDimens.iconSize and ButtonDimens.margin.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.strings.Translations;

import java.text.DecimalFormat;

/**
 * This class builds the layout of the glucose panel which shows the glucose
 * unit and the scale values of the target range.
 */
public final class GlucoseView extends ViewGroup {

    /** The context in which the panel is displayed. */
    private Context context;

    /** The title of the glucose panel. */
    private TextView titleLabel;

    /** The glucose unit like mmol/l. */
    private TextView unitLabel;

    /** The maximum limit. */
    private TextView highLimitLabel;

    /**
     * The second fixed limit below the maximum limit.
     */
    private TextView targetLabel;

    /** The upper limit of the target range. */
    private TextView maxValueLabel;

    /** The middle of the target range. */
    private TextView midValueLabel;

    /** The lower limit of the target range. */
    private TextView minValueLabel;

    /** The dark background behind the labels, leaving one pixel on the right. */
    private View divider;

    /**
     * Create a new glucose view.
     *
     * @param c
     *            The context in which the glucose view is created.
     */
    public GlucoseView(final Context c) {
        super(c);
        this.context = c;

        // Opaque mid-grey; only the one-pixel column that onLayout leaves uncovered by the divider
        // shows it.
        setBackgroundColor(0xFF808080);

        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        // add the divider
        divider = new View(context);
        // Near-black fill that sits behind every label; it spans the full height and all but the
        // last pixel of the width.
        divider.setBackgroundColor(0xFF141414);
        // Added before the labels so that, in the default child drawing order, it is drawn
        // underneath them.
        addView(divider);

        // create the title label
        titleLabel = new TextView(context);
        titleLabel.setBackgroundColor(Color.TRANSPARENT);
        titleLabel.setTextSize(13.0F);
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // White with alpha 0xBF, roughly 75 % opacity; the same colour is used for every label.
        titleLabel.setTextColor(0xBFFFFFFF);
        titleLabel.setFocusable(false);
        titleLabel.setContentDescription("\u00a0");

        // create the unit label
        unitLabel = new TextView(context);
        unitLabel.setBackgroundColor(Color.TRANSPARENT);
        unitLabel.setTextSize(11.0F);
        unitLabel.setGravity(Gravity.LEFT | Gravity.TOP);
        unitLabel.setTextColor(0xBFFFFFFF);
        // Only the unit label can take focus; the title and all five value labels are set
        // non-focusable.
        unitLabel.setFocusable(true);
        unitLabel.setContentDescription("\u00a0");

        // create the high limit label
        highLimitLabel = new TextView(context);
        highLimitLabel.setBackgroundColor(Color.TRANSPARENT);
        highLimitLabel.setTextSize(13.0F);
        highLimitLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        highLimitLabel.setTextColor(0xBFFFFFFF);
        highLimitLabel.setFocusable(false);
        highLimitLabel.setContentDescription("\u00a0");

        // create the target label
        targetLabel = new TextView(context);
        targetLabel.setBackgroundColor(Color.TRANSPARENT);
        targetLabel.setTextSize(13.0F);
        targetLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        targetLabel.setTextColor(0xBFFFFFFF);
        targetLabel.setFocusable(false);
        targetLabel.setContentDescription("\u00a0");

        // create the max value label
        maxValueLabel = new TextView(context);
        maxValueLabel.setBackgroundColor(Color.TRANSPARENT);
        maxValueLabel.setTextSize(13.0F);
        maxValueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        maxValueLabel.setTextColor(0xBFFFFFFF);
        maxValueLabel.setFocusable(false);
        maxValueLabel.setContentDescription("\u00a0");

        // create the mid value label
        midValueLabel = new TextView(context);
        midValueLabel.setBackgroundColor(Color.TRANSPARENT);
        midValueLabel.setTextSize(13.0F);
        midValueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        midValueLabel.setTextColor(0xBFFFFFFF);
        midValueLabel.setFocusable(false);
        midValueLabel.setContentDescription("\u00a0");

        // create the min value label
        minValueLabel = new TextView(context);
        minValueLabel.setBackgroundColor(Color.TRANSPARENT);
        minValueLabel.setTextSize(13.0F);
        minValueLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        minValueLabel.setTextColor(0xBFFFFFFF);
        minValueLabel.setFocusable(false);
        minValueLabel.setContentDescription("\u00a0");

        addView(titleLabel);
        addView(unitLabel);
        addView(highLimitLabel);
        addView(targetLabel);
        addView(maxValueLabel);
        addView(midValueLabel);
        addView(minValueLabel);
        // Fills the labels at construction, so the panel shows text before refresh is ever called.
        updateTitle();
        updateValues();
        setFocusable(true);
    }

    /**
     * Update the title label and register this view at the display settings.
     */
    private void updateTitle() {
        // The text is looked up by key in the Translations singleton for this context.
        titleLabel
                .setText(Translations.getInstance(context).getText(
                        context, "50"));
        titleLabel.setContentDescription("\u00a0");
        titleLabel.setFocusableInTouchMode(false);

        // Registration is what refresh later tests with isUnregistered; while this view stays
        // registered, refresh skips updateTitle.
        DisplaySettings.getInstance().registerView(this);
    }

    /**
     * Display the unit and the target range values in the current glucose
     * unit.
     */
    private void updateValues() {
        float midValue;
        final DecimalFormat decimalFormat;

        // Unit code 0 selects mg/dl; any other value falls through to the mmol/l branch.
        if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
            unitLabel.setText("mg/dl");
            highLimitLabel.setText("260");
            targetLabel.setText("200");
            // Midpoint of the range computed as min plus half the span, e.g. min 80 and max 180
            // give 80 + 100 / 2 = 130.
            midValue = ProfileSettings.getInstance(context).getTargetRangeMin() + (ProfileSettings.getInstance(context).getTargetRangeMax() - ProfileSettings.getInstance(context).getTargetRangeMin()) / 2;
            maxValueLabel.setText(String.valueOf(ProfileSettings.getInstance(
                    context).getTargetRangeMax()));
            // The cast drops any fraction, so an odd span such as 80 to 181 still shows 130.
            midValueLabel.setText(String.valueOf((int) midValue));
            minValueLabel.setText(String.valueOf(ProfileSettings.getInstance(
                    context).getTargetRangeMin()));
        } else {
            unitLabel.setText("mmol/l");
            highLimitLabel.setText("13,9");
            targetLabel.setText("11,1");
            // The same midpoint is divided by 18.0182 to convert mg/dl to mmol/l, e.g. 130 /
            // 18.0182 ≈ 7.215.
            midValue = (ProfileSettings.getInstance(context).getTargetRangeMin() + (ProfileSettings.getInstance(context).getTargetRangeMax() - ProfileSettings.getInstance(context).getTargetRangeMin()) / 2) / 18.0182F;
            decimalFormat = new DecimalFormat();
            // With at most one fraction digit and no minimum, 7.215 shows as 7.2, 80 / 18.0182 ≈
            // 4.44 shows as 4.4, and 180 / 18.0182 ≈ 9.99 rounds to 10. The decimal separator
            // follows the default locale.
            decimalFormat.setMaximumFractionDigits(1);
            maxValueLabel.setText(decimalFormat.format((float) ProfileSettings.getInstance(context).getTargetRangeMax() / 18.0182F));
            midValueLabel.setText(decimalFormat.format(midValue));
            minValueLabel.setText(decimalFormat.format((float) ProfileSettings.getInstance(context).getTargetRangeMin() / 18.0182F));
        }

        // Clears the flag that refresh checks, so the values are not recomputed again until the
        // flag is set to true once more.
        DisplaySettings.getInstance().setDarkTheme(false);
    }

    /**
     * Update the view.
     */
    public void refresh() {
        // Re-reads the title and re-registers this view only after DisplaySettings reports that it
        // is no longer registered.
        if (DisplaySettings.getInstance().isUnregistered(this)) {
            updateTitle();
        }
        // update the values when the display settings ask for it
        if (DisplaySettings.getInstance().isDarkTheme()) {
            // Rewrites every value label from the current profile; the call also resets the flag
            // to false.
            updateValues();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(
            final boolean changed, final int l, final int t, final int r,
            final int b
    ) {
        // Ends one pixel short of the right edge, which leaves the grey background visible as a
        // thin line.
        divider.layout(0, 0, getMeasuredWidth() - 1, getMeasuredHeight());
        // All labels share a left edge of 3 and a right edge of width minus 4. This matches the
        // width minus 7 that onMeasure gives them.
        titleLabel.layout(
                3,
                0,
                getMeasuredWidth() - 3 - 1,
                ButtonDimens.iconSize
        );

        unitLabel.layout(
                3,
                ButtonDimens.iconSize,
                getMeasuredWidth() - 3 - 1,
                ButtonDimens.iconSize * 2
        );

        // The five value rows start half a margin below the end of the first icon-sized row.
        final int start =
                ButtonDimens.iconSize + ButtonDimens.margin / 2;

        // Each value row is exactly one margin tall and follows the previous one with no gap. For
        // iconSize 40 and margin 20, the rows span 50–70, 70–90, 90–110, 110–130 and 130–150.
        highLimitLabel.layout(
                3,
                start,
                getMeasuredWidth() - 3 - 1,
                start + ButtonDimens.margin
        );
        targetLabel.layout(
                3,
                start + ButtonDimens.margin,
                getMeasuredWidth() - 3 - 1,
                start + ButtonDimens.margin * 2
        );
        maxValueLabel.layout(
                3,
                start + 2 * ButtonDimens.margin,
                getMeasuredWidth() - 3 - 1,
                start + ButtonDimens.margin * 3
        );
        midValueLabel.layout(
                3,
                start + 3 * ButtonDimens.margin,
                getMeasuredWidth() - 3 - 1,
                start + ButtonDimens.margin * 4
        );
        // The last row ends at start + 5 * margin; anything taller than that in the panel stays
        // empty.
        minValueLabel.layout(
                3,
                start + 4 * ButtonDimens.margin,
                getMeasuredWidth() - 3 - 1,
                start + ButtonDimens.margin * 5
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(
            final int widthMeasureSpec, final int heightMeasureSpec
    ) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Subtracts 3 pixels of inset on each side plus the one-pixel strip on the right, matching
        // the bounds used in onLayout.
        titleLabel.setWidth(width - 6 - 1);
        titleLabel.setHeight(ButtonDimens.iconSize);

        // The same pixel sizes are also set through setWidth and setHeight on the line above, so
        // the TextView keeps those dimensions.
        titleLabel.measure(
                width - 6 - 1,
                ButtonDimens.iconSize
        );
        unitLabel.setWidth(width - 6 - 1);
        unitLabel.setHeight(ButtonDimens.iconSize);
        unitLabel.measure(
                width - 6 - 1,
                ButtonDimens.iconSize
        );

        minValueLabel.setWidth(width - 6 - 1);
        minValueLabel.setHeight(ButtonDimens.margin);
        minValueLabel.measure(
                width - 6 - 1,
                ButtonDimens.margin
        );
        maxValueLabel.setWidth(width - 6 - 1);
        maxValueLabel.setHeight(ButtonDimens.margin);
        maxValueLabel.measure(
                width - 6 - 1,
                ButtonDimens.margin
        );
        midValueLabel.setWidth(width - 6 - 1);
        midValueLabel.setHeight(ButtonDimens.margin);
        midValueLabel.measure(
                width - 6 - 1,
                ButtonDimens.margin
        );

        targetLabel.setWidth(width - 6 - 1);
        targetLabel.setHeight(ButtonDimens.margin);
        targetLabel.measure(
                width - 6 - 1,
                ButtonDimens.margin
        );

        highLimitLabel.setWidth(width - 6 - 1);
        highLimitLabel.setHeight(ButtonDimens.margin);
        highLimitLabel
                .measure(width - 6 - 1, ButtonDimens.margin);

        // Takes the offered size as given, whatever the measure mode, so the parent alone decides
        // the panel's width and height.
        setMeasuredDimension(width, height);
    }
}
