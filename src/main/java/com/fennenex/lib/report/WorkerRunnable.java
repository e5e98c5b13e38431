package com.fennenex.lib.report;

final class WorkerRunnable
implements Runnable
{

	final ReportLoader outer;

	public final void run()
	{
		// Notifies the listener before delayRun, so the listener sees the freshly loaded report
		// first.
		outer.listener.onReportLoaded();
		outer.delayRun();
	}

	WorkerRunnable(ReportLoader reportloader)
	{
		outer = reportloader;
	}
}
