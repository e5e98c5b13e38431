/*
 * Computes statistics for the owner's DateRange on a worker thread while holding the database
 * mutex. It always loads the main summary, then a weight summary when the range has a start and a
 * range summary when it has an end, each only while the status is still OK. Results, status and
 * messages go into the owner's fields. The owner's completion is posted after the mutex is
 * released.
 */
package com.fennenex.lib.stats;

import android.content.Context;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.chart.StatisticController;
import com.fennenex.lib.CrashLogger;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;

final class SyncThread extends Thread {
	final SyncRunner owner;

	SyncThread(SyncRunner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
			Context context = owner.context;
			NamedMutex.forDb().lock();
			SummaryBuilder builder = new SummaryBuilder();
			Calendar endDate = owner.callback.getEnd();
			Calendar startDate = owner.callback.getStart();
			// Status and both messages are reset before loading, so nothing from the previous run
			// remains in them.
			owner.status = ResultCode.OK;
			owner.errorMessage = null;
			owner.detail = null;
		try
		{
			owner.result = builder.loadSummary(startDate, endDate, context);
			owner.result.setStartDate(startDate);
			owner.result.setEndDate(endDate);
			if (owner.callback instanceof StatisticController) {
				SettingsStore.getInstance(context).setStatisticsDateTo(TimeUtils.dateKey(endDate));
				SettingsStore.getInstance(context).setStatisticsDateFrom(TimeUtils.dateKey(startDate));
			}
			owner.status = builder.getStatus();
			// A failing step blocks the later ones. For example, when loadSummary leaves a non-OK
			// status, detail takes the builder's message and both secondResult and thirdResult
			// become null.
			if (owner.status != ResultCode.OK) {
				owner.detail = builder.getErrorMessage();
			}
			if ((owner.status == ResultCode.OK) && owner.callback.isStartSet()) {
				owner.secondResult = builder.loadWeightSummary(startDate,
						endDate, context);
				owner.secondResult.setStartDate(startDate);
				owner.secondResult.setEndDate(endDate);
				owner.status = builder.getStatus();
				if (owner.status != ResultCode.OK) {
					owner.detail = builder.getErrorMessage();
				}
			} else {
				owner.secondResult = null;
			}
			if ((owner.status == ResultCode.OK) && owner.callback.isEndSet()) {
				owner.thirdResult = builder.loadRangeSummary(startDate,
						endDate, context);
				owner.thirdResult.setStartDate(startDate);
				owner.thirdResult.setEndDate(endDate);
				owner.status = builder.getStatus();
				if (owner.status != ResultCode.OK) {
					owner.detail = builder.getErrorMessage();
				}
			} else {
				owner.thirdResult = null;
			}
		}
		catch (Exception e) {
			// Only errorMessage is set here; status keeps the last value written, and result
			// fields not yet reached keep their previous values.
			owner.errorMessage = e.getMessage();
			new CrashLogger().uncaughtException(Thread.currentThread(), e);
		}
		// Reached after the catch as well, so an exception inside the try still releases the mutex
		// and posts the completion.
		NamedMutex.forDb().unlock();
		owner.handler.post(owner.completion);
	}
}
