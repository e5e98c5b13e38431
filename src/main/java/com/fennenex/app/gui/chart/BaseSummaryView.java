/*
 * Abstract PickerLayout base for summary pages that adds only a constructor.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;

import com.fennenex.app.gui.lib.PickerLayout;

public abstract class BaseSummaryView extends PickerLayout {
	public BaseSummaryView(Context context) {
		super(context);
	}
}
