/*
 * Receives refresh requests and a callback that hands over a View once it is ready.
 */
package com.fennenex.lib.listeners;

import android.view.View;

public interface ViewActionListener {
	
	public void onRefresh();
	
	public void onViewReady(View view);

}
