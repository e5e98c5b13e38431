/*
 * Places BluetoothView's three rows in a fixed stack, each listIconSize tall and starting one
 * spacing gap from the top: pairButton first, then pairToggle, then autoConnectToggle. With
 * listIconSize 50 and spacing 20 they span 20 to 70, 70 to 120 and 120 to 170. The order of the
 * children does not affect placement.
 */
package com.fennenex.app.gui.devices;

import android.content.Context;
import android.view.ViewGroup;

import com.fennenex.app.config.ListDimens;

final class DeviceToggleLayout extends ViewGroup {
	final BluetoothView owner;

	public DeviceToggleLayout(BluetoothView view, Context context) {
		super(context);
		this.owner = view;
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		owner.pairButton.layout(0, BluetoothView.spacing, r, BluetoothView.spacing
				+ ListDimens.listIconSize);
		owner.pairToggle.layout(0, BluetoothView.spacing + ListDimens.listIconSize, r,
				BluetoothView.spacing + ListDimens.listIconSize * 2);
		owner.autoConnectToggle.layout(0, BluetoothView.spacing + ListDimens.listIconSize
				* 2, r, BluetoothView.spacing + ListDimens.listIconSize
				* 3);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		owner.pairButton.measure(width, ListDimens.listIconSize);
		owner.autoConnectToggle.measure(width, ListDimens.listIconSize);
		owner.pairToggle.measure(width, ListDimens.listIconSize);

		setMeasuredDimension(width, height);
	}
}
