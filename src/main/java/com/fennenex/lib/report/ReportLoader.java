/*
 * Single shared loader that builds a ReportSummary on a WorkerThread. start stores the listener
 * and context and starts a thread unless loading is set. load builds the report while holding the
 * database NamedMutex and stores summary, status and error message for the getters. resetLoading
 * clears the flag so the next start can run.
 */
package com.fennenex.lib.report;

import android.content.Context;
import android.os.Handler;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.trend.TrendController;
import com.fennenex.lib.AppState;
import com.fennenex.lib.sync.NamedMutex;

public final class ReportLoader {

    ReportSummary summary;
    TrendController listener;
    Context context;

    int status;
    
    boolean loading;
    Handler handler;
    String errorMessage;
    /**
     * Built in the static initializer, so new Handler() binds to the looper of whichever thread
     * first uses this class.
     */
    public static ReportLoader instance = new ReportLoader();

    private ReportLoader() {
        this.handler = new Handler();
        this.loading = false;
    }

    static void load(final ReportLoader loader, final Context context) {
        // Before AppState is initialized, nothing is built and the previous results stay.
        if (AppState.getInstance().isInitialized()) {
            NamedMutex.forDb().lock();
            loader.errorMessage = null;
            final ReportBuilder builder = new ReportBuilder();
            loader.summary = builder.createReport(context);
            loader.status = builder.getStatus();
            if (loader.status != ResultCode.OK) {
                loader.errorMessage = builder.getErrorMessage();
            }
            NamedMutex.forDb().unlock();
        }
    }

    static boolean resetLoading(final ReportLoader loader) {
        loader.loading = false;
        return false;
    }

    public final ReportSummary getSummary() {
        return summary;
    }
    
    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getStatus() {

        return status;
    }
    
    final Runnable refreshTask = new WorkerRunnable(this);
  
	public final void start(TrendController listener, Context context)
	{
		// The listener is replaced even while a load runs; the context only when a new load
		// starts.
		this.listener = listener;
		
		if(!loading)
		{
			loading = true;
			this.context = context;
			new WorkerThread(this).start();
		}
	}
}
