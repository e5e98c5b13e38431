/*
 * Draws a strip one row high: a translucent filled rectangle and, when a label is set, that label
 * left-aligned at a fixed baseline. The paints are static and shared by every bar. The first
 * constructor sets their text size and colour and computes the baseline, and later bars reuse
 * them. setLabel stores the text and the highlight state, which onDraw reads to pick the fill
 * colour and the paint.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.fennenex.app.config.ButtonDimens;

public final class HeaderBar extends View
{
	private boolean highlighted;
	/**
	 * Shared by every bar, so onDraw sets its colour before each rectangle.
	 */
	private static final Paint fillPaint = new Paint();
	private String label;
	/**
	 * Replaced by the first constructor. RecordGrid measures label widths with it when
	 * ellipsizing, so this paint's text size is the one that width check uses.
	 */
	public static Paint labelPaint = new Paint();
	private static float baseline = 0.0F;
	private static Paint textPaint;

	// Constructors
	// -------------------------------------------------------------------------

	public HeaderBar(Context context)
	{
		super(context);

		setBackgroundColor(0xA6000000);

		// textPaint starts as null, so this setup runs only for the first bar constructed.
		if (textPaint == null)
		{
			fillPaint.setStyle(Paint.Style.FILL);
			textPaint = new Paint();
			labelPaint = new Paint();
			textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setColor(0xFFE5E5E5);
			labelPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
			labelPaint.setTextAlign(Paint.Align.LEFT);
			labelPaint.setColor(0xFFE5E5E5);
			fillPaint.setStyle(Paint.Style.FILL);
			// Centres the text size within one row. With defaultSpacing 48 and density 2, the text
			// size is 32 and the baseline is 48 - (48 - 32) / 2 = 40.
			baseline = ButtonDimens.defaultSpacing
					- ((ButtonDimens.defaultSpacing - 16 * context.getResources().getDisplayMetrics().density) / 2);
		}

		setFocusable(false);
	}

	// Methods
	// -------------------------------------------------------------------------

	public void setLabel(final String label, final boolean highlighted)
	{
		this.label = label;
		this.highlighted = highlighted;
	}

	// Override methods
	// -------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.highlighted == true)
		{
			HeaderBar.fillPaint.setColor(0x66202020);
		}
		else
		{
			HeaderBar.fillPaint.setColor(0xB3303030);
		}
		// The fill covers only the top defaultSpacing pixels, whatever height the bar was measured
		// to.
		canvas.drawRect(0, 0, getMeasuredWidth(), ButtonDimens.defaultSpacing, HeaderBar.fillPaint);

		if (this.label != null)
		{
			if (this.highlighted == true)
			{
				canvas.drawText(this.label, 5, HeaderBar.baseline, HeaderBar.textPaint);
			}
			else
			{
				canvas.drawText(this.label, 5, HeaderBar.baseline, HeaderBar.labelPaint);
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Takes both sizes straight from the specs.
		this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
