package com.fennenex.app.gui.license;

import com.fennenex.lib.sync.NamedMutex;

/**
 * Retrieve subscription status from web service.
 */
final class SubscriptionCheckThread extends Thread {
	final SubscriptionView view;

	/**
	 * Constructor
	 * @param view View of activity.
	 */
	SubscriptionCheckThread(final SubscriptionView view) {
		super();
		this.view=view;
	}

	@Override
	public final void run() {
		// Retrieve subscription status from server
		this.view.error=null;
		try {
			// Block other database access during the check
			NamedMutex.forDb().lock();
			view.response.sync(false, this.view.activity);
		} catch (final Throwable exception) {
			this.view.error=exception;
		}

		// Show result
		this.view.handler.post(this.view.resultRunnable);
	}
}
