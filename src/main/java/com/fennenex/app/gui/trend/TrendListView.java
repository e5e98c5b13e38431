/*
 * Container for the trend summary, holding one PlainListView that fills its whole area.
 * RefreshTask first calls setData with a ReportSummary, or with null on failure, and then calls
 * populate. populate rebuilds the shared adapter into four sections, each made of a header button
 * and one value row. Then it attaches the adapter and registers this view with DisplaySettings.
 * refresh repopulates only when DisplaySettings reports this view as unregistered, so that
 * registration marks the list as already filled.
 */
package com.fennenex.app.gui.trend;

import android.app.Activity;

import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.list.PlainListView;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.listitem.ButtonItem;
import com.fennenex.lib.listitem.ExtendedValueRangeItem;
import com.fennenex.lib.listitem.ValueRangeItem;
import com.fennenex.lib.report.ReportSummary;
import com.fennenex.lib.strings.Translations;

/**
 * Shows the trend summary as a list.
 */
public final class TrendListView extends PickerLayout {
    
    // 
    // Private members.
    //
    private Activity activity;
    
    /** The list view used inside this container view for painting the items. */
    public PlainListView listView;
    /**
     * Made once in the constructor and reused; populate clears it before adding entries, so
     * repeated calls do not stack duplicate rows.
     */
    private SectionListAdapter adapter;
    /**
     * Shared by all four header buttons. TrendController passes itself here, and its onClick opens
     * navigation page 14 whichever button was pressed.
     */
    private OnClickListener clickListener;
    /**
     * Null until setData is called, and null again after a failed load; while null, populate
     * changes nothing.
     */
    private ReportSummary data;
    
    //
    // Constructors.
    //

    /**
     * Constructor.
     * 
     * @param activity
     *      The activity to be used.
     */
    public TrendListView(Activity activity, OnClickListener clickListener) {
        super(activity);

        // Save the given activity.
        this.activity = activity;
        this.clickListener = clickListener;

        // Create the components.
        this.listView = new PlainListView(activity);
        // The adapter is not attached to the list until the first populate call with data.
        this.adapter = new SectionListAdapter(activity);

        // Add the list to the view.
        addView(this.listView);
    }

    /**
     * Builds the list from the stored summary in a fixed order: frequency, HbA1c, standard
     * deviation, postprandial. Each header button uses one translation for both title and subtitle
     * and key "199" for its detail. Each value row takes its label and unit from the same text
     * getter, its min from the trend and its max from the grade. With null data, the adapter, the
     * list and the registration stay as they were.
     */
    public void populate() {

        if (this.data != null) {
            
            // Clear the adapter.
            this.adapter.clear();

            ButtonItem hotSickGridButtonItem = new ButtonItem(this.clickListener);
            hotSickGridButtonItem.setTitle(Translations.getInstance(this.activity).getText(this.activity, "195"));
            hotSickGridButtonItem.setSubtitle(Translations.getInstance(this.activity).getText(this.activity, "195"));
            hotSickGridButtonItem.setDetail(Translations.getInstance(this.activity).getText(this.activity, "199"));
            // Each header is added before its value row. The second argument to addEntry then
            // counts 0 to 3 in the same order as the headers.
            this.adapter.addHeaderEntry(hotSickGridButtonItem);
            ValueRangeItem item = new ValueRangeItem();
            item.setLabel(this.data.getFrequencyText());
            item.setMinValue(this.data.getFrequencyTrend());
            item.setMaxValue(this.data.getFrequencyGrade());
            item.setUnit(this.data.getFrequencyText());
            this.adapter.addEntry(item, 0);

            ButtonItem temperaturRainGridButtonItem = new ButtonItem(this.clickListener);
            temperaturRainGridButtonItem.setTitle(Translations.getInstance(this.activity).getText(this.activity, "159"));
            temperaturRainGridButtonItem.setSubtitle(Translations.getInstance(this.activity).getText(this.activity, "159"));
            temperaturRainGridButtonItem.setDetail(Translations.getInstance(this.activity).getText(this.activity, "199"));
            this.adapter.addHeaderEntry(temperaturRainGridButtonItem);
            item = new ValueRangeItem();
            item.setLabel(this.data.getHba1cText());
            item.setMinValue(this.data.getHba1cTrend());
            item.setMaxValue(this.data.getHba1cGrade());
            item.setUnit(this.data.getHba1cText());
            this.adapter.addEntry(item, 1);

            ButtonItem humidityWindGridButtonItem = new ButtonItem(this.clickListener);
            humidityWindGridButtonItem.setTitle(Translations.getInstance(this.activity).getText(this.activity, "160"));
            humidityWindGridButtonItem.setSubtitle(Translations.getInstance(this.activity).getText(this.activity, "160"));
            humidityWindGridButtonItem.setDetail(Translations.getInstance(this.activity).getText(this.activity, "199"));
            this.adapter.addHeaderEntry(humidityWindGridButtonItem);
            item = new ValueRangeItem();
            item.setLabel(this.data.getStdDevText());
            item.setMinValue(this.data.getStdDevTrend());
            item.setMaxValue(this.data.getStdDevGrade());
            item.setUnit(this.data.getStdDevText());
            this.adapter.addEntry(item, 2);

            ButtonItem airUltraVioletGridButtonItem = new ButtonItem(this.clickListener);
            airUltraVioletGridButtonItem.setTitle(Translations.getInstance(this.activity).getText(this.activity, "196"));
            airUltraVioletGridButtonItem.setSubtitle(Translations.getInstance(this.activity).getText(this.activity, "196"));
            airUltraVioletGridButtonItem.setDetail(Translations.getInstance(this.activity).getText(this.activity, "199"));
            this.adapter.addHeaderEntry(airUltraVioletGridButtonItem);
            // The fourth row is the extended item type, but it is filled through the same
            // ValueRangeItem setters.
            item = new ExtendedValueRangeItem();
            item.setLabel(this.data.getPostprandialText());
            item.setMinValue(this.data.getPostprandialTrend());
            item.setMaxValue(this.data.getPostprandialGrade());
            item.setUnit(this.data.getPostprandialText().replaceAll("\u00d8", Translations.getInstance(this.activity).getText(this.activity, "89").replace(":", "")));
            this.adapter.addEntry(item, 3);
            
            // The adapter is set again on each call, then notified, so the list shows the rebuilt
            // entries.
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataChanged();
            
            // Register this view with the display settings.
            DisplaySettings.getInstance().registerView(this);
        }
    }

    /**
     * Only stores the summary; nothing on screen changes until populate runs.
     */
    public void setData(ReportSummary data) {
        this.data = data;
    }

    //
    // Implementation of PickerLayout.
    //

    @Override
    public void refresh() {
        
        // Populate again if this view is not registered.
        if (DisplaySettings.getInstance().isUnregistered(this)) { 
            // populate registers the view only when data is present. The registration after it
            // runs even when data is null, so the next refresh will not repopulate until
            // DisplaySettings marks the view unregistered again.
            populate();

            // Register this view with the display settings.
            DisplaySettings.getInstance().registerView(this);
        }
    }
    
    @Override
    public void release() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The list is given the full size of the container; this view keeps no margins or other
        // children.
        this.listView.measure(parentWidth, parentHeight);
        
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the list at this view's origin, width r - l and height b - t.
        this.listView.layout(0, 0, r - l, b - t);
    }
}
