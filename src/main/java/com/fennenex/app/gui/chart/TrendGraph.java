/*
 * Draws the statistics graph: a background bitmap stretched to the view, vertical grid lines at
 * the x positions it was given, and two value series as polylines, each filled down to the
 * baseline with its own gradient. Time maps to x as seconds since the start date of the statistics
 * range in the settings store, scaled so rangeDays spans the plot width. Values map to y linearly
 * between minValue and maxValue. The two gradients are rebuilt whenever the plot height changes.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 * Graph view drawing two value series as filled line charts over the
 * statistics date range.
 */
public final class TrendGraph extends TrendView {

    private Context context;

    /**
     * Pixel points of each series, cleared and refilled on each draw and reused to build the fill
     * paths.
     */
    private Vector firstSeriesXPoints = new Vector();
    private Vector firstSeriesYPoints = new Vector();

    private Vector secondSeriesXPoints = new Vector();
    private Vector secondSeriesYPoints = new Vector();

    private LinearGradient lowerGradient;

    /**
     * Plot height the gradients were last built for; -1 makes the first draw build them.
     */
    private float lastHeight = -1;

    /**
     * Initializes a new instance of the trend graph panel.
     *
     * @param context The context.
     */
    public TrendGraph(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void updateGradient(float height) {
        // The first series is filled with the blue gradient and the second with lowerGradient,
        // both fading vertically over the plot height.
        lastHeight = height;

        gradient = new LinearGradient(0, 0, 0, height, 0xFF003380, 0x33000A19,
                Shader.TileMode.MIRROR);

        lowerGradient = new LinearGradient(0, 0, 0, height, 0xFFFF3380,
                0x33FF0A19, Shader.TileMode.MIRROR);
    }

    /**
     * Draws the background, the vertical grid lines and both value series.
     *
     * @param canvas Canvas to render the graph on.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Draw background.
        if (data == null) {
            return;
        }

        destRect.right = getWidth();
        destRect.bottom = getHeight();

        Bitmap b = BitmapCache.getStatGraph();

        canvas.drawBitmap(b, sourceRect, destRect, null);

        // Maps coordinates in the background bitmap to view pixels, so bottomInset and chartLeft,
        // given in bitmap units, follow the view size.
        float scaleYFactor = (float) getHeight() / sourceRect.bottom;
        float scaleXFactor = (float) getWidth() / sourceRect.right;

        float bottom = getHeight() - bottomInset * scaleYFactor;
        float left = chartLeft * scaleXFactor;

        float vBottom = bottom;

        // Draw vertical lines.
        for (int i = 1; i < xPositions.size(); i++) {
            // Starts at index 1, so no line is drawn at the first x position.
            float x = ((Float) xPositions.elementAt(i)).floatValue();

            canvas.drawLine(x, vBottom, x, verticalLineEnd, gridPaint);
        }

        // Both series must hold at least one value, because the code below reads index 0 of each.
        if (data == null || data.getFirstValues().size() <= 0
                || data.getSecondValues().size() <= 0) {
            return;
        }

        float graphHeight = getHeight() - bottomInset * scaleYFactor;
        float graphWidth = getWidth() - left;

        // Pixels per second; with rangeDays 30 and a 600 pixel plot, a point 15 days in (1,296,000
        // seconds) lands 300 pixels right of left.
        int secondsPerDay = 24 * 60 * 60;
        float semanticSpan = rangeDays * secondsPerDay;
        float xScalingFactor = graphWidth / semanticSpan;

        // With minValue 80, maxValue 160 and a 400 pixel plot, y scales at 5 pixels per unit, so
        // 120 is drawn 200 pixels above the bottom.
        float yScalingFactor = graphHeight / (maxValue - minValue);

        if (lastHeight != graphHeight) {
            updateGradient(graphHeight);
        }

        // Midnight at the start of the statistics range is x = 0; timestamp i sets the x of point
        // i in both series, so timestamps needs at least as many entries as each series.
        Calendar reference = TimeUtils.toCalendar(
            SettingsStore.getInstance(context).getStatisticsDateFrom(), 0, 0,
            0);

        Vector values1 = data.getFirstValues();
        Vector values2 = data.getSecondValues();
        Vector timestamps = data.getTimestamps();

        // Compute pixel coordinates of the first polyline.
        Calendar firstDay = TimeUtils.calendarFromTimestamp(((Long) timestamps
            .elementAt(0)).longValue());
        float seconds = TimeUtils.elapsedSeconds(firstDay, reference);

        float prevX = left + seconds * xScalingFactor;
        float prevY = bottom
            - (((Float) values1.elementAt(0)).floatValue() - minValue)
            * yScalingFactor;

        firstSeriesXPoints.clear();
        firstSeriesYPoints.clear();

        secondSeriesXPoints.clear();
        secondSeriesYPoints.clear();

        firstSeriesXPoints.add(Float.valueOf(prevX));
        firstSeriesYPoints.add(Float.valueOf(prevY));

        for (int i = 1; i < values1.size(); i++) {
            Calendar day = TimeUtils
                    .calendarFromTimestamp(((Long) timestamps.elementAt(i))
                            .longValue());

            seconds = TimeUtils.elapsedSeconds(day, reference);

            float curX = left + seconds * xScalingFactor;
            float curY = bottom
                    - (((Float) values1.elementAt(i)).floatValue() - minValue)
                    * yScalingFactor;

            // A zero value draws nothing and repeats the previous point, so the line resumes from
            // the last nonzero point, and the fill stays flat across the gap. The value at index 0
            // is used even when it is zero.
            if (((Float) values1.elementAt(i)).floatValue() != 0) {
                canvas.drawLine(prevX, prevY, curX, curY, curvePaint);
            } else {
                curX = prevX;
                curY = prevY;
            }

            firstSeriesXPoints.add(Float.valueOf(curX));
            firstSeriesYPoints.add(Float.valueOf(curY));

            prevX = curX;
            prevY = curY;
        }

        fillPath.reset();
        fillPath.moveTo(((Float) firstSeriesXPoints.elementAt(0)).floatValue(),
            bottom);

        // Lowering each point by 1 pixel keeps the fill just below the stroke drawn above it.
        for (int i = 0; i < firstSeriesXPoints.size(); i++) {
            fillPath.lineTo(((Float) firstSeriesXPoints.elementAt(i))
                .floatValue(), ((Float) firstSeriesYPoints.elementAt(i))
                .floatValue() + 1);
        }

        fillPath.lineTo(
            ((Float) firstSeriesXPoints.elementAt(firstSeriesXPoints.size() - 1))
                .floatValue(), bottom);
        fillPath.close();

        // Resetting clears earlier paint settings before the shader is set; the second fill only
        // swaps the shader.
        fillPaint.reset();
        fillPaint.setShader(gradient);
        canvas.drawPath(fillPath, fillPaint);

        // Compute pixel coordinates of the second polyline.
        firstDay = TimeUtils.calendarFromTimestamp(((Long) timestamps
            .elementAt(0)).longValue());
        seconds = TimeUtils.elapsedSeconds(firstDay, reference);

        prevX = left + seconds * xScalingFactor;
        prevY = bottom
            - (((Float) values2.elementAt(0)).floatValue() - minValue)
            * yScalingFactor;

        secondSeriesXPoints.add(Float.valueOf(prevX));
        secondSeriesYPoints.add(Float.valueOf(prevY));

        for (int i = 1; i < values2.size(); i++) {
            Calendar day = TimeUtils
                    .calendarFromTimestamp(((Long) timestamps.elementAt(i))
                            .longValue());

            seconds = TimeUtils.elapsedSeconds(day, reference);

            float curX = left + seconds * xScalingFactor;
            float curY = bottom
                    - (((Float) values2.elementAt(i)).floatValue() - minValue)
                    * yScalingFactor;

            if (((Float) values2.elementAt(i)).floatValue() != 0) {
                canvas.drawLine(prevX, prevY, curX, curY, curvePaint);
            } else {
                curX = prevX;
                curY = prevY;
            }

            secondSeriesXPoints.add(Float.valueOf(curX));
            secondSeriesYPoints.add(Float.valueOf(curY));

            prevX = curX;
            prevY = curY;
        }

        fillPath.reset();
        fillPath.moveTo(
            ((Float) secondSeriesXPoints.elementAt(0)).floatValue(), bottom);

        for (int i = 0; i < secondSeriesXPoints.size(); i++) {
            fillPath.lineTo(((Float) secondSeriesXPoints.elementAt(i))
                .floatValue(), ((Float) secondSeriesYPoints.elementAt(i))
                .floatValue() + 1);
        }

        fillPath
            .lineTo(
                ((Float) secondSeriesXPoints.elementAt(secondSeriesXPoints
                    .size() - 1)).floatValue(), bottom);
        fillPath.close();

        fillPaint.setShader(lowerGradient);
        canvas.drawPath(fillPath, fillPaint);
    }
}
