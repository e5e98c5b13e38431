/*
 * Draws one column of a timetable-style grid: alternating row stripes, then short text cells taken
 * from a RecordTable, one per row. setData supplies the column's position, row count, row layout
 * and records, and must run before onDraw has anything to show; onMeasure records the width the
 * stripes span. Fixed rows come first, each placed by its own ColumnConfig field, and the dynamic
 * items follow from firstItemRow onward. Paints and the text baseline are static, so all instances
 * share them, and a tap calls back to PageHost with this column's position.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.layout.ColumnConfig;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class LessonRowView extends View {

	/**
	 * Baseline of the first text row, centring the text in one spacing-tall row; e.g. spacing 48
	 * and density 2 give text size 32 and startY = 48 - (48 - 32) / 2 = 40.
	 */
	private static float startY = 0.0f;

	private static Paint oddPaint;
	private static Paint evenPaint;

	private int index;	
	private RecordTable lessons;
	private int count;
	private String title;
	private ColumnConfig columns;
	
	private Context context = null;	
	private static final Paint fillPaint = new Paint();
	private int width = 0;
	private PageHost callback = null;
	
	
	public LessonRowView(Context c, PageHost cb) {
		super(c);		

		context = c;
		callback = cb;

		this.setBackgroundColor(0xA6000000);

		// Runs only for the first instance, so the density of that instance's context sets the
		// text size and startY for every later one.
		if (oddPaint == null) {
			oddPaint = new Paint();
			evenPaint = new Paint();
			oddPaint.setTextSize(16.0f * context.getResources().getDisplayMetrics().density);
			oddPaint.setTextAlign(Paint.Align.CENTER);
			oddPaint.setColor(0xFFE5E5E5);
			evenPaint.setTextSize(16.0f * context.getResources().getDisplayMetrics().density);
			evenPaint.setTextAlign(Paint.Align.CENTER);
			evenPaint.setColor(0xFFE5E5E5);
			fillPaint.setStyle(Paint.Style.FILL);

			startY = ButtonDimens.defaultSpacing - ((ButtonDimens.defaultSpacing - 16.0f * context.getResources().getDisplayMetrics().density) / 2.0f);
		}

		setFocusable(false);
	}

	/**
	 * Cuts any text longer than five characters to its first three plus "..", e.g. "123.45"
	 * becomes "123..", then picks the paint by the parity of the row index.
	 */
	private static void drawCell(Canvas canvas, String content, int count, int x, float y) {
		// adjust length of columns
		if (content.length() > 5) {
			content = content.substring(0, 3) + "..";
		}

		// draw column item
		if (count % 2 == 1) {
			canvas.drawText(content, x, y, oddPaint);
		} else {
			canvas.drawText(content, x, y, evenPaint);	
		}
	}
	
	
	/**
	 * Stores the column's data for the next onDraw; an elementCount of zero makes onDraw draw
	 * nothing.
	 */
	public final void setData(int pos, int elementCount, ColumnConfig columnCfg, RecordTable records, String lessonTitle) {
	    index = pos;
		count = elementCount;
		lessons = records;
		title = lessonTitle;
		columns = columnCfg;
	}

	
	/**
	 * Paints count stripes, then the text; with no records only the stripes appear.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		if (count > 0) {
			Context c = context;
			RecordTable d = lessons;
			ColumnConfig cc = columns;
			int s = count;
			int w = width;
			String t = title;

			// draw lines
			float y = 0.0f;
			for (int i = 0; i < s; i++) {
				if (i % 2 == 1) {
					fillPaint.setColor(0x66202020);
				} else {
					fillPaint.setColor(0xB3303030);
				}
				canvas.drawRect(0.0f, y, w, y + ButtonDimens.defaultSpacing, fillPaint);
				y += ButtonDimens.defaultSpacing;
			}

			if (d != null) {
				// initialize variables
				int x = ButtonDimens.tabHeight / 2;
				// Dynamic items are drawn in this list's order, one row each from
				// firstItemRow onward.
				Vector<Element> elements = FormatUtils.getActiveItems(c);
				// Text rows are placed from the baseline, not from the stripe tops.
				y = startY;

				// draw text
				if (cc.headerRow >= 0) {
					int itemIndex = cc.headerRow;
					
					// The title is drawn only when the table's version is above zero, but its row
					// is still kept.
					if (d.getVersion() > 0) {
						// adjust length of columns
						String content = t;
						if (content.length() > 5) {
							content = content.substring(0, 3) + "..";
						}

						// draw column item
						if (itemIndex % 2 == 1) {
							canvas.drawText(content, x, y, oddPaint);
						} else {
							canvas.drawText(content, x, y, evenPaint);	
						}
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.eventRow >= 0) {
					int itemIndex = cc.eventRow;
					Record r = RecordTable.getRecordType2(d);

					if (r != null) {
						drawCell(canvas, r.getValue(), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.beKheRow >= 0) {
					int itemIndex = cc.beKheRow;
					Record r = RecordTable.getRecordType3(d);

					if (r != null) {
						drawCell(canvas, FormatUtils.formatSum(r.getValue(), c), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.bolusRow >= 0) {
					int itemIndex = cc.bolusRow;
					Record r = RecordTable.getRecordType4(d);

					if (r != null) {
						drawCell(canvas, r.getValue(), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.basalRow >= 0) {
					int itemIndex = cc.basalRow;
					Record r = RecordTable.getRecordType5(d);

					if (r != null) {
						drawCell(canvas, r.getValue(), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.bloodPressureRow >= 0) {
					int itemIndex = cc.bloodPressureRow;
					Record r = RecordTable.getRecordType6(d);

					if (r != null) {
						drawCell(canvas, r.getValue(), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}
				if (cc.sportRow >= 0) {
					int itemIndex = cc.sportRow;
					Record r = RecordTable.getRecordType8(d);
					
					if (r != null) {
						drawCell(canvas, r.getValue(), itemIndex, x, y);
					}
					y += ButtonDimens.defaultSpacing;
				}

				// draw dynamic items
				int itemIndex = cc.firstItemRow;
				// Dynamic items restart from their own row, e.g. firstItemRow 7 puts the first at
				// startY + 7 * spacing, whatever the fixed rows left in y.
				y = startY + ButtonDimens.defaultSpacing * itemIndex;
				for (Element g : elements) {
					String content;
					
					// The element's level is the key used to find its record.
					Record r = RecordTable.getRecord(d, Integer.valueOf(g.getLevel()));
					if (r != null) {
						if (g.getIndex() == Element.MODE_3) {
						    // translate true / false for boolean fields
						    if (r.getValue().equals(Element.TRUE_TEXT)) {
						        content = Translations.getInstance(c).getText(c, "926");
						    } else {
                                content = Translations.getInstance(c).getText(c, "927");
                            }
						} else {
						    // otherwise draw the raw value
						    content = r.getValue();
						}

						drawCell(canvas, content, itemIndex, x, y);
					}
					// Row index and y advance even for an element with no record, keeping each
					// element on its fixed row.
					itemIndex++;
					y += ButtonDimens.defaultSpacing;
				}				
			}
		}
	}
	

	/**
	 * Takes both spec sizes as given and keeps the width so onDraw's stripes span the whole view.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		this.width = width;
		setMeasuredDimension(width, height);
	}

	
	/**
	 * Returning true for every other action keeps this view receiving the gesture until ACTION_UP,
	 * which selects the page and then returns false.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			callback.selectPage(index);
			return false;
		}

		return true;
	}
}
