/*
 * Builds a black panel with a title row and an info icon, a grid of label and value text pairs in
 * two columns of three rows, and a footer row showing the statistics date range, all placed by
 * hand over a scaled table bitmap. The mode given to the constructor decides which extra views
 * exist, which label texts and title unit are used, and how the summary numbers are formatted.
 * setData stores the SummaryData bundle and recolors the values, and refreshValues writes the
 * texts from it. onMeasure sizes the children and onLayout places them, both from column widths
 * computed from the panel width. A touch that lifts less than 20 pixels, horizontally, from where
 * it went down is passed to the click listener.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennenex.app.gui.lib.IconButton;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

/**
 * Content panel of the value table.
 */
public final class ReadingRow extends PickerLayout {

    private Context context;

    /**
     * Selects the variant: 1 and 2 add the E and F labels and use glucose formatting, 3 shows min,
     * max and average with one decimal, and 4 shows paired values in a changed layout; 3 and any
     * other value take the weight unit title in updateTitle.
     */
    private int mode;

    /**
     * These pixel sizes are computed once, when the class loads, by scaling dp amounts by the
     * display density of the context ContextHolder supplies, with the fraction dropped; at density
     * 2, PADDING is 20 and ROW_HEIGHT is 60.
     */
    protected static final int PADDING = (int) (10.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);
    protected static final int SPACING = (int) (5.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);
    protected static final int ROW_HEIGHT = (int) (30.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);
    /**
     * The footer's top sits at SPACING plus this offset, and the space between the title row and
     * the footer is split into the three cell rows.
     */
    protected static final int BOTTOM_ROW_OFFSET = (int) (85.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);
    protected static final int INNER_PADDING = (int) (5.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);
    protected static final int END_PADDING = (int) (5.0F * ContextHolder
        .getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * Static, so every instance shares these values and the latest onMeasure or onLayout of any
     * instance wins; both stay at -1 until the first measure.
     */
    protected static int firstColumnWidth = -1;
    protected static int secondColumnWidth = -1;

    /**
     * The paint and the rects are shared by all instances, so onDraw sets right and bottom before
     * each use instead of relying on earlier values.
     */
    private static final Paint paint = new Paint();
    private static final Rect clipRect = new Rect(0, 0, 0, 0);
    /**
     * Covers the whole cached table bitmap, read at class load, so the full image is scaled into
     * bitmapDestRect.
     */
    private static final Rect bitmapSourceRect = new Rect(
        0,
        0,
        BitmapCache.getPieStatisticInfoTable().getWidth(),
        BitmapCache.getPieStatisticInfoTable().getHeight());
    /**
     * Left and top stay fixed at PADDING and SPACING; onDraw sets right and bottom from the
     * current view size.
     */
    private static final Rect bitmapDestRect = new Rect(PADDING, SPACING, 0, 0);

    /**
     * X position of the last ACTION_DOWN, compared with the X position of ACTION_UP to tell a
     * click from a swipe.
     */
    protected float touchDownX;

    private LinearGradient backgroundGradient;

    /**
     * Starts at -1, which no real height matches, so the first onDraw always builds the gradient.
     */
    private int lastHeight = -1;

    /**
     * Height of one grid row, set once in the constructor from the fixed row constants.
     */
    protected int cellHeight;

    protected TextView titleText;

    /**
     * labelE and labelF are created only in modes 1 and 2 and stay null otherwise, which is why
     * the later code checks them for null.
     */
    protected TextView labelA;
    protected TextView labelB;
    protected TextView labelC;
    protected TextView labelD;
    protected TextView labelE;
    protected TextView labelF;

    /**
     * Each value is right-aligned in the same bounds as its left-aligned label, so both appear on
     * one line; the text color is set in setData.
     */
    protected TextView valueA;
    protected TextView valueB;
    protected TextView valueC;
    protected TextView valueD;
    protected TextView valueE;
    protected TextView valueF;

    protected IconButton infoIcon;

    protected TextView footerA;
    protected TextView footerValueA;
    protected TextView footerB;
    protected TextView footerValueB;

    protected SummaryData data;

    protected View.OnClickListener listener;

    /**
     * Initializes a new instance of the value table.
     *
     * @param context The context of the application this component is used in.
     * @param listener The click listener for this table.
     * @param mode The kind of values shown in the table.
     */
    public ReadingRow(Context context, View.OnClickListener listener, int mode) {
        super(context);

        this.context = context;
        this.mode = mode;
        this.listener = listener;

        setBackgroundColor(0xFF000000);

        // Initialize the GUI components.
        titleText = new TextView(context);

        titleText.setTextSize(18);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(5, 0, 5, 0);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleText.setSingleLine(true);
        titleText.setLines(1);

        labelA = new TextView(context);
        labelB = new TextView(context);
        labelC = new TextView(context);
        labelD = new TextView(context);

        // Only glucose modes get the extra standard deviation and grade label rows.
        if (mode == 1 || mode == 2) {
            labelE = new TextView(context);
            labelF = new TextView(context);
        }

        labelA.setTextSize(12);
        labelA.setTextColor(Color.WHITE);
        labelA.setPadding(5, 0, 0, 0);
        labelA.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        labelB.setTextSize(12);
        labelB.setTextColor(Color.WHITE);
        labelB.setPadding(5, 0, 0, 0);
        labelB.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        labelC.setTextSize(12);
        labelC.setTextColor(Color.WHITE);
        labelC.setPadding(5, 0, 0, 0);
        labelC.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        labelD.setTextSize(12);
        labelD.setTextColor(Color.WHITE);
        labelD.setPadding(5, 0, 0, 0);
        labelD.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (mode == 1 || mode == 2) {
            labelE.setTextSize(12);
            labelE.setTextColor(Color.WHITE);
            labelE.setPadding(5, 0, 0, 0);
            labelE.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            labelF.setTextSize(12);
            labelF.setTextColor(Color.WHITE);
            labelF.setPadding(5, 0, 0, 0);
            labelF.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // valueE and valueF are created in every mode, so setData, refreshValues, onMeasure and
        // onLayout use them without null checks, but they are added as children only in modes 1
        // and 2.
        valueA = new TextView(context);
        valueB = new TextView(context);
        valueC = new TextView(context);
        valueD = new TextView(context);
        valueE = new TextView(context);
        valueF = new TextView(context);

        valueA.setTextSize(12);
        valueA.setPadding(0, 0, 5, 0);
        valueA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        valueB.setTextSize(12);
        valueB.setPadding(0, 0, 5, 0);
        valueB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        valueC.setTextSize(12);
        valueC.setPadding(0, 0, 5, 0);
        valueC.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        valueD.setTextSize(12);
        valueD.setPadding(0, 0, 5, 0);
        valueD.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        valueE.setTextSize(12);
        valueE.setPadding(0, 0, 5, 0);
        valueE.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        valueF.setTextSize(12);
        valueF.setPadding(0, 0, 5, 0);
        valueF.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        footerA = new TextView(context);
        footerValueA = new TextView(context);
        footerB = new TextView(context);
        footerValueB = new TextView(context);

        footerA.setTextSize(12);
        footerA.setTextColor(Color.WHITE);
        footerA.setPadding(5, 0, 0, 0);
        footerA.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        footerValueA.setTextSize(12);
        footerValueA.setPadding(0, 0, 5, 0);
        footerValueA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        footerB.setTextSize(12);
        footerB.setTextColor(Color.WHITE);
        footerB.setPadding(5, 0, 0, 0);
        footerB.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        footerValueB.setTextSize(12);
        footerValueB.setPadding(0, 0, 5, 0);
        footerValueB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // At density 1 this is (85 - 30) / 3 = 18 with integer division, so the three rows use 54
        // of the 55 pixels. updateLabels runs after this because it needs every label view created
        // first.
        cellHeight = (BOTTOM_ROW_OFFSET - ROW_HEIGHT) / 3;

        // Set the labels.
        updateLabels();

        // Register the table.
        DisplaySettings.getInstance().registerView(this);

        // Add the GUI components to the panel.
        infoIcon = new IconButton(context);

        // The icon forwards clicks to the same listener that onTouchEvent calls for the whole
        // panel.
        infoIcon.setOnClickListener(listener);

        // Children draw in the order they are added, so each value, added after its label, draws
        // on top where the two share bounds.
        addView(titleText);
        addView(labelA);
        addView(valueA);
        addView(labelB);
        addView(valueB);
        addView(labelC);
        addView(valueC);
        addView(labelD);
        addView(valueD);

        if (mode == 1 || mode == 2) {
            addView(labelE);
            addView(valueE);
            addView(labelF);
            addView(valueF);
        }

        addView(footerA);
        addView(footerValueA);
        addView(footerB);
        addView(footerValueB);

        addView(infoIcon);
    }

    /**
     * Sets the labels according to the current language.
     */
    private void updateLabels() {
        // Each text is looked up by string key in the current language; calling this again
        // reapplies them after a language change.
        labelA.setText(Translations.getInstance(context).getText(context,
            "88"));

        updateTitle();

        // Mode 4 uses different texts for the min and max rows, with a colon added.
        if (mode == 4) {
            labelB.setText(Translations.getInstance(context).getText(context,
                "141")
                + ":");

            labelC.setText(Translations.getInstance(context).getText(context,
                "142")
                + ":");
        } else {
            labelB.setText(Translations.getInstance(context).getText(context,
                "86"));

            labelC.setText(Translations.getInstance(context).getText(context,
                "87"));
        }

        labelD.setText(Translations.getInstance(context).getText(context, "89"));

        // The null checks cover every mode other than 1 and 2, where these views were never
        // created.
        if (labelE != null) {
            labelE.setText(Translations.getInstance(context).getText(context,
                "163"));
        }

        if (labelF != null) {
            labelF.setText(Translations.getInstance(context).getText(context,
                "90"));
        }

        footerA.setText(Translations.getInstance(context).getText(context, "66"));
        footerB.setText(Translations.getInstance(context).getText(context, "67"));
    }

    /**
     * Reads the unit from ProfileSettings on each call, so the title follows unit changes whenever
     * refreshValues runs. In mode 4 it also sets labelB and labelC, because refreshValues calls
     * only this method and not updateLabels.
     */
    private void updateTitle() {
        if (mode == 4) {
            titleText.setText(Translations.getInstance(context).getText(context,
                "916"));

            labelB.setText(Translations.getInstance(context).getText(context,
                "141")
                + ":");

            labelC.setText(Translations.getInstance(context).getText(context,
                "142")
                + ":");
        } else if (mode == 1) {
            // A glucose unit setting of 0 selects mg/dl, and any other value selects mmol/l.
            final String glucoseUnit = (ProfileSettings.getInstance(context)
                .getGlucoseUnit() == 0) ? "mg/dl" : "mmol/l";

            titleText.setText(Translations.getInstance(context).getText(context,
                "122")
                + " (" + glucoseUnit + ")");
        } else if (mode == 2) {
            final String glucoseUnit = (ProfileSettings.getInstance(context)
                .getGlucoseUnit() == 0) ? "mg/dl" : "mmol/l";

            titleText.setText(Translations.getInstance(context).getText(context,
                "5064")
                + " (" + glucoseUnit + ")");
        } else {
            final String weightUnit = (ProfileSettings.getInstance(context)
                .usesKg()) ? "kg" : "lbs";

            titleText.setText(Translations.getInstance(context).getText(context,
                "111")
                + " (" + weightUnit + ")");
        }
    }

    /**
     * Refreshes all values of the table in one go.
     */
    public final void refreshValues() {
        updateTitle();

        // Runs after updateTitle so the new title text, which may carry a unit suffix, is shrunk
        // to the title's current width, starting from size 18.
        FormatUtils.shrinkTextSize(titleText, titleText.getWidth(), 18);

        // With no bundle every value shows 0 and the footer dates are blank, in every mode.
        if (data == null) {
            valueA.setText("0");
            valueB.setText("0");
            valueC.setText("0");
            valueD.setText("0");
            valueE.setText("0");
            valueF.setText("0");

            footerValueA.setText("");
            footerValueB.setText("");
        } else {
            valueA.setText(String.valueOf(data.getCount()));

            // Modes other than 1 to 4 get only the count and the footer dates.
            if (mode == 3) {
                valueB.setText(FormatUtils.formatDecimal(
                    String.valueOf(data.getMinValue()), 1, context));

                valueC.setText(FormatUtils.formatDecimal(
                    String.valueOf(data.getMaxValue()), 1, context));

                valueD.setText(FormatUtils.formatDecimal(
                    String.valueOf(data.getAverage()), 1, context));
            } else if (mode == 4) {
                // The first three characters of two translated texts serve as short suffixes; with
                // min 70 and secondary min 120, valueB reads "70 <first> | 120 <second>" without
                // spaces around the bar.
                final String dia = Translations.getInstance(context).getText(
                    context, "269").substring(0, 3);
                final String sys = Translations.getInstance(context).getText(
                    context, "270").substring(0, 3);

                valueB.setText(String.valueOf((int) data.getMinValue()) + " "
                    + dia + "|" + String.valueOf((int) data.getMinSecondary())
                    + " " + sys);

                valueC.setText(String.valueOf((int) data.getMaxValue()) + " "
                    + dia + "|" + String.valueOf((int) data.getMaxSecondary())
                    + " " + sys);

                valueD.setText(FormatUtils.formatOneDecimal(data.getAverage())
                    + " " + dia + "|"
                    + FormatUtils.formatOneDecimal(data.getSecondaryAverage())
                    + " " + sys);
            } else if (mode == 1 || mode == 2) {
                // A unit setting of 0 shows min and max as whole numbers after truncation by the
                // int cast, and the other unit shows them with one decimal.
                if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
                    valueB.setText(String.valueOf((int) data.getMinValue()));
                    valueC.setText(String.valueOf((int) data.getMaxValue()));
                } else {
                    valueB.setText(String.valueOf(FormatUtils
                        .formatOneDecimal(data.getMinValue())));

                    valueC.setText(String.valueOf(FormatUtils
                        .formatOneDecimal(data.getMaxValue())));
                }

                valueD.setText(FormatUtils.formatOneDecimal(data.getAverage()));
                valueE.setText(FormatUtils.formatOneDecimal(data.getStdDev()));
                valueF.setText(FormatUtils.formatOneDecimal(data.getGrade()));
            }

            // The footer dates come from the settings store, not from the bundle, so they follow
            // the current statistics range.
            footerValueA.setText(TimeUtils.formatDateKey(
                SettingsStore.getInstance(context).getStatisticsDateFrom(),
                context));

            footerValueB.setText(TimeUtils.formatDateKey(
                SettingsStore.getInstance(context).getStatisticsDateTo(),
                context));
        }
    }

    /**
     * Assigns the specified summary value bundle to the table.
     *
     * @param data The value bundle.
     */
    public final void setData(SummaryData data) {
        // Only stores the bundle and sets the value colors from the current font color;
        // refreshValues must still run before the new numbers appear.
        this.data = data;

        valueA.setTextColor(SettingsStore.getInstance(context).getFontColor());
        valueB.setTextColor(SettingsStore.getInstance(context).getFontColor());
        valueC.setTextColor(SettingsStore.getInstance(context).getFontColor());
        valueD.setTextColor(SettingsStore.getInstance(context).getFontColor());
        valueE.setTextColor(SettingsStore.getInstance(context).getFontColor());
        valueF.setTextColor(SettingsStore.getInstance(context).getFontColor());

        footerValueA.setTextColor(SettingsStore.getInstance(context)
            .getFontColor());

        footerValueB.setTextColor(SettingsStore.getInstance(context)
            .getFontColor());
    }

    /**
     * Refreshes the existing subviews if necessary.
     */
    @Override
    public final void refresh() {
        // Labels are rewritten only when DisplaySettings reports this view as unregistered, and
        // registering again stops that from repeating on the next call.
        if (DisplaySettings.getInstance().isUnregistered(this)) {
            updateLabels();

            // Register the table.
            DisplaySettings.getInstance().registerView(this);
        }

        // Values are rewritten only when DisplaySettings.isWifiOnly returns true.
        if (DisplaySettings.getInstance().isWifiOnly()) {
            refreshValues();
        }
    }

    /**
     * Cleanup the table before release. Does nothing.
     */
    @Override
    public final void release() {
    }

    /**
     * Draws the background gradient and the table bitmap.
     *
     * @param canvas Canvas to render table on.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The vertical black to dark gray gradient is rebuilt only when the height changes, and
        // otherwise reused.
        if (lastHeight != getHeight()) {
            lastHeight = getHeight();

            backgroundGradient = new LinearGradient(0, 0, 0, getHeight(),
                0xFF000000, 0xFF333333, Shader.TileMode.MIRROR);
        }

        paint.setShader(backgroundGradient);

        clipRect.right = getWidth();
        clipRect.bottom = getHeight();

        // Fills the whole view with the gradient before the bitmap is drawn over it.
        canvas.drawRect(clipRect, paint);

        // Draw the bitmap.
        Bitmap bitmap = BitmapCache.getPieStatisticInfoTable();

        // The table bitmap is stretched from (PADDING, SPACING) to the right padding and the
        // bottom edge, so its aspect ratio follows the view size.
        bitmapDestRect.right = getWidth() - PADDING;
        bitmapDestRect.bottom = getHeight();

        canvas.drawBitmap(bitmap, bitmapSourceRect, bitmapDestRect, null);
    }

    /**
     * Called when this view should assign a size and position to all of its
     * children.
     *
     * @param changed This is a new size or position for this view.
     * @param left The left position, relative to the parent.
     * @param top The top position, relative to the parent.
     * @param right The right position, relative to the parent.
     * @param bottom The bottom position, relative to the parent.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top,
        int right, int bottom) {
        // Layout the main GUI components contained inside this view.
        if (changed) {
            // Children are placed only when size or position changed, and otherwise keep their
            // earlier bounds. The 170 is the same left column width that onMeasure uses.
            float scaleWidthFactorX = 170.0F;

            // Recomputes the left column width from the laid-out width, with the same formula as
            // onMeasure, so both columns line up with the scaled bitmap.
            firstColumnWidth = (int) (((float) (right - left - PADDING)
                / BitmapCache.getPieStatisticInfoTable().getWidth()) * scaleWidthFactorX * ContextHolder
                .getAnyContext().getResources().getDisplayMetrics().density);

            int offsetY, offsetX;
            // At density 1 this is 30 - 2 * 5 = 20, so the icon keeps its inner padding; smaller
            // results use the 3 pixel margins below.
            int iconSize = ROW_HEIGHT - INNER_PADDING * 2;

            offsetY = SPACING + INNER_PADDING;

            if (iconSize < 20) {
                offsetY = SPACING + 3;
                iconSize = ROW_HEIGHT - 6;
            }

            // The icon is aligned to the right edge inside END_PADDING, and the title ends where
            // the icon begins.
            offsetX = right - left - PADDING - iconSize - END_PADDING;

            infoIcon.layout(offsetX, offsetY, offsetX + iconSize, offsetY
                + iconSize);

            titleText.layout(PADDING, SPACING, offsetX,
                SPACING + ROW_HEIGHT);

            // The first grid row starts right below the title row.
            offsetY = SPACING + ROW_HEIGHT;

            // Row one holds count (A) on the left and, in modes 1 and 2, labelE on the right.
            labelA.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            if (labelE != null) {
                labelE.layout(PADDING + firstColumnWidth, offsetY,
                    right - left - PADDING, offsetY + cellHeight);
            }
            valueA.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            valueE.layout(PADDING + firstColumnWidth, offsetY, right - left
                - PADDING, offsetY + cellHeight);

            offsetY += cellHeight;

            // Row two has labelB and valueB on the left and labelD on the right; valueD sits
            // beside labelD in every mode except 4.
            labelB.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            labelD.layout(PADDING + firstColumnWidth, offsetY, right - left
                - PADDING, offsetY + cellHeight);
            valueB.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            if (mode != 4) {
                valueD.layout(PADDING + firstColumnWidth, offsetY, right - left
                    - PADDING, offsetY + cellHeight);
            }

            offsetY += cellHeight;

            labelC.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            if (labelF != null) {
                labelF.layout(PADDING + firstColumnWidth, offsetY, right - left
                    - PADDING, offsetY + cellHeight);
            }
            valueC.layout(PADDING, offsetY + 0, PADDING + firstColumnWidth,
                offsetY + 0 + cellHeight);
            valueF.layout(PADDING + firstColumnWidth, offsetY, right - left
                - PADDING, offsetY + cellHeight);
            // In mode 4, valueD sits in row three, on the right beside valueC, where labelF would
            // be in modes 1 and 2.
            if (mode == 4) {
                valueD.layout(PADDING + firstColumnWidth, offsetY, right - left
                    - PADDING, offsetY + cellHeight);
            }

            // Layout footer.
            offsetY = SPACING + BOTTOM_ROW_OFFSET;

            // The footer starts at SPACING plus BOTTOM_ROW_OFFSET, with the start date in the left
            // column and the end date in the right.
            footerA.layout(PADDING, offsetY, PADDING + firstColumnWidth,
                offsetY + ROW_HEIGHT);
            footerValueA.layout(PADDING, offsetY, PADDING + firstColumnWidth,
                offsetY + ROW_HEIGHT);

            footerB.layout(PADDING + firstColumnWidth, offsetY, right - left
                - PADDING, offsetY + ROW_HEIGHT);
            footerValueB.layout(PADDING + firstColumnWidth, offsetY, right
                - left - PADDING, offsetY + ROW_HEIGHT);
        }
    }

    /**
     * Called to determine the size requirements for this view and all of its
     * children.
     *
     * @param widthMeasureSpec Horizontal constraints imposed by the parent.
     * @param heightMeasureSpec Vertical constraints imposed by the parent.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's sizes as given, whatever the measure mode, and reports them unchanged
        // at the end.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Scale of the panel against the table bitmap; with width 490, PADDING 10 and a 480 pixel
        // bitmap at density 1, the factor is 1.0, giving columns of 170 and 126 pixels.
        float precisionFactor = (float) (width - PADDING)
            / BitmapCache.getPieStatisticInfoTable().getWidth();

        int fwidth = (int) (precisionFactor * 170 * ContextHolder
            .getAnyContext().getResources().getDisplayMetrics().density);
        firstColumnWidth = fwidth;

        fwidth = (int) (precisionFactor * 126 * ContextHolder
            .getAnyContext().getResources().getDisplayMetrics().density);
        secondColumnWidth = fwidth;

        // Same icon size rule as onLayout, so the title width here leaves room for the icon placed
        // there.
        int iconSize = ROW_HEIGHT - INNER_PADDING * 2;

        if (iconSize < 20) {
            iconSize = ROW_HEIGHT - 6;
        }

        // The title spans the width minus the icon, END_PADDING and the padding on both sides.
        titleText
            .setWidth(width - iconSize - END_PADDING - PADDING * 2);

        titleText.setHeight(ROW_HEIGHT);

        // Left column views take the first width and right column views take the second, each one
        // cell high.
        labelA.setWidth(firstColumnWidth);
        labelA.setHeight(cellHeight);
        valueA.setWidth(firstColumnWidth);
        valueA.setHeight(cellHeight);
        labelB.setWidth(firstColumnWidth);
        labelB.setHeight(cellHeight);
        valueB.setWidth(firstColumnWidth);
        valueB.setHeight(cellHeight);
        labelC.setWidth(firstColumnWidth);
        labelC.setHeight(cellHeight);
        valueC.setWidth(firstColumnWidth);
        valueC.setHeight(cellHeight);

        if (labelE != null) {
            labelE.setWidth(secondColumnWidth);
            labelE.setHeight(cellHeight);
        }

        valueE.setWidth(secondColumnWidth);
        valueE.setHeight(cellHeight);
        labelD.setWidth(secondColumnWidth);
        labelD.setHeight(cellHeight);
        valueD.setWidth(secondColumnWidth);
        valueD.setHeight(cellHeight);
        if (labelF != null) {
            labelF.setWidth(secondColumnWidth);
            labelF.setHeight(cellHeight);
        }
        valueF.setWidth(secondColumnWidth);
        valueF.setHeight(cellHeight);

        titleText.measure(width - iconSize - END_PADDING - PADDING * 2,
            ROW_HEIGHT);

        labelA.measure(firstColumnWidth, cellHeight);
        labelB.measure(firstColumnWidth, cellHeight);
        labelC.measure(firstColumnWidth, cellHeight);

        if (labelE != null) {
            labelE.measure(secondColumnWidth, cellHeight);
        }

        labelD.measure(secondColumnWidth, cellHeight);

        if (labelF != null) {
            labelF.measure(secondColumnWidth, cellHeight);
        }

        valueA.measure(firstColumnWidth, cellHeight);
        valueB.measure(firstColumnWidth, cellHeight);
        valueC.measure(firstColumnWidth, cellHeight);
        valueE.measure(secondColumnWidth, cellHeight);
        valueD.measure(secondColumnWidth, cellHeight);
        valueF.measure(secondColumnWidth, cellHeight);

        footerA.setWidth(firstColumnWidth);
        footerA.setHeight(ROW_HEIGHT);
        footerValueA.setWidth(firstColumnWidth);
        footerValueA.setHeight(ROW_HEIGHT);

        footerA.measure(firstColumnWidth, cellHeight);
        footerValueA.measure(firstColumnWidth, cellHeight);

        footerB.setWidth(secondColumnWidth);
        footerB.setHeight(ROW_HEIGHT);
        footerValueB.setWidth(secondColumnWidth);
        footerValueB.setHeight(ROW_HEIGHT);

        // Footer views in the right column are measured at the full row height.
        footerB.measure(secondColumnWidth, ROW_HEIGHT);
        footerValueB.measure(secondColumnWidth, ROW_HEIGHT);

        infoIcon.measure(iconSize, iconSize);

        setMeasuredDimension(width, height);
    }

    /**
     * Treats a touch that ends close to where it started as a click.
     *
     * @param event The touch event.
     * @return False when the click listener was called, true otherwise.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the gesture coming to this view, so ACTION_UP
        // arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With the down event at x = 100, an up event at 115 (15 pixels) counts as a click,
            // while one at 130 (30 pixels) does not; vertical movement is ignored.
            float moveDistanceInPixels = 20;

            if (Math.abs(touchDownX - event.getX()) < moveDistanceInPixels) {
                listener.onClick(this);

                return false;
            }

            return true;
        }

        return true;
    }
}
