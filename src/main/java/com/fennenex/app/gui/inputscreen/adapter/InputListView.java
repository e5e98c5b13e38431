/*
 * A ListView set up once in its constructor with a dark background, a custom selector, no fading
 * edge, no dividers, and no focus in touch mode.
 */
package com.fennenex.app.gui.inputscreen.adapter;

import android.content.Context;
import android.widget.ListView;

import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.items.SelectorDrawable;

public final class InputListView extends ListView {

	public InputListView(Context context) {
		super(context);

		// set background
		setBackgroundDrawable(new DarkBackgroundDrawable());

		// set attributes
		setFadingEdgeLength(0);
		setDividerHeight(0);
		setSelector(new SelectorDrawable());
		setFocusableInTouchMode(false);
	}

}
