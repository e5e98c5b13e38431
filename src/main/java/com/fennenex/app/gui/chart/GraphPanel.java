package com.fennenex.app.gui.chart;

import android.content.Context;
import android.view.View;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.AxisLabeler;
import com.fennenex.lib.time.TimeUtils;

import java.util.Vector;

/**
 * Chart panel showing the statistics header and a graph of two value series.
 */
public final class GraphPanel extends ChartPanel {

    /**
     * Kept so refreshChart can read the statistics date range from the settings store.
     */
    private Context context;

    /**
     * Creates a new instance of the graph panel.
     *
     * @param context The context of the application this panel is used for.
     * @param listener The click listener for this panel.
     */
    public GraphPanel(Context context, View.OnClickListener listener) {
        super(context, listener, 4);
        this.context = context;
    }

    /**
     * Refreshes all content values of the panel in one go.
     */
    @Override
    public final void refreshChart() {
        // Without data nothing is refreshed, including the header.
        if (data == null) {
            return;
        }

        headerView.refreshValues();

        // Single-element arrays act as output parameters for the helper calls below.
        int[] graphTextStart = { 0 };
        int[] graphTextEnd = { 0 };
        int[] numLegendEntries = { 0 };
        boolean[] shouldHideFirst = { false };

        int[] month_range = { 0 };
        int[] max_value = { 0 };
        int[] min_value = { 0 };

        computeTicks(graphTextEnd, graphTextStart, numLegendEntries,
            TimeUtils.toCalendar(
                SettingsStore.getInstance(context).getStatisticsDateFrom(), 0,
                0, 0), TimeUtils.toCalendar(
                SettingsStore.getInstance(context).getStatisticsDateTo(), 0, 0,
                0), shouldHideFirst);

        Vector gradings = new Vector();
        Vector xPositions = new Vector();

        layoutColumns(numLegendEntries[0], graphTextStart[0], graphTextEnd[0],
            gradings, xPositions, month_range);

        // The value axis covers both series. Each bound is truncated to int, so a minimum of 79.6
        // becomes 79.
        min_value[0] = (int) data.getMinValue();

        if ((int) data.getMinSecondary() < min_value[0]) {
            min_value[0] = (int) data.getMinSecondary();
        }

        max_value[0] = (int) data.getMaxValue();

        if ((int) data.getMaxSecondary() > max_value[0]) {
            max_value[0] = (int) data.getMaxSecondary();
        }

        // When both bounds are 0, the axis falls back to 80..160, matching the standard labels
        // below.
        if (min_value[0] == 0 && max_value[0] == 0) {
            min_value[0] = 80;
            max_value[0] = 160;
        }

        Vector<Float> values = new Vector<Float>();

        values.add(Float.valueOf(min_value[0]));
        values.add(Float.valueOf(max_value[0]));

        String[] standardValueLabels = { "80", "100", "120", "140", "160" };

        // The min and max arrays are passed in before they are handed to the graph, so any bounds
        // the labeler writes into them are what the graph receives.
        AxisLabeler.setAxisLabels(values, 1, min_value, max_value,
            standardValueLabels, valueLabels, -1, context);

        layoutLabels(gradings, graphTextStart[0], graphTextEnd[0]);

        graph.setData(data);
        graph.setXPositions(xPositions);
        graph.setRangeDays(month_range[0]);
        graph.setMaxValue(max_value[0]);
        graph.setMinValue(min_value[0]);

        // Called last, after all graph inputs are set.
        graph.prepare();
    }
}
