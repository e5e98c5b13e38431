package com.fennenex.app.gui.devices;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page showing a device.
 */
final class DevicePreviewContent extends ViewGroup {

	/**
	 * The view that contains this page.
	 */
	final DevicePreviewView owner;

	/**
	 * Constructs a new page showing a device.
	 * 
	 * @param view
	 *            The parent view of this view.
	 * @param context
	 *            The context in which the view is created.
	 */
	public DevicePreviewContent(final DevicePreviewView view,
			final Context context) {
		super(context);
		owner = view;
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Draws the device information.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw the background rectangle
		canvas.drawRect(owner.headerRect, owner.backgroundPaint);

		// draw the photo to the left of the title
		canvas.drawBitmap(owner.photo, owner.photoRect, owner.imageRect, owner.backgroundPaint);

		// draw the device name within the title
		owner.titlePaint.getTextBounds(owner.title, 0, owner.title.length(), owner.textBounds);
		// Text is centred on the rectangle's midpoint because of the CENTER alignment. Subtracting
		// exactCenterY, which is negative for text above the baseline, moves the baseline down so
		// that the glyphs are centred vertically in the bar.
		canvas.drawText(owner.title, owner.titleRect.left + (owner.titleRect.right - owner.titleRect.left) / 2,
				owner.headerRect.height() / 2 - owner.textBounds.exactCenterY(), owner.titlePaint);

		// draw the subtitle information within the title rectangle on the top of
		// the page
		owner.subtitlePaint.getTextBounds(owner.subtitle, 0, owner.subtitle.length(), owner.textBounds);
		// The subtitle is centred vertically on the bar's bottom edge, so half of it extends below
		// the bar.
		canvas.drawText(owner.subtitle, owner.subtitleRect.left + (owner.subtitleRect.right - owner.subtitleRect.left) / 2,
				owner.headerRect.bottom + owner.textBounds.exactCenterY(),
				owner.subtitlePaint);

		// determine the vertical boundary used for drawing the result in the
		// center of the body rectangle
		owner.labelPaint.getTextBounds(owner.label, 0, owner.label.length(), owner.textBounds);
		// The baseline is computed from the label's bounds so that the detail and the footnote
		// line up with the label.
		float baseline = owner.bodyRect.top
				+ (owner.bodyRect.bottom - owner.bodyRect.top) / 2 - owner.textBounds.exactCenterY();

		// draw result label at the vertical center of the body for the left
		// part of the result
		canvas.drawText(owner.label, ((owner.bodyRect.right - owner.bodyRect.left) / 2),
				(owner.bodyRect.top + (owner.bodyRect.bottom - owner.bodyRect.top) / 2 - owner.textBounds
						.exactCenterY()), owner.labelPaint);

		// draw the result value to the right of the label
		canvas.drawText(owner.detail, ((owner.bodyRect.right - owner.bodyRect.left) / 2)
				+ owner.textBounds.exactCenterX() + DevicePreviewView.detailGap, baseline,
				owner.detailPaint);

		// draw footnote below the result
		owner.footnotePaint.getTextBounds(owner.footnote, 0, owner.footnote.length(), owner.textBounds);
		// The footnote goes one footnote text height plus lineSpacing below the label's baseline.
		canvas.drawText(owner.footnote, ((owner.bodyRect.right - owner.bodyRect.left) / 2), baseline
				+ owner.textBounds.bottom - owner.textBounds.top + DevicePreviewView.lineSpacing,
				owner.footnotePaint);
	}

	/**
	 * Lays out the children views.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// set up rectangle that is used for drawing the background rectangle
		owner.headerRect.set(0, 0, right - left, DevicePreviewView.barHeight);

		// set up rectangle that is used for drawing the subtitle
		owner.subtitleRect.set(owner.imageRect.right, DevicePreviewView.barHeight
				- DevicePreviewView.titleOverlap, right - left, DevicePreviewView.barHeight);

		// set up rectangle that is used for drawing the device name. It is used
		// on the right of the photo of the device and is supposed to be
		// large enough for showing one line of text
		owner.titleRect.set(owner.imageRect.right, 0, right - left, DevicePreviewView.barHeight);

		// center the body between the title bar and the footer, but never above
		// the bottom of the title bar
		int bodyTop = DevicePreviewView.barHeight
				+ (bottom - top - DevicePreviewView.barHeight
						- DevicePreviewView.footerHeight - DevicePreviewView.bodyHeight) / 2;

		// If the height is too small the result falls below barHeight, so it is clamped to keep
		// the body out of the title bar.
		if (bodyTop < DevicePreviewView.barHeight)
			bodyTop = DevicePreviewView.barHeight;

		// set up the body rectangle based on its top coordinate and the height
		owner.bodyRect.set(0, bodyTop, right - left, bodyTop + DevicePreviewView.bodyHeight);

		// infoView occupies a 50px strip at the bottom; here right and bottom are in the parent's
		// coordinates, not relative ones.
		owner.infoView.layout(0, bottom - 50, right, bottom);
	}

	/**
	 * Determines the size of the view and its child views.
	 */
	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {

		// Only infoView is measured; the rest of the page is drawn directly rather than built from
		// child views.
		int width = View.MeasureSpec.getSize(widthSpec);
		int height = View.MeasureSpec.getSize(heightSpec);

		// measure child views
		owner.infoView.measure(width, 50);

		// set dimensions of this view
		setMeasuredDimension(width, height);

	}

}
