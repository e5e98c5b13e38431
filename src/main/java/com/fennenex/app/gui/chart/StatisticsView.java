/*
 * Shows a statistics panel: a translated title with the glucose unit, three rows pairing labels
 * with count, minimum, maximum, average, standard deviation and grade, and a row of four
 * percentages, all drawn over a gradient, a stretched table bitmap and four colored sphere icons,
 * with a chart button at the top right. setStatistics stores the data and refreshValues writes it
 * into the text views, so new numbers show only after both have run. onMeasure derives the column
 * sizes and columnGap that onLayout and onDraw reuse to place cells, percentages and icons. Taps
 * that end near where they started, and the chart button, both go to the one listener given to the
 * constructor.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennenex.app.config.ImageDimens;
import com.fennenex.app.gui.lib.IconButton;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.strings.Translations;

/*
 * View for statistics calculated over a time range.
 */

public final class StatisticsView extends PickerLayout {

	// values of position and size
	private static final int margin = (int) (10 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	/**
	 * Like margin, each size is a dp value times the display density of ContextHolder's context,
	 * computed once when the class loads; at density 2 this gap is 10 px and rowHeight below is 60
	 * px.
	 */
	private static final int smallGap = (int) (5 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int rowHeight = (int) (30 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int bigRowHeight = (int) (85 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int iconPadding = (int) (5 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int iconMargin = (int) (5 * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);
	// width of columns on the left and right hand side
	private static int columnWidth = 0;
	/**
	 * Both column widths are static, so all instances share them and each onMeasure or onLayout
	 * pass overwrites them with values for its own width.
	 */
	private static int wideColumnWidth = 0;

	// pre-allocated objects
	private static final Rect backgroundRect = new Rect(0, 0, 0, 0);
	/**
	 * Class loading also reads the table and yellow sphere bitmaps from BitmapCache, so those must
	 * be available before this class is first used; the whole table bitmap is the source area when
	 * onDraw stretches it.
	 */
	private static final Rect bitmapSrcRect = new Rect(0, 0, BitmapCache
			.getPieStatisticInfoTable().getWidth(), BitmapCache
			.getPieStatisticInfoTable().getHeight());
	private static final Rect bitmapDstRect = new Rect(margin, smallGap, 0, 0);
	/**
	 * Shared by all instances; onDraw puts a new gradient shader on it whenever the drawn height
	 * differs from lastHeight.
	 */
	private static final Paint backgroundPaint = new Paint();
	/**
	 * The yellow sphere's size is the source rectangle for all four spheres, which onDraw draws
	 * through these same two rectangles.
	 */
	private static final Rect iconSrcRect = new Rect(0, 0, BitmapCache
			.getSphereYellow().getWidth(), BitmapCache.getSphereYellow()
			.getHeight());
	private static final Rect iconDstRect = new Rect(margin, smallGap, 0, 0);

	// additional objects
	private Context context;

	// statistics data
	private SummaryData statistics;

	// background color
	private LinearGradient gradient;
	/**
	 * -1 never equals a real height, so the first onDraw always builds the gradient.
	 */
	private int lastHeight = -1;

	// views
	private TextView titleView;
	private TextView leftLabel1, leftLabel2, leftLabel3;
	private TextView rightLabel1, rightLabel2, rightLabel3;
	private TextView countText, lowText, highText;
	private TextView firstText, secondText, thirdText;
	private TextView percentView1, percentView2, percentView3, percentView4;
	/**
	 * Height of each of the three data rows, fixed once in the constructor.
	 */
	private int lineHeight;
	/**
	 * Horizontal step between the four sphere icons and between the percentage cells; -1 means not
	 * yet computed.
	 */
	private int columnGap;
	private IconButton chartIcon;
	private View.OnClickListener listener;
	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to decide whether the touch was a
	 * click.
	 */
	private float touchDownX;

	/*
	 * Constructor.
	 */
	public StatisticsView(Context context, View.OnClickListener listener) {
		super(context);
		// store instances
		this.context = context;
		this.listener = listener;

		// set black as background
		setBackgroundColor(Color.BLACK);

		// create views for statistics
		titleView = new TextView(context);
		titleView.setTextSize(18.0f);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(5, 0, 0, 0);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Each label later shares its layout cell with one value view; labels align left and
		// values align right with 5 px padding, so both fit in one cell.
		leftLabel1 = new TextView(context);
		leftLabel2 = new TextView(context);
		leftLabel3 = new TextView(context);
		rightLabel1 = new TextView(context);
		rightLabel2 = new TextView(context);
		rightLabel3 = new TextView(context);
		leftLabel1.setTextSize(12.0f);
		leftLabel1.setTextColor(Color.WHITE);
		leftLabel1.setPadding(5, 0, 0, 0);
		leftLabel1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		leftLabel2.setTextSize(12.0f);
		leftLabel2.setTextColor(Color.WHITE);
		leftLabel2.setPadding(5, 0, 0, 0);
		leftLabel2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		leftLabel3.setTextSize(12.0f);
		leftLabel3.setTextColor(Color.WHITE);
		leftLabel3.setPadding(5, 0, 0, 0);
		leftLabel3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		rightLabel1.setTextSize(12.0f);
		rightLabel1.setTextColor(Color.WHITE);
		rightLabel1.setPadding(5, 0, 0, 0);
		rightLabel1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		rightLabel2.setTextSize(12.0f);
		rightLabel2.setTextColor(Color.WHITE);
		rightLabel2.setPadding(5, 0, 0, 0);
		rightLabel2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		rightLabel3.setTextSize(12.0f);
		rightLabel3.setTextColor(Color.WHITE);
		rightLabel3.setPadding(5, 0, 0, 0);
		rightLabel3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		countText = new TextView(context);
		lowText = new TextView(context);
		highText = new TextView(context);
		firstText = new TextView(context);
		secondText = new TextView(context);
		thirdText = new TextView(context);
		countText.setTextSize(12.0f);
		// Values take the font color from SettingsStore instead of white, and setStatistics reads
		// it again for each new data set.
		countText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		countText.setPadding(0, 0, 5, 0);
		countText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lowText.setTextSize(12.0f);
		lowText.setTextColor(SettingsStore.getInstance(context).getFontColor());
		lowText.setPadding(0, 0, 5, 0);
		lowText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		highText.setTextSize(12.0f);
		highText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		highText.setPadding(0, 0, 5, 0);
		highText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		firstText.setTextSize(12.0f);
		firstText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		firstText.setPadding(0, 0, 5, 0);
		firstText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		secondText.setTextSize(12.0f);
		secondText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		secondText.setPadding(0, 0, 5, 0);
		secondText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		thirdText.setTextSize(12.0f);
		thirdText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		thirdText.setPadding(0, 0, 5, 0);
		thirdText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		percentView1 = new TextView(context);
		percentView2 = new TextView(context);
		percentView3 = new TextView(context);
		percentView4 = new TextView(context);
		percentView1.setTextSize(12.0f);
		percentView1.setTextColor(Color.WHITE);
		percentView1.setPadding(0, 0, 0, 0);
		percentView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		percentView2.setTextSize(12.0f);
		percentView2.setTextColor(Color.WHITE);
		percentView2.setPadding(0, 0, 0, 0);
		percentView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		percentView3.setTextSize(12.0f);
		percentView3.setTextColor(Color.WHITE);
		percentView3.setPadding(0, 0, 0, 0);
		percentView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		percentView4.setTextSize(12.0f);
		percentView4.setTextColor(Color.WHITE);
		percentView4.setPadding(0, 0, 0, 0);
		percentView4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// The three data rows split the space between the title row and the big row: at density 1
		// this is (85 - 30) / 3 = 18 px, and the 1 px remainder stays empty below the third row.
		lineHeight = (bigRowHeight - rowHeight) / 3;
		// Marks columnGap as not yet computed, which is what the check in onLayout tests for.
		columnGap = -1;

		// Labels are filled before the view registers with DisplaySettings; refresh repeats this
		// same pair when the view is found unregistered.
		loadLabels();

		// register display
		DisplaySettings.getInstance().registerView(this);

		// button icon
		chartIcon = new IconButton(context);
		// The chart button sends its clicks to the same listener that onTouchEvent calls for a tap
		// on the panel.
		chartIcon.setOnClickListener(listener);

		// add elements to view
		addView(titleView);
		addView(leftLabel1);
		addView(leftLabel2);
		addView(leftLabel3);
		addView(rightLabel2);
		addView(rightLabel1);
		addView(rightLabel3);
		addView(countText);
		addView(lowText);
		addView(highText);
		addView(secondText);
		addView(firstText);
		addView(thirdText);
		addView(percentView1);
		addView(percentView2);
		addView(percentView3);
		addView(percentView4);
		addView(chartIcon);
	}

	/*
	 * Load and set labels.
	 */
	private void loadLabels() {
		// Labels are looked up by numeric key in Translations, so each call picks up the texts of
		// the current language.
		leftLabel1.setText(Translations.getInstance(context).getText(context,
				"88"));
		leftLabel2.setText(Translations.getInstance(context).getText(context,
				"86"));
		leftLabel3.setText(Translations.getInstance(context).getText(context,
				"87"));
		rightLabel1.setText(Translations.getInstance(context).getText(context,
				"89"));
		rightLabel2.setText(Translations.getInstance(context).getText(context,
				"163"));
		rightLabel3.setText(Translations.getInstance(context).getText(context,
				"90"));
	}

	/*
	 * Force an update of this view.
	 */
	public void refreshValues() {
		// A glucose unit setting of 0 means mg/dl and any other value mmol/l; the same test below
		// picks whole or one-decimal minimum and maximum.
		String unit = "mg/dl";
		if (ProfileSettings.getInstance(context).getGlucoseUnit() != 0) {
			unit = "mmol/l";
		}
		// create statistics title
		titleView.setText(Translations.getInstance(context).getText(context,
				"119")
				+ " (" + unit + ")");
		// The width passed is the title's current width, which stays 0 until the view has been
		// laid out.
		FormatUtils.shrinkTextSize(titleView, titleView.getWidth(), 18);
		// Without data every value shows zero instead of keeping the numbers from the previous
		// data set.
		if (statistics == null) {
			// reset all numbers
			countText.setText("0");
			lowText.setText("0");
			highText.setText("0");
			firstText.setText("0");
			secondText.setText("0");
			thirdText.setText("0");
			percentView1.setText("0%");
			percentView2.setText("0%");
			percentView3.setText("0%");
			percentView4.setText("0%");
		} else {
			// set statistic values
			countText.setText(String.valueOf(statistics.getCount()));
			// The int cast drops the fraction, so a minimum of 99.7 mg/dl shows as 99.
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				// without decimals
				lowText.setText(String.valueOf((int)statistics.getMinValue()));
				highText.setText(String.valueOf((int)statistics.getMaxValue()));
			} else {
				lowText.setText(String.valueOf(FormatUtils
						.formatOneDecimal(statistics.getMinValue())));
				highText.setText(String.valueOf(FormatUtils
						.formatOneDecimal(statistics.getMaxValue())));
			}
			firstText.setText(FormatUtils.formatOneDecimal(statistics
					.getAverage()));
			secondText.setText(FormatUtils.formatOneDecimal(statistics
					.getStdDev()));
			thirdText.setText(FormatUtils.formatOneDecimal(statistics.getGrade()));
			// The four cells read the first, second, third and last distribution entries, so the
			// list needs at least three entries; each cell sits beside the sphere drawn at the
			// same columnGap step in onDraw.
			percentView1.setText(statistics.getDistribution().firstElement()
					+ "%");
			percentView2.setText(statistics.getDistribution().elementAt(1)
					+ "%");
			percentView3.setText(statistics.getDistribution().elementAt(2)
					+ "%");
			percentView4.setText(statistics.getDistribution().lastElement()
					+ "%");
		}
	}

	/*
	 * Set new set of statistical data.
	 */
	public void setStatistics(SummaryData statistics) {
		// Text colors are read again here so a font color changed in settings applies the next
		// time data arrives; the numbers themselves update only on refreshValues().
		this.statistics = statistics;
		countText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		lowText.setTextColor(SettingsStore.getInstance(context).getFontColor());
		highText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		firstText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		secondText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
		thirdText.setTextColor(SettingsStore.getInstance(context)
				.getFontColor());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#release()
	 */
	@Override
	public void release() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennenex.app.gui.lib.PickerLayout#refresh()
	 */
	@Override
	public void refresh() {
		// Labels are reloaded and the view registered again only when DisplaySettings reports it
		// unregistered, so other refreshes change nothing.
		if (DisplaySettings.getInstance().isUnregistered(this)) {
			// update labels
			loadLabels();
			// reRegister
			DisplaySettings.getInstance().registerView(this);
		}
	}

	/*
	 * Draw the background.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// create a gradient once the height is known
		if (lastHeight != getHeight()) {
			lastHeight = getHeight();
			gradient = new LinearGradient(0, 0, 0, lastHeight, Color.BLACK,
					0xFF333333, Shader.TileMode.MIRROR);
			backgroundPaint.setShader(gradient);
		}

		// draw background
		backgroundRect.right = getWidth();
		backgroundRect.bottom = getHeight();
		canvas.drawRect(backgroundRect, backgroundPaint);

		// draw table on background
		Bitmap statisticsIcon = BitmapCache.getPieStatisticInfoTable();
		// The table bitmap is stretched from (margin, smallGap) to the right margin and the bottom
		// edge, whatever its own aspect ratio.
		bitmapDstRect.right = getWidth() - margin;
		bitmapDstRect.bottom = getHeight();
		canvas.drawBitmap(statisticsIcon, bitmapSrcRect, bitmapDstRect, null);
		// draw yellow icon
		int left = margin + 5;
		int top = ImageDimens.thumbnailWidth - rowHeight;
		Bitmap icon = BitmapCache.getSphereYellow();
		top += (rowHeight - icon.getHeight()) / 2;
		iconDstRect.left = left;
		iconDstRect.top = top;
		iconDstRect.right = left + icon.getWidth();
		iconDstRect.bottom = top + icon.getHeight();
		canvas.drawBitmap(icon, iconSrcRect, iconDstRect, null);
		// draw green icon
		iconDstRect.left += columnGap;
		iconDstRect.right += columnGap;
		canvas.drawBitmap(BitmapCache.getSphereGreen(), iconSrcRect, iconDstRect, null);
		// draw orange icon
		iconDstRect.left += columnGap;
		iconDstRect.right += columnGap;
		canvas.drawBitmap(BitmapCache.getSphereOrange(), iconSrcRect, iconDstRect, null);
		// draw red icon
		iconDstRect.left += columnGap;
		iconDstRect.right += columnGap;
		canvas.drawBitmap(BitmapCache.getSphereRed(), iconSrcRect, iconDstRect, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennenex.app.gui.lib.PickerLayout#onLayout(boolean, int, int, int,
	 * int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Positions are recomputed only when the bounds change.
		if (changed) {
			// calculate column gap (only once)
			if (columnGap < 0) {
				// At density 1 with a width of 360: (360 - 20 - 10) / 4 = 82 px after integer
				// division.
				columnGap = right - left - margin * 2 - 10;
				columnGap /= 4;
			}
			// calculate sizes of text areas
			float factor = (right - left - margin)
					/ (float) BitmapCache.getPieStatisticInfoTable().getWidth();
			// factor scales the table bitmap to the width inside one margin; with a width of 360,
			// margin 10 and a 350 px wide bitmap it is 1.0, so at density 1 the left column is 170
			// px and the right one 126 px.
			columnWidth = (int) (170 * factor * ContextHolder.getAnyContext()
					.getResources().getDisplayMetrics().density);
			wideColumnWidth = (int) (126 * factor * ContextHolder
					.getAnyContext().getResources().getDisplayMetrics().density);

			// add statistics views
			titleView.layout(margin, smallGap, right - left - margin, smallGap
					+ rowHeight);

			// Data rows start right under the title; the left cell holds leftLabel1/countText,
			// leftLabel2/lowText, leftLabel3/highText, the right cell rightLabel2/secondText,
			// rightLabel1/firstText, rightLabel3/thirdText, and right cells reach the right margin
			// rather than wideColumnWidth.
			top = smallGap + rowHeight;
			leftLabel1.layout(margin, top, margin + columnWidth, top
					+ lineHeight);
			rightLabel2.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);
			countText.layout(margin, top, margin + columnWidth,
					top + lineHeight);
			secondText.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);
			top += lineHeight;
			leftLabel2.layout(margin, top, margin + columnWidth, top
					+ lineHeight);
			rightLabel1.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);
			lowText.layout(margin, top, margin + columnWidth, top + lineHeight);
			firstText.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);
			top += lineHeight;
			leftLabel3.layout(margin, top, margin + columnWidth, top
					+ lineHeight);
			rightLabel3.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);
			highText.layout(margin, top, margin + columnWidth, top + lineHeight);
			thirdText.layout(margin + columnWidth, top, right - left - margin,
					top + lineHeight);

			// Percentages sit below the big row, at 5 + 85 = 90 px at density 1; the first cell
			// starts 5 px past a sphere placed 5 px after the margin, and each further cell is
			// columnGap to the right.
			top = smallGap + bigRowHeight;
			int percentLeft = margin + 5 + BitmapCache.getSphereRed().getWidth() + 5;
			percentView1.layout(percentLeft, top, percentLeft + columnGap, top + rowHeight);
			percentLeft += columnGap;
			percentView2.layout(percentLeft, top, percentLeft + columnGap, top + rowHeight);
			percentLeft += columnGap;
			percentView3.layout(percentLeft, top, percentLeft + columnGap, top + rowHeight);
			percentLeft += columnGap;
			percentView4.layout(percentLeft, top, percentLeft + columnGap, top + rowHeight);

			//chart button 
			top = smallGap + (int) (iconPadding);
			int width = rowHeight - iconPadding * 2;
			if (width < 20) {
				//icon too small
				top = smallGap + 3;
				width = rowHeight - 6;
			}
			chartIcon.layout(right - left - margin - width - iconMargin, top,
					right - left - margin - iconMargin, top + width);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fennenex.app.gui.lib.PickerLayout#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unlike onLayout, this recomputes columnGap on every pass from the measured width, for
		// example 82 px for a width of 360 at density 1.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// calculate column gap
		columnGap = width - margin * 2 - 10;
		columnGap /= 4;
		// calculate sizes of text areas
		float factor = (width - margin)
				/ (float) BitmapCache.getPieStatisticInfoTable().getWidth();
		columnWidth = (int) (170 * factor * ContextHolder.getAnyContext()
				.getResources().getDisplayMetrics().density);
		wideColumnWidth = (int) (126 * factor * ContextHolder.getAnyContext()
				.getResources().getDisplayMetrics().density);

		// set sizes of statistics views
		titleView.setWidth(width - margin * 2);
		titleView.setHeight(rowHeight);
		// Left cells use columnWidth and right cells wideColumnWidth, both for the fixed TextView
		// size and for the measure call.
		leftLabel1.setWidth(columnWidth);
		leftLabel1.setHeight(lineHeight);
		countText.setWidth(columnWidth);
		countText.setHeight(lineHeight);
		leftLabel2.setWidth(columnWidth);
		leftLabel2.setHeight(lineHeight);
		lowText.setWidth(columnWidth);
		lowText.setHeight(lineHeight);
		leftLabel3.setWidth(columnWidth);
		leftLabel3.setHeight(lineHeight);
		highText.setWidth(columnWidth);
		highText.setHeight(lineHeight);
		rightLabel2.setWidth(wideColumnWidth);
		rightLabel2.setHeight(lineHeight);
		secondText.setWidth(wideColumnWidth);
		secondText.setHeight(lineHeight);
		rightLabel1.setWidth(wideColumnWidth);
		rightLabel1.setHeight(lineHeight);
		firstText.setWidth(wideColumnWidth);
		firstText.setHeight(lineHeight);
		rightLabel3.setWidth(wideColumnWidth);
		rightLabel3.setHeight(lineHeight);
		thirdText.setWidth(wideColumnWidth);
		thirdText.setHeight(lineHeight);

		// measure children
		titleView.measure(widthMeasureSpec - margin * 2, rowHeight);
		leftLabel1.measure(columnWidth, lineHeight);
		leftLabel2.measure(columnWidth, lineHeight);
		leftLabel3.measure(columnWidth, lineHeight);
		rightLabel2.measure(wideColumnWidth, lineHeight);
		rightLabel1.measure(wideColumnWidth, lineHeight);
		rightLabel3.measure(wideColumnWidth, lineHeight);
		countText.measure(columnWidth, lineHeight);
		lowText.measure(columnWidth, lineHeight);
		highText.measure(columnWidth, lineHeight);
		secondText.measure(wideColumnWidth, lineHeight);
		firstText.measure(wideColumnWidth, lineHeight);
		thirdText.measure(wideColumnWidth, lineHeight);
		// Width of each percentage cell is the gap step minus one sphere and 5 px, for example 82
		// - 20 - 5 = 57 with a 20 px sphere.
		int icon = columnGap - BitmapCache.getSphereRed().getWidth() - 5;

		percentView1.setWidth(icon);
		percentView1.setHeight(rowHeight);
		percentView2.setWidth(icon);
		percentView2.setHeight(rowHeight);
		percentView3.setWidth(icon);
		percentView3.setHeight(rowHeight);
		percentView4.setWidth(icon);
		percentView4.setHeight(rowHeight);

		percentView1.measure(icon, rowHeight);
		percentView2.measure(icon, rowHeight);
		percentView3.measure(icon, rowHeight);
		percentView4.measure(icon, rowHeight);

		//chart button 
		int w = rowHeight - iconPadding * 2;
		if (w < 20) {
			//icon too small
			w = rowHeight - 6;
		}
		chartIcon.measure(w, w);
		
		//and set dimensions
		setMeasuredDimension(width, height);
	}

	/*
	 * Simple listener: a touch that ends close to where it started counts as a click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of the gesture coming to this view; only an ACTION_UP that
		// counts as a click returns false.
		boolean va = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//store position
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only horizontal travel is checked: a release 15 px from the down position counts as
			// a click, a 30 px horizontal swipe does not.
			if (Math.abs(touchDownX - event.getX()) < 20) {
				//start listener for proper 'click' on element
				listener.onClick(this);
				va = false;
			}
		}
		return va;
	}
}
