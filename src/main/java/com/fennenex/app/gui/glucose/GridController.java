/*
 * Arranges a logbook screen from a navigation header, a summary panel, a scrolling list panel, a
 * statistic detail view and an ad banner. layoutMode chooses which panels are attached, and
 * layoutChildren sizes them by orientation, width and whether a banner is present. Day-changing
 * methods load a day through MonthMesswertHandler, set needsReload and relayout; getPageCount then
 * rebuilds the filled-day entries and the weight and remark rows that getRows and getColumns
 * return. refresh posts run() to add the banner and starts a 250 ms timer, which release cancels.
 * Static instance and activity fields let GridRefresher and GridTimerTask reach the live
 * controller.
 */
package com.fennenex.app.gui.glucose;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.DatePicker;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.chart.SingleStatisticController;
import com.fennenex.app.gui.inputscreen.InputScreenActivity;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.ObservedHorizontalScrollView;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.SelectionListener;
import com.fennenex.app.gui.tab.LogbookActivity;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

public final class GridController extends PickerLayout implements DatePickerDialog.OnDateSetListener, PageHost, SelectionListener, Runnable
{
    /**
     * Day entries holding at least one selected option, rebuilt by getPageCount when needsReload
     * is set.
     */
    private Vector entries;
    /**
     * Day entry picked by selectPage before the input screen starts, or null when the chosen
     * column has no entry; refresh clears it.
     */
    public static RecordTable selectedEntry;
    private NavBar headerTop;
    private NavBar headerBottom;
    private TimetableLayout listPanel;
    private LogbookPanel summaryPanel;
    private SingleStatisticController detailView;
    private AdBanner adBanner;
    /**
     * Which panels are attached: 1 summary only, 2 list only, 3 detail view, 4 summary above list.
     */
    private int layoutMode = 0;
    /**
     * Weight and remark rows, one per enabled setting, built alongside entries.
     */
    private Vector summaryEntries;
    /**
     * Number of columns that fit in the current width, set by layoutChildren; getPageCount never
     * reports fewer.
     */
    private int columnCount;
    private int filledColumnCount;
    private boolean inputScreenOpen;
    /**
     * Set whenever the loaded day or settings change, so the next getPageCount rebuilds both
     * vectors.
     */
    private boolean needsReload;
    private Timer refreshTimer;
    /**
     * True when the shorter screen side holds a header row plus two panels, which lets landscape
     * show the summary and list together.
     */
    private boolean wideLayout;
    /**
     * Each construction replaces these, so GridRefresher and GridTimerTask always reach the newest
     * controller.
     */
    static GridController instance;
    static LogbookActivity activity;

    public GridController(final LogbookActivity dialog)
    {
        super(dialog);
        instance = this;
        activity = dialog;
        this.inputScreenOpen = false;
        selectedEntry = null;
        this.needsReload = true;

        // Example: shorter side 1200, rowHeight 100 and panelHeight 400 need 100 + 800 = 900, so
        // the layout is wide.
        final int m = Math.min(this.getResources().getDisplayMetrics().heightPixels, this.getResources().getDisplayMetrics().widthPixels);
        if (m >= ButtonDimens.rowHeight + 2 * ButtonDimens.panelHeight)
        {
            this.wideLayout = true;
        }
        this.headerTop = new NavBar(activity, this, true, false);
        this.headerBottom = new NavBar(activity, this, false, !this.wideLayout);
        this.headerTop.setId(45456);
        this.headerBottom.setId(86483);
        final String s = com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity);
        this.headerTop.setSummary(s);
        this.headerBottom.setSummary(s);
        this.summaryPanel = null;
        this.summaryPanel = new LogbookPanel(activity, this);
        this.summaryPanel.setId(2);
        this.summaryPanel.setListener(this);
        this.createListPanel();

