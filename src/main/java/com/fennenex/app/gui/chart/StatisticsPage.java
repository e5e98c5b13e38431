package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.config.ImageDimens;
import com.fennenex.lib.stats.SummaryData;

/*
 * Page to show statistical data between two dates.
 */

public final class StatisticsPage extends BaseSummaryView {

	// additional objects
	private Context context;
	private StatisticsView statsView;

	// statistics
	private SummaryData statistics;

	// position of page
	private int leftEdge, rightEdge, bottomEdge, pageHeight;

	// chart view
	private ChartView chart;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#onLayout(boolean, int, int,
	 * int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			// store position data
			leftEdge = left;
			rightEdge = right;
			// bottomEdge holds the top coordinate and pageHeight holds the bottom one; addChart
			// subtracts them to get the height.
			bottomEdge = top;
			pageHeight = bottom;

			// The statistics strip is always thumbnailWidth tall, and the chart fills the space
			// below it.
			statsView.layout(0, 0, right - left, ImageDimens.thumbnailWidth);
			int chartTop = ImageDimens.thumbnailWidth;
			if (chart != null) {
				chart.layout(0, chartTop, right - left, bottom - top);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennenex.app.gui.lib.PickerLayout#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		statsView.measure(width, ImageDimens.thumbnailWidth);
		if (chart != null) {
			int top = ImageDimens.thumbnailWidth;
			chart.measure(width, height - top);
		}

		setMeasuredDimension(width, height);
	}

	/*
	 * Constructor.
	 */
	public StatisticsPage(Context context, View.OnClickListener listener) {
		super(context);
		// store context
		this.context = context;
		// set black as background
		setBackgroundColor(Color.BLACK);

		// create statistics view
		statsView = new StatisticsView(context, listener);

		// add elements to view
		addView(statsView);
	}

	/*
	 * Add chart to page, should be called, after statistics was set.
	 */
	public void addChart() {
		// A new chart is built on every call, so calling it twice without removeChart leaves the
		// old chart attached.
		chart = new ChartView(context);
		if (statistics != null) {
			// set statistics
			chart.setData(statistics);
			chart.buildMesh();
		}

		// calculate area
		int width = rightEdge - leftEdge;
		// Edges are only known after the first layout; before that this is 0 minus thumbnailWidth,
		// which is negative.
		int height = pageHeight - bottomEdge - ImageDimens.thumbnailWidth;
		chart.measure(width, height);
		chart.layout(0, ImageDimens.thumbnailWidth, rightEdge - leftEdge,
				pageHeight - bottomEdge);
		addView(chart);
	}

	/*
	 * Set new set of statistical data.
	 */
	public void setStatistics(SummaryData statistics) {
		this.statistics = statistics;
		statsView.setStatistics(statistics);
		if (chart != null) {
			chart.setData(statistics);
		}
	}

	/*
	 * Remove chart from page, to save memory.
	 */
	public void removeChart() {
		if (chart != null) {
			// The chart is paused before it is detached so it stops its work before being dropped.
			chart.onPause();
			removeView(chart);
		}
		chart = null;
	}

	/*
	 * Force an update of this view.
	 */
	public void updateSummary() {
		statsView.refreshValues();
		if (chart != null) {
			chart.buildMesh();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#release()
	 */
	@Override
	public void release() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#refresh()
	 */
	@Override
	public void refresh() {
		statsView.refresh();
	}

	/**
	 * Consuming every touch keeps events from passing on beyond this page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// to be able to stop touches from reaching sub view
		return true;
	}
}
