package com.fennenex.app.gui.chart;

import android.content.Context;
import android.view.View;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.stats.SyncRunner;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;

/*
 * Controller that runs the statistics calculation and shows its result.
 */

public final class SingleStatisticController extends PickerLayout implements View.OnClickListener,
		DateRange {

	// additional objects
	private Context context;

	// current date
	private Calendar date = null;
	private String errorText;
	private boolean initialized = false;

	private TimelineView statisticView;

	private int mode;

	/*
	 * Constructor.
	 */
	public SingleStatisticController(Context context) {
		super(context);
		// store context
		this.context = context;

		statisticView = new TimelineView(context);
		addView(statisticView);

		// default
		mode = ResultCode.SUCCESS;
	}

	/*
	 * Take the results of the sync runner and show them or an error.
	 */
	@Override
	public void reset() {
		// get results from sync runner
		mode = SyncRunner.instance.getStatus();
		boolean isError;

		// Success needs both a SUCCESS status and no error message; any error message makes the
		// result count as a failure.
		if (mode == ResultCode.SUCCESS && SyncRunner.instance.getErrorMessage() == null) {
			SummaryData statistics = SyncRunner.instance.getResult();
			errorText = null;

			statisticView.setData(statistics);
		} else {
			// Clearing the data keeps a stale result from showing next to the error alert.
			statisticView.setData(null);
			// keep error detail for the message
			errorText = SyncRunner.instance.getDetail();
		}

		if (mode == ResultCode.SUCCESS && SyncRunner.instance.getErrorMessage() == null) {
			statisticView.refresh();
			isError = false;
		} else {
			isError = true;
		}
		// The first call comes before any dialog is shown by refresh(), so the waiting flag is cleared
		// only on later runs.
		if (initialized) {
			// got results, reset flag
			WaitingDialog.setDialogShowed(false, "SingleStatisticController");
		}
		if (isError) {
			// SD card states take priority over any detail or error message.
			if (mode == ResultCode.SD_NOT_READY || mode == ResultCode.SD_UNAVAILABLE) {
				AlertDialogQueue.saveInfoAlert("Error", "SD Card not ready!");
			} else if (errorText != null) {
				// use translation for report error
				AlertDialogQueue.saveInfoAlert("Error", Translations.getInstance(context)
						.getTextWithTwoArgs(context, "5054", " ", errorText));
			} else if (SyncRunner.instance.getErrorMessage() != null) {
				AlertDialogQueue.saveInfoAlert("Error", SyncRunner.instance.getErrorMessage());
			}
		}
		// Set last so that only calls after the first one touch the waiting dialog.
		initialized = true;
	}

	/*
	 * Set the start date.
	 */
	public void setDate(Calendar date) {
		this.date = date;
	}

	/*
	 * Toggle between compact and expanded mode.
	 */
	public void setEditable(boolean editable) {
		statisticView.setCompact(editable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.chart.DateRange#getStart()
	 */
	@Override
	public Calendar getStart() {
		// if date is not set, use current day
		if (date == null) {
			// The start date is fixed the first time it is read; later calls return the same
			// midnight even after the day changes.
			date = Calendar.getInstance();
			date = TimeUtils.toCalendar(TimeUtils.dateKey(Calendar
					.getInstance()), 0, 0, 0);
		}

		return date;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.chart.DateRange#getEnd()
	 */
	@Override
	public Calendar getEnd() {
		// use current day
		return TimeUtils.toCalendar(TimeUtils
				.dateKey(Calendar.getInstance()), 0, 0, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#release()
	 */
	@Override
	public void release() {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#refresh()
	 */
	@Override
	public void refresh() {
		// The run starts only when auto-start is set, and the flag is cleared straight after, so
		// each request triggers one sync.
		if (DisplaySettings.getInstance().isAutoStart()) {
			// start sync
			if (initialized) {
				WaitingDialog.setDialogShowed(true, "SingleStatisticController");
			}
			// The sync runner reports back through reset() on this controller.
			SyncRunner.instance.start(this, context);
			DisplaySettings.getInstance().setAutoStart(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennenex.app.gui.lib.PickerLayout#onLayout(boolean, int, int, int,
	 * int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		statisticView.layout(0, 0, right - left, bottom - top);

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

		statisticView.measure(width, height);

		setMeasuredDimension(width, height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.DateRange#isStartSet()
	 */
	@Override
	public boolean isStartSet() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.DateRange#isEndSet()
	 */
	@Override
	public boolean isEndSet() {
		return false;
	}
}
