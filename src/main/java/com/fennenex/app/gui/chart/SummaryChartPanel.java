/*
 * A ChartPanel fixed to position 3, so its chart view is an AreaChart. Its refreshChart gets the
 * vertical range and the value label texts from AxisLabeler instead of the fixed scales, and it
 * passes the chart a minimum as well as a maximum.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.AxisLabeler;
import com.fennenex.lib.time.TimeUtils;

import java.util.Vector;

public final class SummaryChartPanel extends ChartPanel {
  /**
   * Kept for the settings lookups in refreshChart.
   */
  private Context context;

  /**
   * Creates a new instance of SummaryChartPanel.
   *
   * @param context    The context.
   * @param readingRow The onClickListener.
   */
  public SummaryChartPanel(Context context, OnClickListener readingRow) {
    super(context, readingRow, 3);
    this.context = context;
  }

  @Override
  public final void refreshChart() {
    if (data != null) {
      headerView.refreshValues();
      int[] labelNum = {0};
      int[] dateOffset = {0};
      int[] columns = {0};
      boolean[] hasTopSpace = {false};
      int[] numberOfDays = {0};
      int[] verticalMax = {0};
      int[] verticalMin = {0};
      computeTicks(labelNum, dateOffset, columns, TimeUtils.toCalendar(SettingsStore.getInstance(context).getStatisticsDateFrom(), 0, 0, 0), TimeUtils.toCalendar(
          SettingsStore.getInstance(context).getStatisticsDateTo(), 0, 0, 0), hasTopSpace);
      Vector x_coord = new Vector();
      Vector chartX_coord = new Vector();
      // The date ticks come from the same pipeline as in ChartPanel.refreshChart.
      this.layoutColumns(columns[0], dateOffset[0], labelNum[0], x_coord, chartX_coord, numberOfDays);
      Vector readings = data.getChartData().values;
      String[] coords = {"60", "70", "80", "90", "100"};
      int multiplication = 100;
      int precision = 9;
      // When usesKg is false, AxisLabeler gets precision -1, multiplication 1 and the second
      // coordinate set instead of 9, 100 and the first set.
      if (!ProfileSettings.getInstance(context).usesKg()) {
        precision = -1;
        multiplication = 1;
        // Rewrites the readings in place in the shared chart data: each value is formatted by
        // FormatUtils and parsed back after its decimal comma becomes a dot. Clearing
        // needsConversion keeps later refreshes from doing it again.
        if (data.getChartData().needsConversion) {
          for (int ii = 0; ii < readings.size(); ++ii) {
            float value = Float.parseFloat(FormatUtils.formatInteger(((Float) readings.elementAt(ii)).toString(), context).replace(',', '.'));
            readings.set(ii, value);
          }
        }
        coords = new String[]{"132", "154", "176", "198", "220"};
        data.getChartData().needsConversion = false;
      }
      // AxisLabeler fills verticalMin, verticalMax and the value label texts, and the chart view
      // then receives the min and max.
      AxisLabeler.setAxisLabels(readings, multiplication, verticalMin, verticalMax, coords, super.valueLabels, precision, this.context);
      this.layoutLabels(x_coord, dateOffset[0], labelNum[0]);
      this.graph.setData(data);
      this.graph.setXPositions(chartX_coord);
      this.graph.setRangeDays(numberOfDays[0]);
      this.graph.setMaxValue(verticalMax[0]);
      this.graph.setMinValue(verticalMin[0]);
      this.graph.prepare();
    }
  }
}
