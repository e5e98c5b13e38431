/*
 * Lays out a statistics panel with a header row, a chart view chosen by the constructor's position
 * argument, up to nine slanted date labels below the chart and five value labels to its left.
 * onLayout fits the background bitmap into the space under the header, centers it, places the
 * labels and then calls refreshChart. refreshChart gets the tick spacing from the statistics date
 * range through computeTicks, and layoutColumns turns that spacing into label and grid x
 * positions. refreshChart then picks a vertical scale, sets the label texts and hands the data,
 * positions, day range and maximum to the chart view. leftOffset stays -1 until the first sized
 * layout, and until then layoutColumns and layoutLabels return without doing anything.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennenex.app.config.ImageDimens;
import com.fennenex.app.gui.lib.SlantedTextView;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Panel for drawing a chart of a summary. ChartPanel contains a header row on the top, the chart
 * below it, date labels under the chart and value labels on the left side of the chart.
 */
public class ChartPanel extends BaseSummaryView {

  /**
   * The width of a date label.
   */
  public static final int columnWidth = (int) (56 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  /**
   * The height of the date labels.
   */
  private static final int rowHeight = (int) (50 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  /**
   * The height of the value labels.
   */
  private static final int labelHeight = (int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  /**
   * The left position of the chart.
   */
  private int leftOffset = -1;
  /**
   * The width of the chart.
   */
  private int chartWidth = -1;
  /**
   * Scaling factor.
   */
  private float scale = 1;
  /**
   * The header row on the top.
   */
  protected ReadingRow headerView;
  /**
   * The view that draws the bitmap and data to the chart.
   */
  protected TrendView graph;
  /**
   * The first date label.
   */
  private SlantedTextView dateLabel1;
  /**
   * The second date label.
   */
  private SlantedTextView dateLabel2;
  /**
   * The third date label.
   */
  private SlantedTextView dateLabel3;
  /**
   * The fourth date label.
   */
  private SlantedTextView dateLabel4;

  /**
   * The fifth date label.
   */
  private SlantedTextView dateLabel5;
  /**
   * The sixth date label.
   */
  private SlantedTextView dateLabel6;
  /**
   * The seventh date label.
   */
  private SlantedTextView dateLabel7;

  /**
   * The eighth date label.
   */
  private SlantedTextView dateLabel8;
  /**
   * The ninth date label.
   */
  private SlantedTextView dateLabel9;
  /**
   * A vector containing the labels with the dates.
   */
  protected Vector dateLabels;
  /**
   * The data of the summary.
   */
  protected SummaryData data;
  /**
   * Kept for the SettingsStore and ProfileSettings lookups in refreshChart, layoutLabels and
   * updateValueLabels.
   */
  private Context context;

  /**
   * Labels on the left of the chart that show values.
   */
  protected TextView[] valueLabels;

  /**
   * Creates a new instance of ChartPanel.
   *
   * @param context    The context.
   * @param readingRow The onClickListener.
   * @param hrPosition Selects the kind of chart view.
   */
  public ChartPanel(Context context, OnClickListener readingRow, int hrPosition) {
    super(context);
    this.context = context;
    setBackgroundColor(0xff333333);
    headerView = new ReadingRow(context, readingRow, hrPosition);
    // Position 4 gets a TrendGraph, positions 1 and 2 get a plain TrendView, and any other value
    // gets an AreaChart.
    if (hrPosition == 4)
      graph = new TrendGraph(context);
    else if (hrPosition != 1 && hrPosition != 2)
      graph = new AreaChart(context);
    else
      graph = new TrendView(context);
    dateLabel1 = new SlantedTextView(context);
    dateLabel2 = new SlantedTextView(context);
    dateLabel3 = new SlantedTextView(context);
    dateLabel4 = new SlantedTextView(context);
    dateLabel5 = new SlantedTextView(context);
    dateLabel6 = new SlantedTextView(context);
    dateLabel7 = new SlantedTextView(context);
    dateLabel8 = new SlantedTextView(context);
    dateLabel9 = new SlantedTextView(context);
    valueLabels = new TextView[5];
    valueLabels[0] = new TextView(context);
    valueLabels[1] = new TextView(context);
    valueLabels[2] = new TextView(context);
    valueLabels[3] = new TextView(context);
    valueLabels[4] = new TextView(context);
    dateLabel1.setTextSize(10);
    dateLabel1.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel2.setTextSize(10);
    dateLabel2.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel3.setTextSize(10);
    dateLabel3.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel4.setTextSize(10);
    dateLabel4.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel5.setTextSize(10);
    dateLabel5.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel6.setTextSize(10);
    dateLabel6.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel7.setTextSize(10);
    dateLabel7.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel8.setTextSize(10);
    dateLabel8.setGravity(Gravity.TOP | Gravity.RIGHT);
    dateLabel9.setTextSize(10);
    dateLabel9.setGravity(Gravity.TOP | Gravity.RIGHT);
    valueLabels[0].setTextSize(10);
    valueLabels[0].setGravity(Gravity.RIGHT | Gravity.CENTER);
    valueLabels[1].setTextSize(10);
    valueLabels[1].setGravity(Gravity.RIGHT | Gravity.CENTER);
    valueLabels[2].setTextSize(10);
    valueLabels[2].setGravity(Gravity.RIGHT | Gravity.CENTER);
    valueLabels[3].setTextSize(10);
    valueLabels[3].setGravity(Gravity.RIGHT | Gravity.CENTER);
    valueLabels[4].setTextSize(10);
    valueLabels[4].setGravity(Gravity.RIGHT | Gravity.CENTER);
    // The date labels are collected here but not added as children; each refresh, layoutLabels
    // adds only as many as there are x coordinates.
    dateLabels = new Vector();
    dateLabels.add(dateLabel1);
    dateLabels.add(dateLabel2);
    dateLabels.add(dateLabel3);
    dateLabels.add(dateLabel4);
    dateLabels.add(dateLabel5);
    dateLabels.add(dateLabel6);
    dateLabels.add(dateLabel7);
    dateLabels.add(dateLabel8);
    dateLabels.add(dateLabel9);
    this.addView(headerView);
    this.addView(graph);
    // The value labels stay attached; only their texts change later.
    this.addView(valueLabels[0]);
    this.addView(valueLabels[1]);
    this.addView(valueLabels[2]);
    this.addView(valueLabels[3]);
    this.addView(valueLabels[4]);
  }

  /**
   * Computes necessary values for the layout of date labels. The number of columns depends on the
   * number of days.
   *
   * @param labelNum    Outputs the number of days in the time frame.
   * @param dateOffset  Outputs the number of days between two adjacent labels.
   * @param columns     Outputs the number of columns.
   * @param begin       The smallest timestamp within the time frame.
   * @param end         The biggest timestamp within the time frame.
   * @param hasTopSpace Outputs if the chart has additional space on the top.
   */
  protected static void computeTicks(int[] labelNum, int[] dateOffset, int[] columns, Calendar begin, Calendar end, boolean[] hasTopSpace) {
    // Counts the days in the range: the absolute seconds between the calendars, rounded to days,
    // plus one. A range that starts and ends on the same date gives 1.
    int difference = TimeUtils.differenceSeconds(end, begin);
    hasTopSpace[0] = false;
    if (difference < 0) difference *= -1;
    labelNum[0] = (int) Math.round(difference / (float) (3600 * 24)) + 1;

    // A single day gets nine columns three apart, which layoutLabels fills with times of day
    // instead of dates.
    if (labelNum[0] == 1) {
      dateOffset[0] = 3;
      columns[0] = 9;
    } else if (labelNum[0] < 6) {
      dateOffset[0] = 1;
      columns[0] = labelNum[0];
    } else if (labelNum[0] < 9) {
      dateOffset[0] = 1;
      columns[0] = labelNum[0] + 1;
    } else if (labelNum[0] == 9) {
      dateOffset[0] = 2;
      columns[0] = 6;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 10) {
      dateOffset[0] = 2;
      columns[0] = 6;

    } else if (labelNum[0] == 11) {
      dateOffset[0] = 2;
      columns[0] = 7;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 13) {
      dateOffset[0] = 2;
      columns[0] = 8;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 14) {
      dateOffset[0] = 2;
      columns[0] = 8;
    } else if (labelNum[0] == 19) {
      dateOffset[0] = 3;
      columns[0] = 8;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 31) {
      dateOffset[0] = 4;
      columns[0] = 9;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 37) {
      dateOffset[0] = 8;
      columns[0] = 6;
      hasTopSpace[0] = true;
    } else if (labelNum[0] == 43) {
      dateOffset[0] = 9;
      columns[0] = 6;
      hasTopSpace[0] = true;
    } else if (labelNum[0] % 8 == 0) {
      dateOffset[0] = labelNum[0] / 8;
      columns[0] = 9;
    } else if (labelNum[0] % 7 == 0) {
      dateOffset[0] = labelNum[0] / 7;
      columns[0] = 8;
    } else if (labelNum[0] % 6 == 0) {
      dateOffset[0] = labelNum[0] / 6;
      columns[0] = 7;
    } else if (labelNum[0] % 5 == 0) {
      dateOffset[0] = labelNum[0] / 5;
      columns[0] = 6;
    } else if (labelNum[0] % 4 == 0) {
      dateOffset[0] = labelNum[0] / 4;
      columns[0] = 5;
    } else {
      // Fallback: the spacing starts at a seventh of the days and grows until six steps reach the
      // count. For example, 17 days start at offset 2, then move to 3 because 3 times 6 is 18,
      // with 7 columns.
      dateOffset[0] = (int) Math.floor(labelNum[0] / 7.0);
      columns[0] = 7;
      hasTopSpace[0] = true;
      int lastDate = (int) Math.floor(dateOffset[0] * 7);
      while (lastDate < labelNum[0]) {
        dateOffset[0]++;
        lastDate = (int) Math.floor(dateOffset[0] * 6);
      }
    }
  }

  /**
   * Refreshes the values of the chart and the date and value labels.
   */
  public void refreshChart() {
    // Does nothing until setData has supplied data.
    if (data != null) {
      headerView.refreshValues();
      // These one-element arrays act as output parameters for the helpers below.
      int[] labelNum = {0};
      int[] dateOffset = {0};
      int[] columns = {0};
      boolean[] hasTopSpace = {false};
      int[] numberOfDays = {0};
      float[] verticalMax = {0};
      // Both ends of the range are the statistics settings' dates at midnight.
      computeTicks(labelNum, dateOffset, columns, TimeUtils.toCalendar(SettingsStore.getInstance(context).getStatisticsDateFrom(), 0, 0, 0), TimeUtils.toCalendar(
          SettingsStore.getInstance(context).getStatisticsDateTo(), 0, 0, 0), hasTopSpace);
      Vector x_coord = new Vector();
      Vector chartX_coord = new Vector();
      // The order matters. layoutColumns fills the x vectors and the day count used by
      // layoutLabels and the chart view, and updateValueLabels must fill verticalMax before
      // setMaxValue reads it.
      this.layoutColumns(columns[0], dateOffset[0], labelNum[0], x_coord, chartX_coord, numberOfDays);
      this.updateValueLabels(data.getReadings(), verticalMax);
      this.layoutLabels(x_coord, dateOffset[0], labelNum[0]);
      this.graph.setData(data);
      this.graph.setXPositions(chartX_coord);
      this.graph.setRangeDays(numberOfDays[0]);
      this.graph.setMaxValue(verticalMax[0]);
      this.graph.prepare();
    }
  }


  /**
   * Computes the x coordinates of date labels
   *
   * @param columns         The number of columns.
   * @param dateOff         The number of days between two adjacent labels.
   * @param labelNum        The number of days in the time frame.
   * @param x_outs          A vector that will return the x coordinates.
   * @param chartX_outs     A vector that will return the x coordinates of the chart.
   * @param numberOfDaysOut Outputs the number of days covered by the x axis.
   */
  protected final void layoutColumns(int columns, int dateOff, int labelNum, Vector x_outs, Vector chartX_outs, int[] numberOfDaysOut) {
    // Before the first sized layout, the vectors stay empty and the day count stays 0.
    if (leftOffset < 0) return;
    // The plot width is the chart width minus the scaled left margin that holds the value labels.
    float width = this.chartWidth - (TrendView.chartLeft * scale);

    // For two to five days, each label is centered in its own column. chartX_outs gets one entry
    // more than the number of columns, marking the column boundaries. For example, a width of 400
    // over 4 columns puts labels at 50, 150, 250 and 350, with boundaries 100 apart.
    if (labelNum != 1 && labelNum <= 5) {
      numberOfDaysOut[0] = labelNum;
      float w_devide_c = width / (columns);
      float offsetX = (w_devide_c / 2);
      float chartOffsetX = (TrendView.chartLeft * scale);
      for (int i = 0; i < columns; ++i) {
        x_outs.add(offsetX);
        chartX_outs.add(chartOffsetX);
        offsetX += w_devide_c;
        chartOffsetX += w_devide_c;
      }
      chartX_outs.add(chartOffsetX);
    } else {
      // Other counts put the ticks columns-1 gaps apart. Starting one label width to the left
      // makes each label's right edge meet its tick; for example, 9 columns over a width of 400
      // space the ticks 50 apart.
      float offsetX = -((SlantedTextView) this.dateLabels.firstElement()).getWidth();
      float w_devide_c = (width) / (columns - 1);
      float chartOffsetX = (TrendView.chartLeft * scale);
      for (int i = 0; i < columns; ++i) {
        x_outs.add(offsetX);
        chartX_outs.add(chartOffsetX);
        offsetX += w_devide_c;
        chartOffsetX += w_devide_c;
      }
      // The covered span is the number of gaps times the spacing. For example, 17 days with offset
      // 3 and 7 columns give 18 days, a bit more than the range.
      if (labelNum == 1)
        numberOfDaysOut[0] = 1;
      else
        numberOfDaysOut[0] = (columns - 1) * dateOff;
    }
  }

  /**
   * Computes the positions and text values of all date labels.
   *
   * @param x_coord  The x coordinates of the date labels
   * @param dateOff  The number of days between two adjacent labels.
   * @param labelNum The number of days in the time frame.
   */
  protected final void layoutLabels(Vector x_coord, int dateOff, int labelNum) {
    // Before the first sized layout there is nothing to place.
    if (leftOffset < 0) return;
    // Every date label is detached first, and only those with an x coordinate are re-added below,
    // so unused labels disappear.
    for (int ii = 0; ii < this.dateLabels.size(); ++ii) removeView((SlantedTextView) this.dateLabels.elementAt(ii));
    Calendar calendar = null;
    int dateStep = 0;
    // Single-day labels store the time as hours times 100 plus minutes, so steps of 300 give 0:00,
    // 3:00, 6:00 and so on.
    int timeStep = 5 * 60;
    int currentTimeStep = 0;
    // This is the absolute x of the plot's left edge; the relative coordinates from layoutColumns
    // are added to it.
    int chartX = leftOffset + (int) (TrendView.chartLeft * scale);
    int x;
    int y;
    if (labelNum != 1) {
      calendar = TimeUtils.toCalendar(SettingsStore.getInstance(context).getStatisticsDateFrom(), 0, 0, 0);
      dateStep = dateOff * 24 * 60 * 60;
    }
    for (int ii = 0; ii < x_coord.size(); ++ii) {
      String text = "";
      SlantedTextView slantedTextView = (SlantedTextView) this.dateLabels.elementAt(ii);
      // Each label keeps the size and top that onLayout gave it; only its x changes.
      int lastX1 = slantedTextView.getLeft();
      int lastY1 = slantedTextView.getTop();
      int lastX2 = slantedTextView.getRight();
      int lastY2 = slantedTextView.getBottom();
      int lastWidth = (lastX2 - lastX1);
      int lastHeight = (lastY2 - lastY1);
      // Rounds the float coordinate to the nearest pixel.
      x = (int) (((Float) x_coord.elementAt(ii)) + 0.5f) + chartX;
      y = lastY1;

      // Centered columns shift left by half the label width and stay upright; all other counts are
      // drawn slanted.
      if (labelNum != 1 && labelNum <= 5) {
        x -= lastWidth / 2;
        slantedTextView.setSlanted(false);
      } else {
        slantedTextView.setSlanted(true);
      }

      slantedTextView.layout(x, y, x + lastWidth, y + lastHeight);
      // For example, 900 gives 9 with remainder 0, which yields 9:00; a remainder below 10 gets a
      // leading zero.
      if (labelNum == 1) {
        text = Integer.toString(currentTimeStep / (100));
        if (currentTimeStep % 100 == 0)
          text += ":00";
        else if (currentTimeStep % 100 < 10) {
          text += ":" + '0';
          text += Integer.toString(currentTimeStep % 100);
        } else
          text += ":" + Integer.toString(currentTimeStep % 100);
        currentTimeStep += timeStep;
      } else {
        text = TimeUtils.formatCalendarDate(calendar, this.context);
        calendar.add(Calendar.SECOND, dateStep);
      }
      if (labelNum > 1 && labelNum < 6)
        slantedTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      else
        slantedTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
      addView(slantedTextView);
      slantedTextView.setText(text);
    }
  }

  /**
   * Picks the vertical maximum from the largest reading and sets the value labels for it.
   */
  protected final void updateValueLabels(Vector readings, float[] verticalMax) {
    // The search starts from -1, so an empty vector falls into the lowest scale.
    float max = -1;
    for (int i = 0; i < readings.size(); i++)
      if ((Float) readings.elementAt(i) > max) max = (Float) readings.elementAt(i);
    // Picks the smallest of 300, 360, 420, 510, 600, 720 and 900 that is at least the largest
    // reading, or 1200 otherwise. Labels go at one to five sixths of it, so a largest reading of
    // 350 gives 360 with labels from 60 to 300.
    if (max <= 300) {
      verticalMax[0] = 300;
      // Unit 0 shows the plain tick values; any other unit setting shows a fixed alternative set
      // of strings.
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("50");
        this.valueLabels[1].setText("100");
        this.valueLabels[2].setText("150");
        this.valueLabels[3].setText("200");
        this.valueLabels[4].setText("250");

      } else {
        this.valueLabels[0].setText("2,77");
        this.valueLabels[1].setText("5,55");
        this.valueLabels[2].setText("8,32");
        this.valueLabels[3].setText("11,1");
        this.valueLabels[4].setText("13,87");
      }
    } else if (max <= 360) {
      verticalMax[0] = 360;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("60");
        this.valueLabels[1].setText("120");
        this.valueLabels[2].setText("180");
        this.valueLabels[3].setText("240");
        this.valueLabels[4].setText("300");
      } else {
        this.valueLabels[0].setText("3,33");
        this.valueLabels[1].setText("6,66");
        this.valueLabels[2].setText("9,99");
        this.valueLabels[3].setText("13,32");
        this.valueLabels[4].setText("16,65");

      }
    } else if (max <= 420) {
      verticalMax[0] = 420;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("70");
        this.valueLabels[1].setText("140");
        this.valueLabels[2].setText("210");
        this.valueLabels[3].setText("280");
        this.valueLabels[4].setText("350");
      } else {
        this.valueLabels[0].setText("3,88");
        this.valueLabels[1].setText("7,77");
        this.valueLabels[2].setText("11,65");
        this.valueLabels[3].setText("15,54");
        this.valueLabels[4].setText("19,42");
      }
    } else if (max <= 510) {
      verticalMax[0] = 510;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("85");
        this.valueLabels[1].setText("170");
        this.valueLabels[2].setText("255");
        this.valueLabels[3].setText("340");
        this.valueLabels[4].setText("425");
      } else {
        this.valueLabels[0].setText("4,72");
        this.valueLabels[1].setText("9,43");
        this.valueLabels[2].setText("14,15");
        this.valueLabels[3].setText("18,87");
        this.valueLabels[4].setText("23,59");
      }
    } else if (max <= 600) {
      verticalMax[0] = 600;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("100");
        this.valueLabels[1].setText("200");
        this.valueLabels[2].setText("300");
        this.valueLabels[3].setText("400");
        this.valueLabels[4].setText("500");
      } else {
        this.valueLabels[0].setText("5,55");
        this.valueLabels[1].setText("11,1");
        this.valueLabels[2].setText("16,65");
        this.valueLabels[3].setText("22,2");
        this.valueLabels[4].setText("27,75");

      }
    } else if (max <= 720) {
      verticalMax[0] = 720;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("120");
        this.valueLabels[1].setText("240");
        this.valueLabels[2].setText("360");
        this.valueLabels[3].setText("480");
        this.valueLabels[4].setText("600");
      } else {
        this.valueLabels[0].setText("6,66");
        this.valueLabels[1].setText("13,32");
        this.valueLabels[2].setText("19,98");
        this.valueLabels[3].setText("26,64");
        this.valueLabels[4].setText("33,3");
      }
    } else if (max <= 900) {
      verticalMax[0] = 900;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("150");
        this.valueLabels[1].setText("300");
        this.valueLabels[2].setText("450");
        this.valueLabels[3].setText("600");
        this.valueLabels[4].setText("750");
      } else {
        this.valueLabels[0].setText("8,32");
        this.valueLabels[1].setText("16,65");
        this.valueLabels[2].setText("24,97");
        this.valueLabels[3].setText("33,3");
        this.valueLabels[4].setText("41,62");

      }
    } else {
      verticalMax[0] = 1200;
      if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
        this.valueLabels[0].setText("200");
        this.valueLabels[1].setText("400");
        this.valueLabels[2].setText("600");
        this.valueLabels[3].setText("800");
        this.valueLabels[4].setText("1000");
      } else {
        this.valueLabels[0].setText("11,1");
        this.valueLabels[1].setText("22,2");
        this.valueLabels[2].setText("33,3");
        this.valueLabels[3].setText("44,4");
        this.valueLabels[4].setText("55,5");
      }

    }
  }


  /**
   * The header receives the same data; nothing is redrawn until refresh or a layout calls
   * refreshChart.
   */
  public final void setData(SummaryData data) {
    this.data = data;
    this.headerView.setData(data);
  }

  /**
   * The header always refreshes. The chart is rebuilt only while the isWifiOnly flag is set, and
   * the flag is then cleared so later refreshes skip the rebuild.
   */
  @Override
  public final void refresh() {
    headerView.refresh();
    if (DisplaySettings.getInstance().isWifiOnly()) {
      refreshChart();
      DisplaySettings.getInstance().setWifiOnly(false);
    }
  }

  /**
   * Nothing is held here to release.
   */
  @Override
  public final void release() {

  }

  /**
   * Returning true consumes every touch on the panel, so none reach its parent's handler.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Layout is recomputed only when the bounds change; the header is laid out even when a zero
    // size skips the rest.
    if (changed) {
      headerView.layout(0, 0, (r - l), ImageDimens.thumbnailHeight);
      int headerHeight = ImageDimens.thumbnailHeight;

      if ((r - l) <= 0 || (b - t) <= 0) return;

      // The chart's height is the total height minus the header and minus the part of the date
      // label area that reaches below the chart's bottom inset.
      int chartVirtualHeight = (b - t) - headerHeight - (columnWidth - TrendView.bottomInset);
      int totalWidth = BitmapCache.getStatGraph().getWidth();
      int totalHeight = BitmapCache.getStatGraph().getHeight();

      // Computes one fitting scale from the width, less a 20-pixel margin, and one from the
      // height. The smaller wins, so the bitmap keeps its aspect ratio; for example, a width of
      // 500 on a 480-wide bitmap gives 1.0, but a height scale of 0.8 wins, giving a width of 384.
      scale = (float) (r - l - 20) / totalWidth;
      float altScale = (float) chartVirtualHeight / totalHeight;

      int chartHeight;
      if (altScale < scale) {
        chartWidth = (int) (totalWidth * altScale);
        chartHeight = (int) (totalHeight * altScale);
      } else {
        chartWidth = (int) (totalWidth * scale);
        chartHeight = (int) (totalHeight * scale);
      }

      float vscale = (float) chartHeight / totalHeight;
      // Recomputed from the integer width that was truncated above, so the label x positions match
      // the laid-out chart.
      scale = (float) chartWidth / totalWidth;
      // Centers the chart horizontally; once this is non-negative, layoutColumns and layoutLabels
      // start working.
      leftOffset = ((r - l) - chartWidth) / 2;

      // the chart together with the date label area below it
      int blockHeight = (chartHeight + (columnWidth - TrendView.bottomInset));
      // Centers the chart and its label block vertically in the space below the header.
      int topOffset = ((b - t) - blockHeight - headerHeight) / 2 + headerHeight;

      this.graph.layout(leftOffset, topOffset, (leftOffset + chartWidth), topOffset + chartHeight);
      // The date labels start at the chart's scaled baseline, plus a gap of about 2 dp.
      int labelTop = (int) (topOffset + chartHeight - (TrendView.bottomInset * vscale));
      labelTop += (int) (2 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density + 0.5f);

      SlantedTextView dateLabel;
      // All date labels share one position here; layoutLabels later moves each one to its own x.
      for (Iterator iter = this.dateLabels.iterator(); iter.hasNext(); ) {
        dateLabel = (SlantedTextView) iter.next();
        dateLabel.layout(leftOffset, labelTop, (leftOffset + columnWidth), labelTop + rowHeight);
      }

      // Splits the plot height above the baseline into sixths and centers the value labels on the
      // five inner lines, with index 4 at the top down to index 0.
      float vdis = (chartHeight - (TrendView.bottomInset * vscale)) / 6f;
      float top = topOffset + vdis - (labelHeight) / 2;
      this.valueLabels[4].layout(leftOffset, (int) top, leftOffset + TrendView.chartLeft, ((int) top + labelHeight));
      top = top + vdis;
      this.valueLabels[3].layout(leftOffset, (int) top, leftOffset + TrendView.chartLeft, ((int) top + labelHeight));
      top = top + vdis;
      this.valueLabels[2].layout(leftOffset, (int) top, leftOffset + TrendView.chartLeft, ((int) top + labelHeight));
      top = top + vdis;
      this.valueLabels[1].layout(leftOffset, (int) top, leftOffset + TrendView.chartLeft, ((int) top + labelHeight));
      top = top + vdis;
      this.valueLabels[0].layout(leftOffset, (int) top, leftOffset + TrendView.chartLeft, ((int) top + labelHeight));

      // Runs last because layoutColumns and layoutLabels need the leftOffset, scale and label
      // bounds set above.
      this.refreshChart();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Uses the spec sizes whatever their mode and gives the header and the chart the full width.
    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    headerView.measure(measuredWidth, ImageDimens.thumbnailHeight);
    graph.measure(measuredWidth, (measuredHeight - ImageDimens.thumbnailHeight));

    // Each value label is fixed to the left margin's width and the label height.
    valueLabels[0].setWidth(TrendView.chartLeft);
    valueLabels[0].setHeight(labelHeight);
    valueLabels[0].measure(TrendView.chartLeft, labelHeight);
    valueLabels[1].setWidth(TrendView.chartLeft);
    valueLabels[1].setHeight(labelHeight);
    valueLabels[1].measure(TrendView.chartLeft, labelHeight);
    valueLabels[2].setWidth(TrendView.chartLeft);
    valueLabels[2].setHeight(labelHeight);
    valueLabels[2].measure(TrendView.chartLeft, labelHeight);
    valueLabels[3].setWidth(TrendView.chartLeft);
    valueLabels[3].setHeight(labelHeight);
    valueLabels[3].measure(TrendView.chartLeft, labelHeight);
    valueLabels[4].setWidth(TrendView.chartLeft);
    valueLabels[4].setHeight(labelHeight);
    valueLabels[4].measure(TrendView.chartLeft, labelHeight);


    SlantedTextView sView;
    // Every date label gets the same column width and row height.
    for (Iterator iter = this.dateLabels.iterator(); iter.hasNext(); ) {
      sView = (SlantedTextView) iter.next();
      sView.setWidth(columnWidth);
      sView.setHeight(rowHeight);
      sView.measure(columnWidth, rowHeight);
    }
    setMeasuredDimension(measuredWidth, measuredHeight);
  }
}
