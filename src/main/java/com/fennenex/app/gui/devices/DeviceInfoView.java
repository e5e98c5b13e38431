/*
 * Shows a black page with a scroll view holding a DeviceInfoContainer. showDevice looks the device
 * up by type, puts its name in the row's upper text and its icon in the image; showStatus puts a
 * labelled status string in the lower text; showHeader sets the title below the row. The scroll
 * view and the container are both measured and laid out at this view's full size.
 */
package com.fennenex.app.gui.devices;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;

public final class DeviceInfoView extends ViewGroup {

	private DeviceInfoContainer headerContainer;
	private ScrollView scrollView;
	Context context;
	/**
	 * 80 and 30 density-independent pixels in pixels, computed once when the class loads;
	 * DeviceInfoContainer and DeviceInfoRow use them for the row height and the text line height.
	 */
	static final int DEVICE_ICON_SIZE = (int) (80 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	static final int DEVICE_ROW_HEIGHT = (int) (30 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	public DeviceInfoView(Context context) {
		super(context);

		this.context = context;

		this.setBackgroundColor(Color.BLACK);

		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setAlwaysDrawnWithCacheEnabled(true);
		scrollView.setDrawingCacheEnabled(true);

		headerContainer = new DeviceInfoContainer(this, context);

		scrollView.addView(headerContainer);
		addView(scrollView);
	}

	public final void showDevice(int deviceType) {
		MeasurementDevice deviceInfo = DeviceRegistry.findDevice(deviceType);
		headerContainer.deviceRow.setName(deviceInfo.getName());
		// setImage resets the cached image width, so the next measure scales the new icon.
		headerContainer.deviceRow.setImage(deviceInfo.loadIcon(context));
		FormatUtils.shrinkTextSize(headerContainer.deviceRow.addressView,
				headerContainer.deviceRow.addressView.getWidth(), 20);
	}

	public final void showStatus(String msg) {
		headerContainer.deviceRow.setAddress(msg);
		FormatUtils.shrinkTextSize(headerContainer.deviceRow.nameView,
				headerContainer.deviceRow.nameView.getWidth(), 20);
	}

	public final void showHeader(String title) {
		headerContainer.setTitle(title);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		scrollView.layout(0, 0, r - l, b - t);
		headerContainer.layout(0, 0, r - l, b - t);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		scrollView.measure(width, height);
		headerContainer.measure(width, height);

		setMeasuredDimension(width, height);
	}
}
