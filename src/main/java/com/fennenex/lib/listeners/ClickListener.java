/*
 * Callback interface through which a click on an Android View is passed on to an implementer.
 */
package com.fennenex.lib.listeners;

import android.view.View;

public interface ClickListener {
	
	public void onClick(View view);

}
