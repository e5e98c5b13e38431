/*
 * A blank, transparent view used to take up space between list rows.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public final class SpacerView extends View {
	public SpacerView(Context parent) {
		super(parent);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
}
