package com.fennenex.lib.report;

final class WorkerRunnable
implements Runnable
{

	final ReportLoader outer;

	public final void run()
	{
		// Notifies the listener before resetLoading, so the listener sees the freshly loaded report
		// first.
		outer.listener.refreshData();
		ReportLoader.resetLoading(outer);
	}

	WorkerRunnable(ReportLoader reportloader)
	{
		outer = reportloader;
	}
}
