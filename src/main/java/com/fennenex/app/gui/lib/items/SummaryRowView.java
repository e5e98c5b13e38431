/*
 * One row of the summary cell, with two states chosen by setValues: a title with a subtitle
 * beneath it, or a single value. onLayout stacks the title above the subtitle and places the value
 * view over the top of the same area. This works because setValues leaves at most one of the two
 * states with text. onDraw stretches the bottom-cell bitmap behind the row.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;

/**
 * This class represents a row that shows either a title with a subtitle or a single value.
 */
public final class SummaryRowView extends BaseItemView {
	
	/**
	 * Static and shared by every instance; onDraw rewrites right and bottom each time, and the
	 * other edges stay 0 apart from destRect.left.
	 */
	private static final Rect sourceRect = new Rect(0, 0, 0, 0);
	private static final Rect destRect = new Rect(0, 0, 0, 0);
	private TextView titleView;
	private TextView subtitleView;
	private TextView valueView;
	/**
	 * Computed once at class load from the display density and truncated to int; at density 2.0
	 * the three heights are 220, 70 and 270 px.
	 */
	public static final int firstRowHeight = (int) (110 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	public static final int secondRowHeight = (int) (35 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/**
	 * The value row is 135 dp tall, against 110 + 35 = 145 dp for the title and subtitle together.
	 */
	public static final int thirdRowHeight = (int) (135 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	
	/**
	 * Creates the row with its three text views.
	 * 
	 * @param context The application context.
	 */
	public SummaryRowView(Context context) {
		super(context);
		
		setBackgroundColor(Color.TRANSPARENT);
		
		titleView = new TextView(context);
		titleView.setPadding(PaddingDimens.paddingLarge, 0, PaddingDimens.paddingStart, 0);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(Color.TRANSPARENT);
		titleView.setTextSize(13.0f);
		titleView.setTypeface(typeface);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		subtitleView = new TextView(context);
		subtitleView.setPadding(PaddingDimens.paddingLarge, 0, PaddingDimens.paddingStart, 0);
		subtitleView.setBackgroundColor(Color.TRANSPARENT);
		subtitleView.setTextColor(-1769440);
		subtitleView.setTextSize(13.0f);
		subtitleView.setTypeface(typeface);
		subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		valueView = new TextView(context);
		valueView.setBackgroundColor(Color.TRANSPARENT);
		valueView.setPadding(PaddingDimens.paddingLarge, 0, PaddingDimens.paddingStart, 0);
		valueView.setTextColor(-1769440);
		valueView.setTextSize(13.0f);
		valueView.setTypeface(typeface);
		valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		addView(titleView);
		addView(subtitleView);
		addView(valueView);
	}
	
	/**
	 * A null or empty array clears all three views. A non-empty values[0] shows the title, with
	 * values[1] as the subtitle only if it is present and non-empty, and clears the value.
	 * Otherwise a non-empty values[1] alone goes to the value view; for example, {"", "5"} shows
	 * "5" as the value. Any other input clears everything.
	 */
	public final void setValues(String[] values) {
		if(values != null && values.length != 0) {
			if(values[0].length() > 0) {
				titleView.setText(values[0]);
				
				if(values.length > 1 && values[1] != null && values[1].length() > 0) {
					subtitleView.setText(values[1]);
				} else {
					subtitleView.setText("");
				}
				
				valueView.setText("");
			} else if(values.length > 1 && values[1] != null && values[1].length() > 0) {
				titleView.setText("");
				subtitleView.setText("");
				valueView.setText(values[1]);
			} else {
				titleView.setText("");
				subtitleView.setText("");
				valueView.setText("");
			}
		} else {
			titleView.setText("");
			subtitleView.setText("");
			valueView.setText("");
		}
	}
	
	/**
	 * Runs only when the bounds changed. The value view starts at y 0, overlapping the title, and
	 * relies on setValues never filling both.
	 */
	protected final void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
		if(hasChanged) {
			titleView.layout(0, 0, right - left, firstRowHeight);
			subtitleView.layout(0, firstRowHeight, right - left, firstRowHeight + secondRowHeight);
			valueView.layout(0, 0, right - left, thirdRowHeight);
		}
	}
	
	/**
	 * Draws the cell background image inset by the small padding on both sides.
	 * 
	 * @param canvas The canvas to draw on.
	 */
	public final void onDraw(Canvas canvas) {
		// Unlike InputFormView, this uses the bottom-cell bitmap. With width 400 and paddingSmall
		// 5, it is drawn from x 5 to 395 over the full height.
		Bitmap cellImage = BitmapCache.getBolusRechnerBottomCell();
		int width = getWidth() - PaddingDimens.paddingSmall * 2;
		int offsetLeft = PaddingDimens.paddingSmall;
		sourceRect.right = cellImage.getWidth();
		sourceRect.bottom = cellImage.getHeight();
		destRect.left = offsetLeft;
		destRect.right = width + offsetLeft;
		destRect.bottom = getHeight();
		canvas.drawBitmap(cellImage, sourceRect, destRect, null);
	}
	
	/**
	 * Each child gets the full width and its fixed row height, and the row reports exactly the
	 * sizes taken from the parent's specs.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		titleView.setWidth(width);
		titleView.setHeight(firstRowHeight);
		titleView.measure(width, firstRowHeight);
		subtitleView.setWidth(width);
		subtitleView.setHeight(secondRowHeight);
		subtitleView.measure(width, secondRowHeight);
		valueView.setWidth(width);
		valueView.setHeight(thirdRowHeight);
		valueView.measure(width, thirdRowHeight);
		setMeasuredDimension(width, height);
	}
}
