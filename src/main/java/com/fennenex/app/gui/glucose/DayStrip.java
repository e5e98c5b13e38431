/*
 * Shows a horizontal strip of column cells, one for each page the PageHost reports, and fills each
 * from one of the host's record tables. The constructor builds 30 cells and reads the target range
 * from the profile settings. onLayout grows the cell array to the page count, fills cells that
 * have a row, blanks pages without a row and hides any surplus cells. Every cell gets the same
 * lower, middle and upper thresholds. refresh redraws when either of two DisplaySettings flags is
 * set and clears the flag it used; for the first flag it also reloads the range.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.view.View;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Vector;

public final class DayStrip extends PickerLayout {
    private PageHost listener;
    /**
     * The array only grows: onLayout enlarges it when the page count exceeds its length, and
     * surplus cells are hidden rather than removed.
     */
    private GridColumnView[] cells;
    private int upperBound;
    private int lowerBound;
    private int midValue;
    /**
     * Page count seen by the last layout; cells at or beyond this index get zero bounds.
     */
    private int cellCount;
    private Context context;

    public DayStrip(Context context, PageHost host) {
        super(context);
        this.context = context;
        this.listener = host;
        // Starting with 30 cells means layouts with up to 30 pages need no resize.
        this.resizeCells(30);

        this.cellCount = 0;
        this.loadRange();
    }

    private void loadRange() {
        this.lowerBound = ProfileSettings.getInstance(context).getTargetRangeMin();
        this.upperBound = ProfileSettings.getInstance(context).getTargetRangeMax();
        // The halving is integer division before Math.round, so the middle truncates: a range of
        // 70 to 181 gives 70 + 111 / 2 = 70 + 55 = 125.
        this.midValue = lowerBound + Math.round((upperBound - lowerBound) / 2);
    }

    private void resizeCells(int maxCount) {
        // Old cells are detached before the array is replaced, so no stale child views stay in the
        // layout.
        if (this.cells != null) {
            GridColumnView[] oldCells = this.cells;
            int oldCount = oldCells.length;

            for (int i = 0; i < oldCount; ++i) {
                this.removeView(oldCells[i]);
            }
        }

        this.cells = new GridColumnView[maxCount];

        for (int i = 0; i < maxCount; ++i) {
            this.cells[i] = new GridColumnView(this.context, this.listener);
            this.addView(this.cells[i]);
        }

    }

    @Override
    public final void refresh() {
        if (DisplaySettings.getInstance().isVibrate()) {
            // The target range may have changed, so thresholds are re-read before redrawing;
            // clearing the flag makes the reload happen once each time it is set.
            this.loadRange();
            this.invalidate();
            DisplaySettings.getInstance().setVibrate(false);
        }

        if (DisplaySettings.getInstance().isSound()) {
            this.invalidate();
            DisplaySettings.getInstance().setSound(false);
        }

    }

    @Override
    public final void release() {
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.cellCount = this.listener.getPageCount();
        Vector rows = this.listener.getRows();
        // A smaller page count keeps the larger array, and the last loop hides the extra cells.
        if (this.cellCount > this.cells.length) {
            this.resizeCells(this.cellCount);
        }

        int index;
        RecordTable recordTable;
        Record record;
        for (index = 0; index < rows.size(); ++index) {
            recordTable = (RecordTable) rows.elementAt(index);
            // Looks up the record for Integer 1; a table without one still gets its time label but
            // empty value strings.
            record = RecordTable.getRecord(recordTable, Integer.valueOf(1));
            if (record != null) {
                String value = FormatUtils.convertSignedNumber(record.getValue(),
                        this.context);
                // Long display strings are cut to three characters plus two dots, so "123.45"
                // becomes "123..".
                if (value.length() > 5) {
                    value = value.substring(0, 3) + "..";
                }

                GridColumnView cell = this.cells[index];
                String rawValue = record.getValue();
                recordTable.getDate();
                cell.setValues(index, rawValue, value,
                        TimeUtils.formatTime(recordTable.getVersion(), this.context));
            } else {
                GridColumnView cell = this.cells[index];
                recordTable.getDate();
                cell.setValues(index, "", "",
                        TimeUtils.formatTime(recordTable.getVersion(), this.context));
            }

            this.cells[index].setThresholds(this.lowerBound, this.midValue,
                    this.upperBound);
            // Columns sit side by side, each tabHeight wide and panelHeight tall, with its left
            // edge at left plus index times tabHeight.
            this.cells[index].layout(ButtonDimens.tabHeight * index + left,
                    top, (index + 1) * ButtonDimens.tabHeight + left,
                    ButtonDimens.panelHeight + top);
        }

        // Pages with no row keep their slot and thresholds but show nothing; index -1 marks the
        // cell as empty.
        for (index = rows.size(); index < this.cellCount; ++index) {
            this.cells[index].setThresholds(this.lowerBound, this.midValue,
                    this.upperBound);
            this.cells[index].layout(ButtonDimens.tabHeight * index + left,
                    top, (index + 1) * ButtonDimens.tabHeight + left,
                    ButtonDimens.panelHeight + top);
            GridColumnView cell = this.cells[index];
            Translations.getInstance(this.context).getText(this.context, "97");
            cell.setValues(-1, "", "", "");
        }

        // Cells beyond the page count get zero bounds and blank values, so they take no space.
        for (index = this.cellCount; index < this.cells.length; ++index) {
            this.cells[index].layout(0, 0, 0, 0);
            this.cells[index].setValues(-1, "", "", "");
        }

    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.cells != null) {
            for (int index = 0; index < this.cells.length; ++index) {
                // Each cell gets the fixed column size, while the strip itself takes the full size
                // it is offered.
                this.cells[index].measure(ButtonDimens.tabHeight, ButtonDimens.panelHeight);
            }
        }

        this.setMeasuredDimension(width, height);
    }
}
