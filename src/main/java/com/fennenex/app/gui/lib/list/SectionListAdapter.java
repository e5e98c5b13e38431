package com.fennenex.app.gui.lib.list;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.items.BaseItemView;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.DualLabelRow;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.IconTextItem;
import com.fennenex.app.gui.lib.items.InputFormView;
import com.fennenex.app.gui.lib.items.LabelButtonRow;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.items.SummaryRowView;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.items.ThreeLineIconTextRow;
import com.fennenex.app.gui.lib.items.TwoLineIconTextRow;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.items.TextWithBadgeRow;
import com.fennenex.lib.listitem.BolusItem;
import com.fennenex.lib.listitem.ButtonItem;
import com.fennenex.lib.listitem.FlaggedItem;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.LabelItem;
import com.fennenex.lib.listitem.PairItem;
import com.fennenex.lib.listitem.SingleTextItem;
import com.fennenex.lib.listitem.StringArrayItem;
import com.fennenex.lib.listitem.TitledPairItem;
import com.fennenex.lib.listitem.TripleItem;
import com.fennenex.lib.listitem.TypedItem;
import com.fennenex.lib.listitem.ValueItem;
import com.fennenex.lib.listitem.ValueRangeItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Adapts a series of TypedItem objects to Android's ListAdapter interface.
 */
public final class SectionListAdapter implements ListAdapter {
    /**
     * Observers of this adapter. Every mutator below calls notifyChanged on it so that any
     * attached list redraws.
     */
    private final DataSetObservable observable = new DataSetObservable();

    private Activity activity;

    // Amount of different view types used.
    private int viewTypeTotal;

    // Hashtable of view types for the items in the list. It assigns a view
    // type to every position in the list.
    private Hashtable typeByPosition;

    // Is true if a header is drawn above every section in the list.
    private boolean headerMode;

    // Holds all header entries.
    private Vector headerEntries;

    // Holds the entries for all sections.
    private Vector sections;

    // Edit text key listener handed to input form views.
    private EditTextKeyListener listener;

    /**
     * Creates a new adapter.
     * 
     * @param activity
     *            The activity that uses this adapter.
     */
    public SectionListAdapter(final Activity activity) {
        // Set up.
        this.headerMode = false;
        this.headerEntries = new Vector();
        this.sections = new Vector();
        // -1 marks the position-to-type table as stale. getViewTypeCount rebuilds it on its next
        // call, and clear and addEntry set this value again.
        this.viewTypeTotal = -1;
        this.activity = activity;
        this.typeByPosition = new Hashtable();
    }

    /**
     * Returns the entry at a given section and item position.
     * 
     * @param pos
     *            The section and item position of the entry.
     * @return The entry at that position.
     */
    public TypedItem getEntry(final IntPair pos) {
        // pos must come from toPosition with a start other than -1. Start is the section index and
        // end is the item index inside that section, and a -1 in either makes elementAt throw.
        return (TypedItem) ((Vector) sections.elementAt(pos.getStart()))
                .elementAt(pos.getEnd());
    }

    /**
     * Converts a global position number in the list into meaningful section the
     * underlying LabelItem object.
     * 
     * @param position
     *            The position to convert.
     * @return The Position object with the correct section and item position or
     *         -1 for no header or divider.
     */
    public IntPair toPosition(final int position) {
        // Layout shared with getView and getViewTypeCount: position 0 is a leading spacer, then
        // each section has an optional header, its items and a trailing divider. Example without
        // headers, with sections of 3 and 2 items: 0 spacer, 1-3 section 0, 4 divider, 5-6 section
        // 1, 7 divider. Position 5 maps to section 1, item 0.
        IntPair result = new IntPair();

        // Check if the position is a divider.
        if (position != 0) {
            // Get the correct position information
            int counter = position - 1;
            for (int section = 0; section < sections.size(); section++) {
                // In header mode the header takes the first slot of each section, just before its
                // items. The same sizes then give 0 spacer, 1 header, 2-4 items, 5 divider, 6
                // header, 7-8 items, 9 divider.
                if (headerMode) {
                    if (counter == 0) {
                        // This means the header item is selected and not a
                        // specific section entry.
                        result.setEnd(-1);
                        result.setStart(-1);
                        return result;
                    }
                    counter--;
                }
                // Check for the divider position.
                if (counter == ((Vector) sections.elementAt(section)).size()) {
                    result.setEnd(-1);
                    result.setStart(-1);
                    return result;
                }
                if (counter < ((Vector) sections.elementAt(section)).size()) {
                    result.setStart(section);
                    result.setEnd(counter);
                    return result;
                }
                // Skip this section's items plus its divider. A header, if any, was already
                // consumed above.
                counter = counter
                        - (((Vector) sections.elementAt(section)).size() + 1);
            }
        } else {
            // This is an internal, invisible divider, that cannot be pressed by
            // the user.
            result.setEnd(-1);
            result.setStart(-1);
            return result;
        }
        // Reached only for positions past the last divider. The IntPair is returned as
        // constructed, with neither field set here.
        return result;
    }

