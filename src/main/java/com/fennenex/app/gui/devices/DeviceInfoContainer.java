/*
 * Stacks a DeviceInfoRow above a centred title: the row takes the top
 * DeviceInfoView.DEVICE_ICON_SIZE pixels and the title all the height below it.
 */
package com.fennenex.app.gui.devices;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.lib.SettingsStore;

final class DeviceInfoContainer extends ViewGroup {

	private TextView titleView;
	DeviceInfoRow deviceRow;
	final DeviceInfoView owner;

	public DeviceInfoContainer(DeviceInfoView view, Context context) {
		super(context);
		this.owner = view;

		titleView = new TextView(context);
		titleView.setTextColor(SettingsStore.getInstance(context).getFontColor());
		titleView.setTextSize(16);
		titleView.setGravity(Gravity.CENTER);

		deviceRow = new DeviceInfoRow(view, context);

		addView(deviceRow);
		addView(titleView);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		deviceRow.layout(l, t, r, DeviceInfoView.DEVICE_ICON_SIZE);
		// For example, in a 300-pixel container with an icon size of 160, the row spans 0 to 160
		// and the title 160 to 300.
		titleView.layout(l, DeviceInfoView.DEVICE_ICON_SIZE, r, b);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		deviceRow.measure(width, DeviceInfoView.DEVICE_ICON_SIZE);
		titleView.setWidth(width);
		// The size is set on the TextView as well as passed to measure, so the title follows the
		// container's size.
		titleView.setHeight(height - DeviceInfoView.DEVICE_ICON_SIZE);
		titleView.measure(width, height - DeviceInfoView.DEVICE_ICON_SIZE);

		setMeasuredDimension(width, height);
	}
}
