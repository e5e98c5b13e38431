/*
 * Holds one shared sync job. start hands a DateRange and a Context to a new SyncThread, which
 * fills the result, status and message fields. The completion is then posted through handler,
 * calls the callback's reset and clears running. The getters return whatever the last run left.
 */
package com.fennenex.lib.stats;

import android.content.Context;
import android.os.Handler;

import com.fennenex.app.gui.chart.DateRange;

public final class SyncRunner {
	
	DateRange callback;
	Context context;
	
	SummaryData result;
	SummaryData thirdResult;
	SummaryData secondResult;
	String errorMessage;
	String detail;
	int status;
	boolean running;
	Handler handler;
	/**
	 * Created when the class loads, so the no-argument Handler binds to that thread's looper, and
	 * the completion runs on that thread.
	 */
	public static SyncRunner instance = new SyncRunner();
	
	private SyncRunner() {
		this.handler = new Handler();
		this.running = false;
		this.errorMessage = null;
	}
	
	public SummaryData getResult() {
		return result;
	}
	
	/**
	 * A call made while running is true is dropped whole, so its callback and context are not
	 * stored.
	 */
	public synchronized void start(DateRange callback, Context context) {
		if (!running) {
			running = true;
			this.callback = callback;
			this.context = context;
			new SyncThread(this).start();
		}
	}
	
	public SummaryData getSecondResult() {
		return secondResult;
	}
	
	public SummaryData getThirdResult() {
		return thirdResult;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Posted by the worker thread when it is done; it clears running, which lets the next start
	 * through.
	 */
	final Runnable completion = new SyncCompletion(this);
}
