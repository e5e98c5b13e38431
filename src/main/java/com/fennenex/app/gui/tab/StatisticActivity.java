package com.fennenex.app.gui.tab;

import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.chart.StatisticController;

/**
 * The statistic tab of Main: the statistics of the chosen period.
 */
public class StatisticActivity extends PickerHostActivity {

    public StatisticActivity() {
        // Must match the tag StatisticController shows its waiting dialog by.
        super("StatisticController");
    }

    @Override
    protected PickerLayout createPage() {
        return new StatisticController(this);
    }
}
