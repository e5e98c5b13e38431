/*
 * Vertical scroll view that calls its ValueChangeListener with the new y offset whenever that
 * offset changes, including after scrollVerticalTo; the listener must not be null.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.widget.ScrollView;

public final class ObservedScrollView extends ScrollView {

	private ValueChangeListener scrollListener;

	public ObservedScrollView(final Context context,
			final ValueChangeListener listener) {
		super(context);
		scrollListener = listener;
	}

	public final void scrollVerticalTo(final int y) {
		super.scrollTo(0, y);
	}

	@Override
	protected final void onScrollChanged(final int l, final int t,
			final int oldl, final int oldt) {
		if (oldt != t) {
			scrollListener.onValueChanged(this, t);
		}
	}
}
