/*
 * Draws one device row on white: an image on the left, scaled to the row height with its aspect
 * ratio kept, and two text lines to its right, addressView in the upper half and nameView in the
 * lower half. imageWidth caches the scaled width, and setImage resets it to -1 so the next measure
 * or layout works it out again from the new bitmap.
 */
package com.fennenex.app.gui.devices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

final class DeviceInfoRow extends ViewGroup {

	/**
	 * -1 means not yet computed; it stays -1 as long as no image is set.
	 */
	private int imageWidth = -1;
	private ImageView imageView;
	private Bitmap image;
	final DeviceInfoView owner;
	TextView nameView;
	TextView addressView;

	public DeviceInfoRow(DeviceInfoView owner, Context context) {
		super(context);

		this.owner = owner;

		this.setBackgroundColor(Color.WHITE);

		imageView = new ImageView(context);
		imageView.setImageBitmap(image);
		imageView.setBackgroundColor(Color.WHITE);

		nameView = new TextView(context);
		addressView = new TextView(context);
		nameView.setTextColor(SettingsStore.getInstance(context).getFontColor());
		nameView.setTextSize(20);
		nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addressView.setTextColor(SettingsStore.getInstance(context).getFontColor());
		addressView.setTextSize(20);
		addressView.setGravity(Gravity.CENTER);

		addView(imageView);
		addView(nameView);
		addView(addressView);
	}

	/**
	 * Scales the width by the bitmap's aspect ratio: a 200 by 100 bitmap in a 160-pixel row gives
	 * round(2.0 * 160) = 320.
	 */
	private void updateImageWidth(int height) {
		if (image != null) {
			imageWidth = (int) Math.round(((double) image.getWidth() / (double) image
					.getHeight()) * height);
		}
	}

	public final void setImage(Bitmap image) {
		this.image = image;
		imageView.setImageBitmap(image);
		imageWidth = -1;
	}

	/**
	 * Writes to addressView, which onLayout places in the upper half.
	 */
	public final void setName(String name) {
		addressView.setText(name);
	}

	/**
	 * Writes the label "685", a colon and the given text to nameView, which sits in the lower
	 * half.
	 */
	public final void setAddress(String address) {
		nameView.setText(Translations.getInstance(owner.context).getText(
				owner.context, "685")
				+ ":" + address);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (imageWidth < 0) {
			updateImageWidth(b - t);
		}

		imageView.layout(l, t, imageWidth, b - t);
		// The texts start 10 pixels right of the image and end 10 pixels short of the right edge,
		// matching the width minus imageWidth minus 20 used in onMeasure.
		addressView.layout(imageWidth + 10, 0, r - 10, (b - t) / 2);
		nameView.layout(imageWidth + 10, (b - t) / 2, r - 10, b);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if (imageWidth < 0) {
			updateImageWidth(height);
		}

		nameView.setWidth(width - imageWidth - 20);
		nameView.setHeight(DeviceInfoView.DEVICE_ROW_HEIGHT);
		nameView.measure(width - imageWidth - 20,
				DeviceInfoView.DEVICE_ROW_HEIGHT);

		addressView.setWidth(width - imageWidth - 20);
		addressView.setHeight(DeviceInfoView.DEVICE_ROW_HEIGHT);
		addressView.measure(width - imageWidth - 20,
				DeviceInfoView.DEVICE_ROW_HEIGHT);
		imageView.measure(imageWidth, height);

		// getWidth returns the size from the last layout, so on the first measure pass these calls
		// receive 0.
		FormatUtils.shrinkTextSize(this.addressView,
				this.addressView.getWidth(), 20);
		FormatUtils
				.shrinkTextSize(this.nameView, this.nameView.getWidth(), 20);

		setMeasuredDimension(width, height);
	}
}