    /**
     * Clears the section list.
     */
    public void clear() {
        this.headerMode = false;
        // Header mode is dropped too, so a refilled list has no headers until addHeaderEntry is
        // called again.
        this.headerEntries.clear();
        this.sections.clear();
        // Positions shift after clearing, so the type table must be rebuilt.
        this.viewTypeTotal = -1;
        observable.notifyChanged();
    }

    /**
     * Assigns a EditTextKeyListener.
     * 
     * @param listener
     *            The listener to assign.
     */
    public void setListener(final EditTextKeyListener listener) {
        // The listener is passed to InputFormView only when such a row is constructed, so rows
        // created before this call keep the listener they got then.
        this.listener = listener;
    }

    /**
     * Adds a header entry above the sections.
     * 
     * @param entry
     *            The header entry to add.
     */
    public void addHeaderEntry(final TypedItem entry) {
        // Indicate that we are using header entries now.
        this.headerMode = true;

        // Add the header.
        this.headerEntries.add(entry);

        // Notify the observers.
        observable.notifyChanged();
    }

    /**
     * Adds all entries for a section.
     * 
     * @param entry
     *            An entry to be added to the list.
     * @param section
     *            The given section index.
     */
    public void addEntry(final TypedItem entry, final int section) {
        // Check if the section exists.
        if (sections.size() <= section) {
            // Add the section vector.
            sections.add(new Vector());
        }

        // Invalidate the view type total.
        this.viewTypeTotal = -1;

        // Add the entry.
        ((Vector) sections.elementAt(section)).add(entry);

        // Notify the observers.
        observable.notifyChanged();
    }

    // The list pages add their entries under these names.
    public void addItem(final TypedItem entry, final int section) {
        addEntry(entry, section);
    }

    public void add(final TypedItem entry, final int section) {
        addEntry(entry, section);
    }

    public void setItem(final TypedItem entry, final int section) {
        addEntry(entry, section);
    }

    /**
     * Returns whether the item at each position of the list is enabled.
     * 
     * @return Always returns true.
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Spacers, dividers and headers also report enabled, so clicks on them reach item
        // listeners. toPosition returns -1 for those positions so callers can tell them apart.
        return true;
    }

    /**
     * Notify the observers.
     */
    public void notifyDataChanged() {
        // For callers that change entries in place, for example through getEntry. This does not
        // reset viewTypeTotal, so the type table is kept.
        observable.notifyChanged();
    }

    /**
     * Returns the number of entries in the list.
     * 
     * @return The total amount of items.
     */
    @Override
    public int getCount() {
        // Do the math, this is +1 for the first divider.
        int total = (headerMode ? (1 + (headerEntries.size() * 2)) : 1 + sections
                .size());
        // The starting total is the leading spacer plus one divider per section. In header mode it
        // is one header plus one divider per header entry, so headerEntries must then hold exactly
        // one entry per section. Example: with headers on sections of 3 and 2 items, the count is
        // 1 + 2 * 2 + 5 = 10.
        for (int section = 0; section < sections.size(); section++) {
            // Add all rows in this section.
            total = total + ((Vector) sections.elementAt(section)).size();
        }
        return total;
    }

    /**
     * Returns the item at a given position in the list.
     * 
     * @param position
     *            The item's position.
     * @return This feature is not implemented what means that null is returned.
     */
    @Override
    public Object getItem(final int position) {
        // TODO Not implemented.
        return null;
    }

    /**
     * Gets the id of the item at a given position in the list.
     * 
     * @param position
     *            The position to get the id for.
     * @return Since no item ids are generated at the moment the current
     *         position is returned.
     */
    @Override
    public long getItemId(final int position) {
        // TODO Not implemented.
        return position;
    }

    /**
     * Returns the view type assigned to a position.
     * 
     * @param position
     *            The position in the list.
     * @return The view type of that position.
     */
    @Override
    public int getItemViewType(final int position) {
        // The table is filled by getViewTypeCount, called here first when a change left it stale.
        // The stored value is already the dense index ListView expects.
        if (viewTypeTotal == -1) {
            getViewTypeCount();
        }
        return ((Integer) typeByPosition.get(position)).intValue();
    }