        this.layoutMode = 1;
        if (this.wideLayout)
        {
            this.layoutMode = 4;
        }
        // Configuration value 2 is landscape: only the bottom header is attached, and the list
        // joins the summary only in the wide layout; portrait stacks summary, list and top header.
        if (this.getResources().getConfiguration().orientation == 2)
        {
            this.addView(this.summaryPanel);
            if (this.wideLayout)
            {
                this.addView(this.listPanel);
            }
            this.addView(this.headerBottom);
        }
        else
        {
            this.addView(this.summaryPanel);
            this.addView(this.listPanel);
            this.addView(this.headerTop);
        }
        // Created here but attached only when removePage switches to layout mode 3.
        this.detailView = new SingleStatisticController(activity);
        this.setBackgroundColor(-15461356);
    }

    /**
     * Arguments are left, top, right and bottom, so n3 - n is the width and n4 - n2 the height;
     * each child is measured and placed with explicit sizes.
     */
    private void layoutChildren(final int n, final int n2, final int n3, final int n4)
    {
        final int countEnabledOptions = FormatUtils.countEnabledOptions(this.getResources().getConfiguration().orientation == 2 && !this.wideLayout, activity);
        // Height the list panel would like, one spacing per enabled option; each branch clamps it
        // to the space left.
        final int n5 = countEnabledOptions * ButtonDimens.defaultSpacing;
        // Example: width 720, buttonHeight 120 and tabHeight 100 give 600 / 100 + 1 = 7 columns.
        this.columnCount = (n3 - n - ButtonDimens.buttonHeight) / ButtonDimens.tabHeight + 1;
        // A banner with children reserves a dialogHeight strip at the bottom, so every height in
        // this branch subtracts it.
        if (this.adBanner != null && this.adBanner.hasChildViews())
        {
            if (this.getResources().getConfiguration().orientation == 2)
            {
                if (this.layoutMode == 3)
                {
                    this.detailView.measure(n3 - n, n4 - n2 - ButtonDimens.rowHeight - DialogDimens.dialogHeight);
                    this.detailView.layout(0, ButtonDimens.rowHeight, n3 - n, n4 - n2 - DialogDimens.dialogHeight);
                }
                else if (this.layoutMode == 4)
                {
                    final int n6 = ButtonDimens.panelHeight;
                    // The summary gets panelHeight unless less room remains under the header row.
                    final int n7 = (n4 - n2 - ButtonDimens.rowHeight - DialogDimens.dialogHeight < n6) ? (n4 - n2 - ButtonDimens.rowHeight - DialogDimens.dialogHeight) : n6;
                    this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
                    this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, n7 + ButtonDimens.rowHeight);
                    final int n8 = ButtonDimens.rowHeight + ButtonDimens.panelHeight;
                    int n9;
                    if (n5 > n4 - n2 - DialogDimens.dialogHeight - n8)
                    {
                        n9 = n4 - n2 - DialogDimens.dialogHeight - n8;
                    }
                    else
                    {
                        n9 = n5;
                    }
                    this.listPanel.measure(n3 - n, n9);
                    this.listPanel.layout(0, n8, n3 - n, n9 + n8);
                }
                else if (this.layoutMode == 1)
                {
                    final int n10 = ButtonDimens.panelHeight;
                    final int n11 = (n4 - n2 - ButtonDimens.rowHeight - DialogDimens.dialogHeight < n10) ? (n4 - n2 - ButtonDimens.rowHeight - DialogDimens.dialogHeight) : n10;
                    this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
                    this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, n11 + ButtonDimens.rowHeight);
                    final int panelHeight = ButtonDimens.panelHeight;
                }
                else if (this.layoutMode == 2)
                {
                    int n12;
                    if (n5 > n4 - n2 - DialogDimens.dialogHeight - ButtonDimens.rowHeight)
                    {
                        n12 = n4 - n2 - DialogDimens.dialogHeight - ButtonDimens.rowHeight;
                    }
                    else
                    {
                        n12 = n5;
                    }
                    this.listPanel.measure(n3 - n, n12);
                    this.listPanel.layout(0, ButtonDimens.rowHeight, n3 - n, n12 + ButtonDimens.rowHeight);
                }
            }
            else
            {
                // Portrait with a banner: the summary, then the clamped list, then the detail view
                // filling the gap above the banner.
                final int n13 = ButtonDimens.rowHeight + ButtonDimens.panelHeight;
                int n14;
                if (n5 > n4 - n2 - DialogDimens.dialogHeight - n13)
                {
                    n14 = n4 - n2 - DialogDimens.dialogHeight - n13;
                }
                else
                {
                    n14 = n5;
                }
                this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
                this.listPanel.measure(n3 - n, n14);
                this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, ButtonDimens.rowHeight + ButtonDimens.panelHeight);
                this.listPanel.layout(0, n13, n3 - n, n13 + n14);
                this.detailView.measure(n3 - n, n4 - n2 - (n13 + n14) - DialogDimens.dialogHeight);
                this.detailView.layout(0, n13 + n14, n3 - n, n4 - n2 - DialogDimens.dialogHeight);
            }
            this.adBanner.measure(n3 - n, DialogDimens.dialogHeight);
            this.adBanner.layout(n4 - n2 - DialogDimens.dialogHeight, n3 - n, n4 - n2);
        }
        else if (this.getResources().getConfiguration().orientation == 2)
        {
            if (this.layoutMode == 3)
            {
                this.detailView.measure(n3 - n, n4 - n2 - ButtonDimens.rowHeight);
                this.detailView.layout(0, ButtonDimens.rowHeight, n3 - n, n4 - n2);
            }
            else
            {
                // top edge of the detail view, below the panels currently shown
                int detailTop = ButtonDimens.rowHeight;
                // In mode 4 the list starts below a full panelHeight even when the summary was
                // clipped.
                if (this.layoutMode == 4)
                {
                    final int n15 = ButtonDimens.panelHeight;
                    final int n16 = (n4 - n2 - ButtonDimens.rowHeight < n15) ? (n4 - n2 - ButtonDimens.rowHeight) : n15;
                    this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
                    this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, n16 + ButtonDimens.rowHeight);
                    final int n17 = ButtonDimens.panelHeight + detailTop;
                    int n18;
                    if (n5 > n4 - n2 - n17)
                    {
                        n18 = n4 - n2 - n17;
                    }
                    else
                    {
                        n18 = n5;
                    }
                    this.listPanel.measure(n3 - n, n18);
                    this.listPanel.layout(0, n17, n3 - n, n17 + n18);
                    detailTop = n17 + n18;
                }
                else if (this.layoutMode == 1)
                {
                    final int n19 = ButtonDimens.panelHeight;
                    final int n20 = (n4 - n2 - ButtonDimens.rowHeight < n19) ? (n4 - n2 - ButtonDimens.rowHeight) : n19;
                    this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
                    this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, n20 + ButtonDimens.rowHeight);
                    detailTop = ButtonDimens.panelHeight + detailTop;
                }
                else if (this.layoutMode == 2)
                {
                    int n21;
                    if (n5 > n4 - n2 - detailTop)
                    {
                        n21 = n4 - n2 - detailTop;
                    }
                    else
                    {
                        n21 = n5;
                    }
                    this.listPanel.measure(n3 - n, n21);
                    this.listPanel.layout(0, detailTop, n3 - n, detailTop + n21);
                    detailTop += n21;
                }
                // Whatever height remains below the attached panels goes to the detail view;
                // height 800, header 100 and summary 300 in mode 1 leave 400.
                this.detailView.measure(n3 - n, n4 - n2 - detailTop);
                this.detailView.layout(0, detailTop, n3 - n, n4 - n2);
            }
        }
        else
        {
            // Example without a banner: height 1000, rowHeight 100, panelHeight 300 and a wanted
            // list height of 400 put the summary at 100..400 and the list at 400..800, since 400
            // fits in the 600 left.
            final int n22 = ButtonDimens.rowHeight + ButtonDimens.panelHeight;
            int n23;
            if (n5 > n4 - n2 - n22)
            {
                n23 = n4 - n2 - n22;
            }
            else
            {
                n23 = n5;
            }
            this.summaryPanel.measure(n3 - n, ButtonDimens.panelHeight);
            this.listPanel.measure(n3 - n, n23);
            this.summaryPanel.layout(0, ButtonDimens.rowHeight, n3 - n, ButtonDimens.rowHeight + ButtonDimens.panelHeight);
            this.listPanel.layout(0, n22, n3 - n, n22 + n23);
        }
        // Both headers get the same top row; only the one attached by the constructor or
        // rebuildPanels is drawn.
        this.headerTop.measure(n3 - n, ButtonDimens.rowHeight);
        this.headerBottom.measure(n3 - n, ButtonDimens.rowHeight);
        this.headerTop.layout(0, 0, n3 - n, ButtonDimens.rowHeight);
        this.headerBottom.layout(0, 0, n3 - n, ButtonDimens.rowHeight);
    }

    public static void postRefresh()
    {
        // Before any controller exists this does nothing; otherwise refresh runs on the UI thread.
        if (activity != null && instance != null)
        {
            activity.runOnUiThread(new GridRefresher());
        }
    }

    /**
     * Lays the children out again at the current bounds right away, after returning both panels'
     * scroll positions to the start.
     */
    private void refreshViews()
    {
        this.summaryPanel.resetScroll();
        this.listPanel.resetScroll();
        final int bottom = this.getBottom();
        final int top = this.getTop();
        final int left = this.getLeft();
        final int right = this.getRight();
        this.invalidate();
        this.layoutChildren(left, top, right, bottom);
    }

    private void createListPanel()
    {
        this.listPanel = null;
        // The compact flag, landscape and not wide, is the same condition layoutChildren passes to
        // countEnabledOptions.
        this.listPanel = new TimetableLayout(activity, this, this.getResources().getConfiguration().orientation == 2 && !this.wideLayout);
        this.listPanel.setId(3);
        // Registering this controller lets onSelectionChanged mirror the list's scrolling onto the
        // summary panel.
        this.listPanel.setScrollListener(this);
    }

    @Override
    public final int getPageCount()
    {
        // The vectors are rebuilt only after something set needsReload; otherwise the cached
        // counts are reused.
        if (this.needsReload)
        {
            this.needsReload = false;
            this.entries = new Vector();
            this.summaryEntries = new Vector();
            final boolean blindMode = SettingsStore.getInstance(activity).isBlindMode();
            final int dayCount = MonthMesswertHandler.getInstance(activity).getDayCount();
            final Vector optionIds = FormatUtils.getOptionIds(activity);
            // Option id 1 is always included alongside the user-selected ids.
            optionIds.add(1);
            this.filledColumnCount = 0;
            for (int i = 0; i < dayCount; ++i)
            {
                final RecordTable recordTable = MonthMesswertHandler.getInstance(activity).getEntry(i);
                // Only days holding at least one of these options become columns, so empty days
                // are skipped in the column order.
                if (RecordTable.containsAny(recordTable, optionIds))
                {
                    ++this.filledColumnCount;
                    if (blindMode)
                    {
                        // In blind mode each kept entry also gets a title built by
                        // GlucoseFormatter.buildEntrySummary.
                        recordTable.setTitle(GlucoseFormatter.buildEntrySummary(activity, recordTable, MonthMesswertHandler.getInstance(activity).getCurrentEntry(), recordTable.getVersion()));
                    }
                    this.entries.add(recordTable);
                }
            }
            final RecordTable currentEntry = MonthMesswertHandler.getInstance(activity).getCurrentEntry();
            // Weight comes from the current entry's type 9 record; when that is absent an empty
            // row is still added, titled only in blind mode.
            if (SettingsStore.getInstance(activity).isWeightVisible())
            {
                final RecordTable entity = new RecordTable();
                this.summaryEntries.add(entity);
                Record recordType9;
                if (currentEntry != null)
                {
                    recordType9 = RecordTable.getRecordType9(currentEntry);
                }
                else
                {
                    recordType9 = null;
                }
                if (recordType9 != null)
                {
                    RecordTable.putRecord(entity, recordType9);
                    if (blindMode)
                    {
                        entity.setTitle(Translations.getInstance(activity).getText(activity, "111") + ": " + FormatUtils.formatDecimal(recordType9.getValue(), 1, activity));
                    }
                }
                else if (blindMode)
                {
                    entity.setTitle(Translations.getInstance(activity).getText(activity, "111") + ": " + Translations.getInstance(activity).getText(activity, "111"));
                }
            }
            // Same pattern for the remark, taken from the type 7 record with its newlines decoded
            // by FormatUtils.
            if (SettingsStore.getInstance(activity).isRemarkVisible())
            {
                final RecordTable entity2 = new RecordTable();
                this.summaryEntries.add(entity2);
                Record recordType10;
                if (currentEntry != null)
                {
                    recordType10 = RecordTable.getRecordType7(currentEntry);
                }
                else
                {
                    recordType10 = null;
                }
                if (recordType10 != null)
                {
                    RecordTable.putRecord(entity2, recordType10);
                    if (blindMode)
                    {
                        entity2.setTitle(Translations.getInstance(activity).getText(activity, "172") + ": " + FormatUtils.decodeNewlines(recordType10.getValue()));
                    }
                }
                else if (blindMode)
                {
                    entity2.setTitle(Translations.getInstance(activity).getText(activity, "172") + ": " + Translations.getInstance(activity).getText(activity, "111"));
                }
            }
        }
        // Reports at least as many pages as fit on screen: 3 filled days and room for 7 columns
        // give 7.
        if (this.filledColumnCount < this.columnCount)
        {
            return this.columnCount;
        }
        return this.filledColumnCount;
    }

    /**
     * Maps column rank n back to a day index by repeating getPageCount's filter: with filled days
     * at indices 0, 2 and 5, n = 1 gives day 2. A rank past the filled days leaves column at
     * Integer.MAX_VALUE and selectedEntry null.
     */
    @Override
    public final void selectPage(int n)
    {
        AppLogger.getInstance();
        AppLogger.logError("GridController", "showInputScreenForColumn");
        NamedMutex.forDb().lock();
        AppLogger.getInstance();
        AppLogger.logError("GridController", "showInputScreenForColumn: Mutex locked");
        int n2 = 0;
        int column = Integer.MAX_VALUE;
        final int dayCount = MonthMesswertHandler.getInstance(activity).getDayCount();
        final Vector optionIds = FormatUtils.getOptionIds(activity);
        optionIds.add(1);
        for (int i = 0; i < dayCount; ++i)
        {
            if (RecordTable.containsAny(MonthMesswertHandler.getInstance(activity).getEntry(i), optionIds))
            {
                if (n2 == n)
                {
                    column = i;
                    break;
                }
                ++n2;
            }
        }
        this.inputScreenOpen = true;
        selectedEntry = null;
        InputScreenActivity.initialText = com.fennenex.lib.time.TimeUtils.formatCalendarDate(MonthMesswertHandler.getInstance(activity).getCurrentDate(), activity);
        if (column < MonthMesswertHandler.getInstance(activity).getDayCount())
        {
            selectedEntry = MonthMesswertHandler.getInstance(activity).getEntry(column);
        }
        // The result returns to the activity's onActivityResult with request code 123456.
        activity.startActivityForResult(new Intent(this.getContext(), InputScreenActivity.class), 123456);
        AppLogger.getInstance();
        AppLogger.logError("GridController", "showInputScreenForColumn: Activity started");
    }

    /**
     * Copies the horizontal position of whichever panel moved onto the other, so summary and list
     * stay aligned.
     */
    @Override
    public final void onSelectionChanged(final ObservedHorizontalScrollView observedHorizontalScrollView, final int scrollHorizontalTo) {
        if (observedHorizontalScrollView == this.summaryPanel.getHorizontalScroll()) {
            this.listPanel.getHorizontalScroll().scrollHorizontalTo(scrollHorizontalTo);
        }
        else if (observedHorizontalScrollView == this.listPanel.getHorizontalScroll()) {
            this.summaryPanel.getHorizontalScroll().scrollHorizontalTo(scrollHorizontalTo);
        }
    }

    /**
     * Always detaches the detail view; true shows the summary (plus the list when wide) and false
     * the list alone, with layoutMode updated to match.
     */
    @Override
    public final void setEditable(final boolean b) {
        this.removeView(this.detailView);
        this.detailView.setEditable(false);
        if (b) {
            if (this.wideLayout) {
                this.addView(this.summaryPanel);
                this.addView(this.listPanel);
                this.layoutMode = 4;
            }
            else {
                this.addView(this.summaryPanel);
                this.layoutMode = 1;
            }
        }
        else {
            this.addView(this.listPanel);
            this.layoutMode = 2;
        }
    }

    /**
     * Compares today's date key with the loaded day's and reloads only when they differ.
     */
    @Override
    public final void reload() {
        final int dateKey = com.fennenex.lib.time.TimeUtils.dateKey(Calendar.getInstance());
        if (dateKey != com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate())) {
            this.setDate(dateKey);
        }
    }

    /**
     * Loads day key n, marks the data stale and relabels both headers; views are refreshed before
     * any load error is queued as an alert.
     */
    public final void setDate(final int n) {
        final int loadDayQuiet = MonthMesswertHandler.getInstance(activity).loadDayQuiet(n, activity);
        this.needsReload = true;
        this.summaryPanel.reloadContent();
        this.listPanel.bringHorizontalToFront();
        this.headerTop.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.headerBottom.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.refreshViews();
        // A file error gets a translated message with the handler's file name; either SD-card code
        // gets a fixed message.
        if (loadDayQuiet == ResultCode.fileError) {
            AlertDialogQueue.saveInfoAlert("Error",
                    Translations.getInstance(activity).getTextWithTwoArgs(activity, "5054", " ", MonthMesswertHandler.getInstance(activity).getFileName()));
        }
        else if (loadDayQuiet == ResultCode.sdCardNotReady || loadDayQuiet == ResultCode.sdCardUnavailable) {
            AlertDialogQueue.saveInfoAlert("Error", "SD-Card not ready!");
        }
    }

    /**
     * Detaches every child and creates a new list panel so its compact flag follows the current
     * orientation; true re-attaches the bottom header and the panels for layoutMode, false the top
     * header with summary and list.
     */
    public final void rebuildPanels(final boolean b) {
        this.removeView(this.headerTop);
        this.removeView(this.headerBottom);
        this.removeView(this.summaryPanel);
        this.removeView(this.listPanel);
        this.removeView(this.detailView);
        this.createListPanel();
        if (b) {
            this.addView(this.headerBottom);
            if (this.layoutMode == 4) {
                this.addView(this.summaryPanel);
                this.addView(this.listPanel);
            }
            else if (this.layoutMode == 1) {
                this.addView(this.summaryPanel);
            }
            else if (this.layoutMode == 2) {
                this.addView(this.listPanel);
            }
            else if (this.layoutMode == 3) {
                this.addView(this.detailView);
            }
        }
        else {
            this.addView(this.headerTop);
            this.addView(this.summaryPanel);
            this.addView(this.listPanel);
        }
    }

    /**
     * Moves the handler to the next day, then refreshes and reports errors as setDate does.
     */
    @Override
    public final void clearPages() {
        final int nextDay = MonthMesswertHandler.getInstance(activity).nextDay(activity);
        this.needsReload = true;
        this.summaryPanel.reloadContent();
        this.listPanel.bringHorizontalToFront();
        this.headerTop.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.headerBottom.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.refreshViews();
        if (nextDay == ResultCode.fileError) {
            AlertDialogQueue.saveInfoAlert("Error",
                    Translations.getInstance(activity).getTextWithTwoArgs(activity, "5054", " ", MonthMesswertHandler.getInstance(activity).getFileName()));
        } else if (nextDay == ResultCode.sdCardNotReady || nextDay == ResultCode.sdCardUnavailable) {
            AlertDialogQueue.saveInfoAlert("Error", "SD-Card not ready!");
        }
    }

    /**
     * Shows the statistic detail view for the day n - 1 days before now, so n = 1 is today and n =
     * 3 is two days ago.
     */
    @Override
    public final void removePage(final int n) {
        this.detailView.setEditable(true);
        final Calendar instance = Calendar.getInstance();
        // Long arithmetic keeps the millisecond offset from overflowing int for large n.
        instance.setTimeInMillis(System.currentTimeMillis() - (n - 1L) * 60L * 60L * 24L * 1000L);
        this.detailView.setDate(com.fennenex.lib.time.TimeUtils.toCalendar(com.fennenex.lib.time.TimeUtils.dateKey(instance), 0, 0, 0));
        DisplaySettings.getInstance().setAutoStart(true);
        this.detailView.refresh();
        this.removeView(this.summaryPanel);
        this.removeView(this.listPanel);
        // Removing first avoids the exception addView throws for a view that already has a parent.
        this.removeView(this.detailView);
        this.addView(this.detailView);
        this.layoutMode = 3;
    }

    @Override
    public final void refresh()
    {
        // Posting this controller makes run() add the ad banner after the current message
        // finishes.
        new Handler().post(this);
        this.inputScreenOpen = false;
        if (DisplaySettings.getInstance().isDarkTheme() || DisplaySettings.getInstance().isShowTips() || DisplaySettings.getInstance().isAutoSave())
        {
            this.summaryPanel.resetScroll();
            this.listPanel.resetScroll();
        }
        // After this reload, setEnabled(false) is called on the display settings.
        if (DisplaySettings.getInstance().isNotifications() || DisplaySettings.getInstance().isAutoSave())
        {
            this.needsReload = true;
            this.summaryPanel.reloadContent();
            this.listPanel.bringHorizontalToFront();
            this.refreshViews();
            DisplaySettings.getInstance().setEnabled(false);
        }
        // Only the header that is currently attached gets its date relabelled.
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            if (this.getChildAt(i) == this.headerTop)
            {
                this.headerTop.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
                break;
            }
            if (this.getChildAt(i) == this.headerBottom)
            {
                this.headerBottom.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
                break;
            }
        }
        this.summaryPanel.refresh();
        this.listPanel.refresh();
        this.headerTop.refreshFocus();
        // The detail view is refreshed only while it is a child.
        for (int j = 0; j < childCount; ++j)
        {
            if (this.getChildAt(j) == this.detailView)
            {
                this.detailView.refresh();
                break;
            }
        }
        // After clearing the selection, a new timer fires at once and then every 250 ms on the
        // timer thread until release.
        selectedEntry = null;
        (this.refreshTimer = new Timer()).schedule(new GridTimerTask(this, (byte)0), 0L, 250L);
    }

    @Override
    public final void release() {
        // Before the first refresh there is no timer, and the exception from that is swallowed.
        try {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
        }
        catch (Exception ex) {}
    }

    /**
     * Moves the handler to the previous day, then refreshes and reports errors as setDate does.
     */
    @Override
    public final void save()
    {
        final int previousDay = MonthMesswertHandler.getInstance(activity).previousDay(activity);
        this.needsReload = true;
        this.summaryPanel.reloadContent();
        this.listPanel.bringHorizontalToFront();
        this.headerTop.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.headerBottom.setSummary(com.fennenex.lib.time.TimeUtils.formatDateKey(com.fennenex.lib.time.TimeUtils.dateKey(MonthMesswertHandler.getInstance(activity).getCurrentDate()), activity));
        this.refreshViews();
        if (previousDay == ResultCode.fileError)
        {
            AlertDialogQueue.saveInfoAlert("Error",
                    Translations.getInstance(activity).getTextWithTwoArgs(activity, "5054", " ", MonthMesswertHandler.getInstance(activity).getFileName()));
        }
        else if (previousDay == ResultCode.sdCardNotReady || previousDay == ResultCode.sdCardUnavailable)
        {
            AlertDialogQueue.saveInfoAlert("Error", "SD-Card not ready!");
        }
    }

    /**
     * Forces a rebuild and relayout for the same day.
     */
    public final void invalidateLayout()
    {
        this.needsReload = true;
        this.summaryPanel.reloadContent();
        this.listPanel.bringHorizontalToFront();
        this.refreshViews();
    }

    /**
     * No filled column has rank Integer.MAX_VALUE, so this opens the input screen with no selected
     * entry.
     */
    @Override
    public final void onResume()
    {
        this.selectPage(Integer.MAX_VALUE);
    }

    /**
     * Calendar fields 1, 2 and 5 are year, zero-based month and day of month; the chosen date
     * comes back through onDateSet.
     */
    @Override
    public final void onPause()
    {
        final Calendar currentDate = MonthMesswertHandler.getInstance(activity).getCurrentDate();
        AlertDialogQueue.showDatePickerAlert(currentDate.get(1), currentDate.get(2), currentDate.get(5), this);
    }

    public final boolean isInputScreenOpen()
    {
        return this.inputScreenOpen;
    }

    @Override
    public final void finishEditing()
    {
        this.removeView(this.listPanel);
        this.addView(this.summaryPanel);
        this.layoutMode = 1;
    }

    @Override
    public final void refreshData()
    {
        this.removeView(this.summaryPanel);
        this.addView(this.listPanel);
        this.layoutMode = 2;
    }

    /**
     * Null until getPageCount first runs.
     */
    @Override
    public final Vector getRows()
    {
        return this.entries;
    }

    @Override
    public final Vector getColumns()
    {
        return this.summaryEntries;
    }

    /**
     * Builds the key as year * 10000 + (month + 1) * 100 + day; a zero-based month of 4 and day 3
     * add 503.
     */
    @Override
    public final void onDateSet(final DatePicker datePicker, final int n, final int n2, final int n3)
    {
        this.setDate(n * 10000 + (n2 + 1) * 100 + n3);
    }

    @Override
    protected final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4)
    {
        this.layoutChildren(n, n2, n3, n4);
    }

    /**
     * Runs on the UI thread through the Handler posted in refresh; once the banner has children,
     * layoutChildren reserves its bottom strip.
     */
    @Override
    public final void run()
    {
        final AdController adController = AdController.getInstance(activity);
        final int adWidth = DialogDimens.dialogWidth;
        final int adHeight = DialogDimens.dialogHeight;
        this.adBanner = adController.createBanner(activity, this);
        this.addView(this.adBanner.getView());
    }
}
