/*
 * Loads the report on this background thread, then posts the refresh task to the handler's thread.
 */
package com.fennenex.lib.report;

final class WorkerThread
 extends Thread
{

	final ReportLoader outer;

	public final void run()
	{
		ReportLoader.load(outer, outer.context);
		outer.handler.post(outer.refreshTask);
	}

	WorkerThread(ReportLoader reportloader)
	{
		super();
		outer = reportloader;
	}
}