    /**
     * Gets a view for the item at a given position in the list.
     * 
     * @param position
     *            The position of the item to draw.
     * @param convertView
     *            The old view to possibly reuse.
     * @param parent
     *            The parent view group of the item.
     * 
     * @return An Android view for displaying an item . @See android.view.View
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Check if the position is a divider.
        if (position != 0) {
            // Get the correct position information
            int counter = position - 1;
            for (int section = 0; section < sections.size(); section++) {
                if (headerMode) {
                    if (counter == 0) {
                        // Draw the header entry.
                        TypedItem entry = (TypedItem) headerEntries
                                .elementAt(section);
                        // Header rows choose their view from the entry's own type. Type 2 needs a
                        // LabelItem and type 8 needs a ButtonItem. The header for section n is
                        // element n of headerEntries.
                        if (entry.getViewType() == 2) {
                            HeaderRow row = (convertView != null && convertView instanceof HeaderRow) ? (HeaderRow) convertView
                                    : new HeaderRow(activity);
                            row
                                    .setLayoutParams(new AbsListView.LayoutParams(
                                            parent.getWidth(),
                                            ListDimens.listIconSize));
                            row.setTitle(((LabelItem) headerEntries
                                    .elementAt(section)).getText());
                            return row;
                        } else if (entry.getViewType() == 8) {
                            LabelButtonRow row = (convertView != null && convertView instanceof LabelButtonRow) ? (LabelButtonRow) convertView
                                    : new LabelButtonRow(activity);
                            row
                                    .setLayoutParams(new AbsListView.LayoutParams(
                                            parent.getWidth(),
                                            ListDimens.listIconSize));
                            row.setButtonClickListener(((ButtonItem) headerEntries
                                    .elementAt(section)).getClickListener());
                            row.setLabel(((ButtonItem) headerEntries
                                    .elementAt(section)).getTitle());
                            row.setButtonDescription(((ButtonItem) headerEntries
                                    .elementAt(section)).getDetail());
                            row.setContentDescription(((ButtonItem) headerEntries
                                    .elementAt(section)).getSubtitle());
                            return row;
                        } else {
                            // The header type should have been recognized
                            // thus this cannot happen.
                            throw new RuntimeException();
                        }
                    }
                    // Skip the header entry.
                    counter--;
                }
                // Check for the divider position.
                if (counter == ((Vector) sections.elementAt(section)).size()) {
                    // Since dividers are flyweights just return one.
                    SpacerView row = (convertView instanceof SpacerView) ? (SpacerView) convertView
                            : null;
                    // A recycled spacer is reused as is. Its layout params are reset on every
                    // call, with listMarginRight as the height of the dividers between sections.
                    if (row == null) {
                        row = new SpacerView(activity);
                    }
                    row.setLayoutParams(new AbsListView.LayoutParams(parent
                            .getWidth(), ListDimens.listMarginRight));
                    return row;
                }
                // Check if the position is inside the valid range.
                if (counter < ((Vector) sections.elementAt(section)).size()) {
                    return getEntryView(section, counter, convertView, parent);
                }
                // The position must be after the current section now.
                counter = counter
                        - (((Vector) sections.elementAt(section)).size() + 1);
            }
        } else {
            // Since dividers are flyweights just return one.
            SpacerView row = (convertView instanceof SpacerView) ? (SpacerView) convertView
                    : null;
            // The leading spacer uses listMarginLeft as its height. Its layout params are set only
            // when a new spacer is created here.
            if (row == null) {
                row = new SpacerView(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                        ListDimens.listMarginLeft));
            }
            return row;
        }
        // Only reached for a position at or beyond getCount.
        throw new RuntimeException();
    }

    /**
     * Gets one entry view.
     * 
     * @param section
     *            The section number to use.
     * @param item
     *            The item number inside a section.
     * @param convertView
     *            The old view to possibly reuse.
     * @param parent
     *            The parent view group of the item.
     * @return An Android view for displaying an item . @See
     *         android.view.View
     */
    private View getEntryView(final int section, final int item,
            final View convertView, final ViewGroup parent) {
        // Recycle or create an item view.
        BaseItemView row = null;
        // Each branch below reuses convertView when it has the branch's view class, otherwise
        // creates a new row, then copies the entry's fields into it. The entry class cast must
        // agree with its view type number, or a ClassCastException follows.
        TypedItem entry = (TypedItem) ((Vector) sections.elementAt(section))
                .elementAt(item);

        /*
         * Attempt to recycle an existing view or create a new one. Then fill
         * the view with data.
         */
        if (entry.getViewType() == 3) {
            row = convertView != null && convertView instanceof LabeledValueItem ? (LabeledValueItem) convertView
                    : new LabeledValueItem(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((LabeledValueItem) row).setLeftText(((TripleItem) entry).getName());
            ((LabeledValueItem) row)
                    .setRightText(((TripleItem) entry).getDetail());
            ((LabeledValueItem) row).setContentDescription(((TripleItem) entry)
                    .getExtra());
        } else if (entry.getViewType() == 14) {
            row = convertView != null && convertView instanceof TextRow ? (TextRow) convertView
                    : new TextRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((TextRow) row).setText(((SingleTextItem) entry).getText());
        } else if (entry.getViewType() == 5) {
            row = convertView != null && convertView instanceof IconTextItem ? (IconTextItem) convertView
                    : new IconTextItem(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((IconTextItem) row).setText(((PairItem) entry).getLeftText());
            ((IconTextItem) row).setContentDescription(((PairItem) entry)
                    .getRightText());
        } else if (entry.getViewType() == 13) {
            row = convertView != null && convertView instanceof TextWithBadgeRow ? (TextWithBadgeRow) convertView
                    : new TextWithBadgeRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((TextWithBadgeRow) row).setText(((TitledPairItem) entry).getText());
        } else if (entry.getViewType() == 7) {
            row = convertView != null && convertView instanceof DualLabelRow ? (DualLabelRow) convertView
                    : new DualLabelRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((DualLabelRow) row).setLeftText(((ValueItem) entry).getName());
            ((DualLabelRow) row).setRightText(((ValueItem) entry).getDetail());
            ((DualLabelRow) row).setOnTouchListener(null);
            ((DualLabelRow) row).setContentDescription(((ValueItem) entry)
                    .getExtra());
        } else if (entry.getViewType() == 9) {
            row = convertView != null && convertView instanceof TwoLineIconTextRow ? (TwoLineIconTextRow) convertView
                    : new TwoLineIconTextRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((TwoLineIconTextRow) row).setText(((ValueRangeItem) entry)
                    .getLabel());
            ((TwoLineIconTextRow) row).setIconIndex(((ValueRangeItem) entry)
                    .getMinValue());
            ((TwoLineIconTextRow) row).setSecondIconIndex(((ValueRangeItem) entry)
                    .getMaxValue());
            ((TwoLineIconTextRow) row).setContentDescription(((ValueRangeItem) entry)
                    .getUnit());
        } else if (entry.getViewType() == 12) {
            row = convertView != null && convertView instanceof ThreeLineIconTextRow ? (ThreeLineIconTextRow) convertView
                    : new ThreeLineIconTextRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.thumbnailSmall));
            ((ThreeLineIconTextRow) row).setText(((ValueRangeItem) entry)
                    .getLabel());
            ((ThreeLineIconTextRow) row).setIconIndex(((ValueRangeItem) entry)
                    .getMinValue());
            ((ThreeLineIconTextRow) row).setSecondIconIndex(((ValueRangeItem) entry)
                    .getMaxValue());
            ((ThreeLineIconTextRow) row).setContentDescription(((ValueRangeItem) entry)
                    .getUnit());
        } else if (entry.getViewType() == 10) {
            // The key listener is handed over only at construction, so a recycled InputFormView
            // keeps the listener it was created with.
            row = convertView != null && convertView instanceof InputFormView ? (InputFormView) convertView
                    : new InputFormView(activity, listener);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.wideHeight));
            ((InputFormView) row).bind((BolusItem) entry);
        } else if (entry.getViewType() == 11) {
            row = convertView != null && convertView instanceof SummaryRowView ? (SummaryRowView) convertView
                    : new SummaryRowView(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.narrowHeight));
            ((SummaryRowView) row)
                    .setValues(((StringArrayItem) entry).getValues());
        } else if (entry.getViewType() == 15) {
            row = convertView != null && convertView instanceof CheckRow ? (CheckRow) convertView
                    : new CheckRow(activity);
            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                    ListDimens.listIconSize));
            ((CheckRow) row).setText(((FlaggedItem) entry).getText());
            ((CheckRow) row).setSelected(((FlaggedItem) entry).isFlag());
            ((CheckRow) row).setDescription(((FlaggedItem) entry).getSubtitle());
        }
        // Set the correct icon type.
        if (item == 0
                && ((Vector) sections.elementAt(section)).size() == 1) {
            // The icon type follows the item's place in its section. A lone item gets 3 with
            // headers and 4 without, the last item gets 3, the first item without headers gets 1,
            // and every other item gets 2. With headers the first item gets 2 because the header
            // sits above it. An entry whose view type matches no branch above leaves row null, and
            // setIconType then throws.
            if (this.headerMode) {
                row.setIconType(3);
            } else {
                row.setIconType(4);
            }
        } else if (item == ((Vector) sections.elementAt(section)).size() - 1) {
            row.setIconType(3);
        } else if (item == 0 && !this.headerMode) {
            row.setIconType(1);
        } else {
            row.setIconType(2);
        }
        return row;
    }

    /**
     * Returns the number of different views that will be returned by
     * getView(int, View, ViewGroup).
     * 
     * @return The amount of view types used.
     */
    @Override
    public int getViewTypeCount() {
        // Update the view type total listing first.
        if (viewTypeTotal == -1) {
            // Rebuilt only while viewTypeTotal is -1, that is after construction, clear or
            // addEntry.
            typeByPosition = new Hashtable();

            // First pass maps each position to a raw type: 1 for the spacer and dividers, 2 for
            // headers, and the entry's getViewType for items. The positions follow the same layout
            // getView walks.
            Hashtable unwrapped = new Hashtable();
            int count = 0;
            // The leading divider element.
            unwrapped.put(Integer.valueOf(count++),
                    new Integer(1));
            for (int section = 0; section < sections.size(); section++) {
                if (this.headerMode) {
                    // Add the header element.
                    unwrapped.put(Integer.valueOf(count++),
                            new Integer(2));
                }
                for (int item = 0; item < ((Vector) sections.elementAt(section))
                        .size(); item++) {
                    TypedItem entry = (TypedItem) ((Vector) sections
                            .elementAt(section)).elementAt(item);
                    unwrapped.put(Integer.valueOf(count++), new Integer(entry
                            .getViewType()));
                }
                // Add the divider element.
                unwrapped.put(Integer.valueOf(count++),
                        new Integer(1));
            }

            // Count the view types.
            count = 0;
            // Second pass gives each distinct raw type a dense index starting at 0, because
            // ListView requires getItemViewType to lie between 0 and getViewTypeCount() - 1.
            // Example: raw types 1, 3 and 14 become indexes 0 to 2. Which raw type gets which
            // index follows Hashtable iteration order, not list order.
            Hashtable wrapped = new Hashtable();
            Iterator types = unwrapped.values().iterator();
            while (types.hasNext()) {
                Integer type = (Integer) types.next();
                if (!wrapped.containsKey(type)) {
                    wrapped.put(type, Integer.valueOf(count++));
                }
            }
            // Store the result.
            viewTypeTotal = wrapped.size();

            // Assign the correct view type to every position.
            Enumeration keys = unwrapped.keys();
            // Third pass stores the dense index for every position, for getItemViewType.
            while (keys.hasMoreElements()) {
                Integer position = (Integer) keys.nextElement();
                Integer type = (Integer) unwrapped.get(position);
                typeByPosition.put(position, wrapped.get(type));
            }
        }
        // Type 1 is always present for the leading spacer, so the total is at least 1 even with no
        // sections.
        return viewTypeTotal;
    }

    /**
     * Checks whether ids are stable and can be used as a caching mechanism for
     * instance.
     * 
     * @return Currently ids are never stable so we return false;
     */
    @Override
    public boolean hasStableIds() {
        // TODO Not implemented.
        return false;
    }

    /**
     * Checks if the item list is empty.
     * 
     * @return Always returns false.
     */
    @Override
    public boolean isEmpty() {
        // Even an empty adapter has the leading spacer row, so this always reports non-empty and a
        // ListView empty view is never shown.
        return false;
    }

    /**
     * Determines whether a certain item is enabled.
     * 
     * @param position
     *            The array position of the item to check.
     * @return Always returns true.
     */
    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * Registers a DataSetObserver.
     * 
     * @param observer
     *            The observer to assign.
     */
    @Override
    public void registerDataSetObserver(
            final DataSetObserver observer) {
        // Any number of observers can be registered, and notifyChanged reaches all of them.
        observable.registerObserver(observer);
    }

    /**
     * Unregisters a registered DataSetObserver.
     * 
     * @param observer
     *            The observer to unassign.
     */
    @Override
    public void unregisterDataSetObserver(
            final DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
