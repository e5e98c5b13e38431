/*
 * Places one LessonRowView for each page of the PageHost side by side, each tabHeight wide and
 * nextRow rows tall. Up to two HeaderBar strips span all of them, one for the weight row and one
 * for the remark row. buildLayout assigns row indices in a ColumnConfig, recreates the cells and
 * bars, and clears the autoSave flag. refresh rebuilds when that flag is set again, and otherwise
 * invalidates when the animations flag is set. onLayout fills the cells from the host's rows and
 * sets the bar labels from the host's columns.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.view.View;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.layout.ColumnConfig;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class RecordGrid extends PickerLayout
{
	private PageHost source;
	private LessonRowView[] cells;
	private Context context;
	private HeaderBar headerBar = null;
	private HeaderBar footerBar = null;
	private boolean showHeader;
	private ColumnConfig layout;
	/**
	 * Number of rows the cells cover: the header, the enabled sections and the active items. The
	 * weight and remark bars take indices from here on.
	 */
	int nextRow = 0;

	// Constructors
	// -------------------------------------------------------------------------

	public RecordGrid(Context context, PageHost source, final boolean showHeader)
	{
		super(context);

		this.context = context;
		this.source = source;
		this.showHeader = showHeader;

		setBackgroundColor(0xA6000000);

		buildLayout();

		DisplaySettings.getInstance().setAnimations(false);
	}

	// Helper methods
	// -------------------------------------------------------------------------

	private ColumnConfig buildLayout()
	{
		this.nextRow = 0;
		this.layout = new ColumnConfig();

		// Each build starts with 30 fresh cells. onLayout grows this when the host reports more
		// pages.
		allocateCells(30);

		if (this.showHeader == true)
		{
			this.layout.headerRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isEventVisible())
		{
			this.layout.eventRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isBeKheVisible())
		{
			this.layout.beKheRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isBolusVisible())
		{
			this.layout.bolusRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isBasalVisible())
		{
			this.layout.basalRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isBloodPressureVisible())
		{
			this.layout.bloodPressureRow = this.nextRow;
			this.nextRow++;
		}

		if (SettingsStore.getInstance(this.context).isSportVisible())
		{
			this.layout.sportRow = this.nextRow;
			this.nextRow++;
		}

		// Items take consecutive rows from firstItemRow. With the header, event and bolus rows
		// shown and two items, firstItemRow is 3 and nextRow becomes 5.
		this.layout.firstItemRow = this.nextRow;
		Vector activeItems = FormatUtils.getActiveItems(this.context);

		this.nextRow += activeItems.size();

		// the weight and remark rows are drawn by the bars and are not part of the cells' height
		int row = this.nextRow;

		// Old bars are removed so that a row switched off since the last build loses its bar. A
		// field left null makes onLayout and onMeasure skip that bar.
		if (this.headerBar != null)
		{
			removeView(this.headerBar);
			this.headerBar = null;
		}

		if (this.footerBar != null)
		{
			removeView(this.footerBar);
			this.footerBar = null;
		}

		if (SettingsStore.getInstance(this.context).isWeightVisible())
		{
			this.headerBar = new HeaderBar(this.context);
			addView(this.headerBar);
			// The weight bar takes the first row below the cells. The remark bar takes the row
			// after it, or that same row when weight is hidden.
			this.layout.weightRow = row;
			row++;
		}

		if (SettingsStore.getInstance(this.context).isRemarkVisible())
		{
			this.footerBar = new HeaderBar(this.context);
			addView(this.footerBar);
			this.layout.remarkRow = row;
		}

		// ---

		DisplaySettings.getInstance().setAutoSave(false);

		return this.layout;
	}

	private void allocateCells(int cells)
	{
		if (this.cells != null)
		{
			// Old cells are removed as children before the array is replaced.
			for (View cell : this.cells)
			{
				removeView(cell);
			}
		}

		this.cells = new LessonRowView[cells];
		for (int i = 0; i < this.cells.length; i++)
		{
			this.cells[i] = new LessonRowView(this.context, this.source);
			addView(this.cells[i]);
		}
	}

	@Override
	public void refresh()
	{
		// Bars made by an earlier build are removed by buildLayout before any new bar views are
		// added.
		if (DisplaySettings.getInstance().isAutoSave() == true)
		{
			buildLayout();
		}
		else if (DisplaySettings.getInstance().isAnimations() == true)
		{
			invalidate();
			DisplaySettings.getInstance().setAnimations(false);
		}
	}

	@Override
	public void release()
	{
	}

	// Override methods
	// -------------------------------------------------------------------------

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		int rowCount = this.source.getPageCount();
		Vector records = this.source.getRows();

		// More pages than cells makes allocateCells create exactly rowCount cells. The loops below
		// expect no more records than cells.
		if (rowCount > this.cells.length)
		{
			allocateCells(rowCount);
		}

		for (int i = 0; i < records.size(); i++)
		{
			RecordTable daysRow = (RecordTable) records.elementAt(i);
			// Cell i is filled from record i and placed at x = left + tabHeight * i. With
			// tabHeight 100 and left 0, cell 2 spans 200 to 300.
			this.cells[i].setData(i, this.nextRow, this.layout, daysRow, TimeUtils.formatTime(daysRow.getTime(), this.context));
			this.cells[i].layout(left + ButtonDimens.tabHeight * i, top,
					left + ButtonDimens.tabHeight * (i + 1),
					top + ButtonDimens.defaultSpacing * this.nextRow);
		}

		// Pages without a record get an empty cell of the same size, so the grid keeps rowCount
		// columns. With 7 pages and 5 records, cells 5 and 6 are empty.
		for (int i = records.size(); i < rowCount; i++)
		{
			Translations.getInstance(this.context).getText(this.context, "97");
			this.cells[i].setData(i, this.nextRow, this.layout, null, "");
			this.cells[i].layout(left + ButtonDimens.tabHeight * i, top,
					left + ButtonDimens.tabHeight * (i + 1),
					top + ButtonDimens.defaultSpacing * this.nextRow);
		}

		for (int i = rowCount; i < this.cells.length; i++)
		{
			// Spare cells get row -1 and no layout, and a zero-size box so they take no space.
			this.cells[i].setData(i, -1, null, null, "");
			this.cells[i].layout(0, 0, 0, 0);
		}

		Vector daysRows = this.source.getColumns();

		if (this.headerBar != null)
		{
			Record iRecord = null;

			for (Enumeration e = daysRows.elements(); e.hasMoreElements();)
			{
				RecordTable daysRow = (RecordTable) e.nextElement();
				// Uses the first column for which getRecordType9 returns a record. Later columns
				// are not checked.
				iRecord = RecordTable.getRecordType9(daysRow);

				if (iRecord != null)
				{
					break;
				}
			}

			if (iRecord != null)
			{
				// Formats the value with one decimal, then shortens it to the grid width less 10,
				// measured with the shared labelPaint.
				String header = FormatUtils.ellipsize(FormatUtils.formatDecimal(iRecord.getValue(), 1, this.context), HeaderBar.labelPaint, right - left - 10);
				// The bar is highlighted when its row index is odd.
				this.headerBar.setLabel(header, this.layout.weightRow % 2 == 1);
			}
			else
			{
				this.headerBar.setLabel(null, this.layout.weightRow % 2 == 1);
			}

			// Spans all rowCount columns and is one row high at its weightRow offset.
			this.headerBar.layout(left, top + ButtonDimens.defaultSpacing * this.layout.weightRow,
					left + ButtonDimens.tabHeight * rowCount,
					top + ButtonDimens.defaultSpacing * (this.layout.weightRow + 1));
		}

		if (this.footerBar != null)
		{
			Record iRecord = null;

			for (Enumeration e = daysRows.elements(); e.hasMoreElements();)
			{
				RecordTable daysRow = (RecordTable) e.nextElement();
				iRecord = RecordTable.getRecordType7(daysRow);

				if (iRecord != null)
				{
					break;
				}
			}

			if (iRecord != null)
			{
				String remark = iRecord.getValue();

				// Newlines are decoded before ellipsizing, so the width is measured on the text
				// that will be drawn.
				remark = FormatUtils.decodeNewlines(remark);

				remark = FormatUtils.ellipsize(remark, HeaderBar.labelPaint, right - left - 10);
				this.footerBar.setLabel(remark, this.layout.remarkRow % 2 == 1);
			}
			else
			{
				this.footerBar.setLabel(null, this.layout.remarkRow % 2 == 1);
			}

			this.footerBar.layout(left, top + ButtonDimens.defaultSpacing * this.layout.remarkRow,
					left + ButtonDimens.tabHeight * rowCount,
					top + ButtonDimens.defaultSpacing * (this.layout.remarkRow + 1));
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (this.cells != null)
		{
			for (int i = 0; i < this.cells.length; i++)
			{
				// Each cell is measured to tabHeight by panelHeight, while the bars get the full
				// width.
				this.cells[i].measure(ButtonDimens.tabHeight, ButtonDimens.panelHeight);
			}
		}

		if (this.footerBar != null)
		{
			this.footerBar.measure(desiredWidth, ButtonDimens.panelHeight);
		}

		if (this.headerBar != null)
		{
			this.headerBar.measure(desiredWidth, ButtonDimens.panelHeight);
		}

		// Reports exactly the sizes given in the specs, not a size built from the cells.
		this.setMeasuredDimension(desiredWidth, desiredHeight);
	}
}
