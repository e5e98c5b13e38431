package com.fennenex.app.gui.tab;

import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.trend.TrendController;

/**
 * The trend tab of Main: the trend report comparing two periods.
 */
public class TrendActivity extends PickerHostActivity {

    public TrendActivity() {
        // Must match the tag TrendController shows its waiting dialog by.
        super("TrendController");
    }

    @Override
    protected PickerLayout createPage() {
        return new TrendController(this);
    }
}
