/*
 * Paints an area chart in a TrendView. The statistics background bitmap is stretched over the
 * view, and vertical grid lines go at the x positions the panel supplied. Each reading becomes a
 * point, placed by its time since the statistics start date and by its value between minValue and
 * maxValue. The points are joined by lines, and the polygon under them is filled with the gradient
 * shader.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Canvas;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 * Draws the chart as a line with a filled area below it over the background bitmap.
 */
public final class AreaChart extends TrendView {
  /**
   * Kept so onDraw can read the statistics start date on every paint.
   */
  private Context context;

  /**
   * AreaChart constructor
   *
   * @param context The context
   */
  public AreaChart(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Paints the chart with the background bitmap and the values.
   */
  @Override
  public final void onDraw(Canvas canvas) {
    if (data == null) return;
    destRect.right = getWidth();
    destRect.bottom = getHeight();
    canvas.drawBitmap(BitmapCache.getStatGraph(), sourceRect, destRect, null);
    // Compute the factor ratios between original size and new size of the chart
    float heightRatio = (float) getHeight() / (float) sourceRect.bottom;
    float widthRatio = (float) getWidth() / (float) sourceRect.right;
    // Baseline of the plot: the bitmap's bottom inset, scaled to the view height.
    float bitmapYTop = super.getHeight() - (bottomInset * heightRatio);
    float bitmapXLeft = chartLeft * widthRatio;


    // draw vertical grid lines
    gridPaint.setColor(0xff3c3c3c);
    for (int ii = 1; ii < xPositions.size(); ++ii) {
      float nested = ((Float) xPositions.elementAt(ii));
      canvas.drawLine(nested, bitmapYTop, nested, verticalLineEnd, gridPaint);
    }

    if (data == null || data.getChartData().values.size() <= 0) return;

    float startY = (super.getHeight() - (bottomInset * heightRatio));
    float startX = bitmapXLeft;
    // Pixels per second: the width right of the scaled left margin, spread over rangeDays days of
    // 86400 seconds.
    float xStep = (getWidth() - bitmapXLeft) / (rangeDays * 86400);
    // Spreads the value range over the full height above the baseline. For example, startY 270
    // with max 300 and min 0 gives 0.9, so a reading of 150 lands at y 135.
    float yStep = startY / (maxValue - minValue);

    Calendar calendar = TimeUtils.toCalendar(SettingsStore.getInstance(context).getStatisticsDateFrom(), 0, 0, 0);

    float x = 0;
    float y = 0;
    Vector readings = data.getChartData().values;
    Vector timestamps = data.getTimestamps();

    // Timestamps are indexed together with readings, so there must be at least as many timestamps
    // as readings.
    x = startX + TimeUtils.elapsedSeconds(TimeUtils.calendarFromTimestamp(((Long) timestamps.elementAt(0)).longValue()), calendar) * xStep;
    y = startY - (((Float) readings.elementAt(0)) - minValue) * yStep;
    pointX.clear();
    pointY.clear();
    pointX.add(x);
    pointY.add(y);
    curvePaint.setColor(0xccffffff);
    curvePaint.setStrokeWidth(2);
    for (int ii = 1; ii < readings.size(); ++ii) {
      x = startX + TimeUtils.elapsedSeconds(TimeUtils.calendarFromTimestamp(((Long) timestamps.elementAt(ii)).longValue()), calendar) * xStep;
      y = startY - (((Float) readings.elementAt(ii)) - minValue) * yStep;
      float lastX = (Float) pointX.elementAt(pointX.size() - 1);
      float lastY = (Float) pointY.elementAt(pointY.size() - 1);

      // No segment is drawn into a zero reading, so the next segment starts from the last drawn
      // point.
      if (((Float)readings.elementAt(ii)).floatValue() != 0) {
        canvas.drawLine(lastX, lastY, x, y, curvePaint);
      } else {
        // a zero reading repeats the previous point
        x = lastX;
        y = lastY;
      }

      pointX.add(x);
      pointY.add(y);
    }
    fillPath.reset();
    // Runs from the baseline under the first point, along each point one pixel lower, then down
    // under the last point.
    fillPath.moveTo(((Float) pointX.elementAt(0)).floatValue(), startY);
    for (int i = 0; i < pointX.size(); ++i)
      fillPath.lineTo(((Float) pointX.elementAt(i)).floatValue(), ((Float) pointY.elementAt(i)).floatValue() + 1);
    fillPath.lineTo(((Float) pointX.elementAt(pointX.size() - 1)).floatValue(), startY);
    fillPath.close();
    // The gradient is rebuilt only when the baseline height has changed.
    if (startY != gradientHeight) updateGradient(startY);
    fillPaint.setShader(gradient);


    canvas.drawPath(fillPath, fillPaint);
  }
}
