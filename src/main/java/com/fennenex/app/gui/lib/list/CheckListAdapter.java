package com.fennenex.app.gui.lib.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.items.BaseItemView;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.lib.listitem.IntPair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Adapter for a check list that is divided into sections.
 */
public final class CheckListAdapter implements ListAdapter {
    /**
     * Only one observer is held. Registering another replaces it.
     */
    private DataSetObserver observer;

    private boolean headerMode;
    private boolean dirty;
    private Hashtable typeByPosition;

    private Context context;

    /**
     * These are parallel per-section vectors. sections holds row texts, checkStates holds one
     * Boolean per row, checkBackup holds a copy of the states as added, and descriptions is either
     * empty or holds one string vector per section. Index n in each refers to section n, and
     * sections and checkStates must have equal sizes for each section.
     */
    private Vector headerTexts;
    private Vector sections;
    private Vector checkStates;
    private Vector checkBackup;
    private Vector descriptions;

    // The total amount of view types.
    private int viewTypeTotal;

    /**
     * Creates a new list adapter instance.
     * 
     * @param context
     *            The context to use.
     */
    public CheckListAdapter(final Context context) {
        this.headerMode = false;

        this.headerTexts = new Vector();
        this.sections = new Vector();
        this.checkStates = new Vector();
        this.checkBackup = new Vector();
        this.descriptions = new Vector();

        // 2 covers spacer and check rows, and addHeader raises it to 3. While dirty,
        // getViewTypeCount overwrites it with the counted number.
        this.viewTypeTotal = 2;
        // Forces the position table to be built on first use.
        this.dirty = true;

        this.context = context;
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
    private IntPair positionOf(final int position) {
        // Same layout as getView: position 0 is a spacer, then each section has an optional
        // header, its rows and a divider. Row and divider tests use sections sizes while skipping
        // uses checkStates sizes, which is why both must match.
        IntPair result = new IntPair();
        // Check if the position is a divider.
        if (position != 0) {
            // Get the correct position information
            int counter = position - 1;
            for (int section = 0; section < sections.size(); section++) {
                if (this.headerMode) {
                    if (counter == 0) {
                        // This means the header item is selected and not a
                        // specific section entry.
                        result.setStart(-1);
                        result.setEnd(-1);
                        return result;
                    }
                    counter--;
                }
                // Check for the divider position.
                if (counter == ((Vector) sections.elementAt(section)).size()) {
                    result.setStart(-1);
                    result.setEnd(-1);
                    return result;
                }
                if (counter < ((Vector) sections.elementAt(section)).size()) {
                    result.setStart(section);
                    result.setEnd(counter);
                    return result;
                }
                counter = counter
                        - (((Vector) checkStates.elementAt(section)).size() + 1);
            }
        } else {
            // This is an internal, invisible divider, that cannot be pressed by
            // the user.
            result.setStart(-1);
            result.setEnd(-1);
            return result;
        }
        return result;
    }

    /**
     * Returns the section for a given position.
     * 
     * @param position
     *            A global position.
     * @return The section number.
     */
    public int getSection(final int position) {
        // Returns -1 for the spacer, dividers and headers.
        return positionOf(position).getStart();
    }

    /**
     * Clears the section list.
     */
    public void clear() {
        // The observer is not notified, and headerMode and the type table are left as they were.
        this.headerTexts.clear();
        this.sections.clear();
        this.checkStates.clear();
        this.checkBackup.clear();
        this.descriptions.clear();
    }

    /**
     * Adds a header.
     * 
     * @param header
     *            The header to add.
     */
    public void addHeader(final String header) {
        this.headerMode = true;
        this.viewTypeTotal = 3;

        this.headerTexts.add(header);

        // Notify the observers.
        if (observer != null) {
            observer.onChanged();
        }
    }

    /**
     * Adds a section.
     * 
     * @param section
     *            A vector of entries to be added to the list.
     */
    public void addSection(final Vector section) {
        // Sections must be added in display order, because their index here is the section number
        // used by all the parallel vectors.
        sections.add(section);

        this.dirty = true;

        // Notify the observers.
        if (observer != null) {
            observer.onChanged();
        }
    }

    /**
     * Makes it clear that all of the items in this list are not enabled.
     * 
     * @return Returns false for this implementation.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Gets the number of headers in the list.
     * 
     * @return Returns the amount of headers.
     */
    public int getHeaderCount() {
        return this.headerTexts.size();
    }

    /**
     * Clears all checks.
     * 
     * @param section
     *            A section to clear.
     */
    public void clearChecks(final int section) {
        // Throws if no check section exists at that index. The observer is not notified here.
        Vector check = (Vector) checkStates.elementAt(section);
        for (int index = 0; index < check.size(); index++) {
            check.setElementAt(Boolean.valueOf(false), index);
        }
    }

    /**
     * Adds a section with checks.
     * 
     * @param section
     *            A vector of checks to be added to the list.
     */
    public void addCheckSection(final Vector section) {
        checkStates.add(section);
        // The backup is copied element by element. toggleCheck and clearChecks replace elements of
        // the checkStates vector, so the backup keeps the states as they were when added.
        Vector backup = new Vector();
        for (Enumeration pos = section.elements(); pos.hasMoreElements();) {
            backup.add(pos.nextElement());
        }
        this.checkBackup.add(backup);

        // Notify the observers.
        if (observer != null) {
            observer.onChanged();
        }
    }

    /**
     * Gets the first section.
     * 
     * @return The vector for the first section.
     */
    public Vector getFirstSection() {
        // Returns null when no section has been added.
        return sections.size() > 0 ? (Vector) sections.elementAt(0) : null;
    }

    /**
     * Adds a section with descriptions for the checks.
     * 
     * @param section
     *            A vector of descriptions to be added to the list.
     */
    public void addDescriptions(final Vector section) {
        descriptions.add(section);
        // Notify the observers.
        if (observer != null) {
            observer.onChanged();
        }
    }

    /**
     * Finds the first check in a given section.
     * 
     * @param section
     *            The section to search.
     * @return The list position of the first checked item or -1 if none is
     *         checked.
     */
    public int findFirstChecked(final int section) {
        // Position starts at 1 to skip the leading spacer. Example without headers, with check
        // sections of 3 and 2 and item 1 of section 1 checked: 1 + (3 + 1) + 1 = 6. With headers:
        // 1 + (1 + 3 + 1) + 1 + 1 = 8.
        int position = 1, item = 0;
        Vector checks = (Vector) checkStates.elementAt(section);
        while (item < checks.size()
                && !((Boolean) checks.elementAt(item)).booleanValue()) {
            item++;
        }
        if (item == checks.size()) {
            // -1 when no check is set in the section, which includes an empty section.
            return -1;
        }
        // For every earlier section, add its header in header mode, its rows and its divider.
        for (int s = 0; s < section; s++) {
            position = position + (headerMode ? 1 : 0);
            // + 1 means go past the divider item.
            position = position + ((Vector) checkStates.elementAt(s)).size()
                    + 1;
        }
        position = position + (headerMode ? 1 : 0) + item;
        return position;
    }

    /**
     * Toggles a check state.
     * 
     * @param position
     *            The array position of a check.
     * @return The new state of the check.
     */
    public boolean toggleCheck(final int position) {
        // Stays false for spacer, divider and header positions, which change nothing, so false
        // alone does not tell whether a check was cleared.
        boolean state = false;
        // Get the correct position information
        IntPair pos = positionOf(position);
        if (pos.getStart() != -1) {
            // This selects a check.
            Vector check = (Vector) checkStates.elementAt(pos.getStart());
            state = ((Boolean) check.elementAt(pos.getEnd())).booleanValue() ? false
                    : true;
            // Set the new state.
            check.setElementAt(Boolean.valueOf(state), pos.getEnd());
        }
        return state;
    }

    /**
     * Gets a section vector.
     * 
     * @param i
     *            The section number.
     * @return The vector for that section or null.
     */
    public Vector getCheckSection(final int i) {
        // Returns null for an index past the last check section.
        return i < checkStates.size() ? (Vector) checkStates.elementAt(i)
                : null;
    }

    /**
     * Returns the number of entries in the list.
     * 
     * @return The total amount of items.
     */
    @Override
    public int getCount() {
        // Do the math, this is +1 for the first divider.
        int total = (headerMode ? (1 + (headerTexts.size() * 2)) : 1 + sections
                .size());
        // The starting total is the spacer plus one divider per section. In header mode it is a
        // header plus a divider per header text, so headerTexts must then hold one text per
        // section.
        for (int section = 0; section < sections.size(); section++) {
            // Add all rows in this section.
            total = total + ((Vector) sections.elementAt(section)).size();
        }
        return total;
    }

    /**
     * Gets an item form the adapter.
     * 
     * @param position
     *            The position to get.
     * @return Always returns null.
     */
    @Override
    public Object getItem(final int position) {
        return null;
    }

    /**
     * Even though this adapter doesn't support ids. this call will just echo
     * the position.
     * 
     * @param position
     *            The position to use as the id.
     * @return The position itself.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Gets an entry type.
     * 
     * @param position
     *            The position in the list.
     * @return The view type of that position.
     */
    @Override
    public int getItemViewType(final int position) {
        // Builds the table if addSection made it stale, so the lookup below sees current
        // positions.
        if (dirty) {
            getViewTypeCount();
        }
        return ((Integer) typeByPosition.get(position)).intValue();
    }

    /**
     * Gets a view for an entry.
     * 
     * @param position
     *            The exact entry to return a view for.
     * @param convertView
     *            The old view to possibly reuse.
     * @param parent
     *            The parent view group of the item.
     * @return A default View for the given entry.
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Check if the position is a divider.
        if (position != 0) {
            // Get the correct position information
            int counter = position - 1;
            for (int section = 0; section < sections.size(); section++) {
                if (this.headerMode) {
                    if (counter == 0) {
                        // Return the header item.
                        HeaderRow row = convertView instanceof HeaderRow ? ((HeaderRow) convertView)
                                : null;
                        // Layout params are set only on a newly created header row. A recycled row
                        // keeps its own.
                        if (row == null) {
                            row = new HeaderRow(context);
                            row.setLayoutParams(new AbsListView.LayoutParams(
                                    parent.getWidth(), ListDimens.listIconSize));
                        }
                        // Header text n belongs to section n, and the same text serves as content
                        // description.
                        row.setTitle((String) headerTexts.elementAt(section));
                        row.setContentDescription((CharSequence) headerTexts
                                .elementAt(section));
                        return row;
                    }
                    counter--;
                }
                // Check for the divider position.
                if (counter == ((Vector) sections.elementAt(section)).size()) {
                    // Since dividers are flyweights just return one.
                    SpacerView row = convertView instanceof SpacerView ? (SpacerView) convertView
                            : null;
                    if (row == null) {
                        row = new SpacerView(context);
                        row.setLayoutParams(new AbsListView.LayoutParams(parent
                                .getWidth(), ListDimens.listMarginRight));
                    }
                    return row;
                }
                // Check if the position is inside the valid range.
                if (counter < ((Vector) sections.elementAt(section)).size()) {
                    return getEntryView(section, counter, convertView, parent);
                }
                // The position must be after the current section now.
                counter = counter
                        - (((Vector) checkStates.elementAt(section)).size() + 1);
            }
        } else {
            // Since dividers are flyweights just return one.
            SpacerView row = convertView instanceof SpacerView ? (SpacerView) convertView
                    : null;
            if (row == null) {
                row = new SpacerView(context);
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
        // Get all the information for the check row and display it.
        String text = (String) ((Vector) sections.elementAt(section))
                .elementAt(item);
        Boolean check = (Boolean) ((Vector) checkStates.elementAt(section))
                .elementAt(item);
        // When descriptions is not empty, it must hold a vector for this section with an entry per
        // row, or elementAt throws.
        String description = !descriptions.isEmpty() ? (String) ((Vector) descriptions
                .elementAt(section)).elementAt(item)
                : "";
        BaseItemView row = convertView != null && convertView instanceof CheckRow ? (CheckRow) convertView
                : new CheckRow(context);
        row
                .setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),
                        ListDimens.listIconSize));
        ((CheckRow) row).setText(text);
        ((CheckRow) row).setSelected(check);
        // An empty description clears any text left on a recycled row.
        if (description.length() > 0) {
            ((CheckRow) row).setDescription(description);
        } else {
            ((CheckRow) row).setDescription("");
        }

        // Set the correct icon type.
        if (item == 0
                && ((Vector) checkStates.elementAt(section)).size() == 1) {
            // The icon type follows the row's place in its section, using checkStates sizes. A
            // lone row gets 3 with headers and 4 without, the last row gets 3, the first row
            // without headers gets 1, and every other row gets 2.
            if (this.headerMode) {
                row.setIconType(3);
            } else {
                row.setIconType(4);
            }
        } else if (item == ((Vector) checkStates.elementAt(section)).size() - 1) {
            row.setIconType(3);
        } else if (item == 0 && !this.headerMode) {
            row.setIconType(1);
        } else {
            row.setIconType(2);
        }

        return row;
    }

    /**
     * Gets the amount of view types.
     * 
     * @return The amount of view types used: spacer, check and, with headers,
     *         header.
     */
    @Override
    public int getViewTypeCount() {
        // Rebuilt only while dirty, that is after construction and after addSection. Raw types are
        // 1 for the spacer and dividers, 2 for headers and 6 for check rows.
        if (dirty) {
            // Store the result.
            typeByPosition = new Hashtable();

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
                    unwrapped.put(Integer.valueOf(count++),
                            new Integer(6));
                }
                // Add the divider element.
                unwrapped.put(Integer.valueOf(count++),
                        new Integer(1));
            }

            // Count the view types.
            count = 0;
            // Gives each distinct raw type a dense index from 0, as ListView requires. With
            // headers the three raw types map to 0 to 2, in Hashtable iteration order.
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
            while (keys.hasMoreElements()) {
                Integer position = (Integer) keys.nextElement();
                Integer type = (Integer) unwrapped.get(position);
                typeByPosition.put(position, wrapped.get(type));
            }

            // The table stays valid until the next addSection.
            dirty = false;
        }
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
        // Not implemented.
        return false;
    }

    /**
     * Checks if the item list is empty.
     * 
     * @return Always returns false.
     */
    @Override
    public boolean isEmpty() {
        // The leading spacer always exists, so this always reports non-empty.
        return false;
    }

    /**
     * Determines whether a certain item is enabled.
     * 
     * @param position
     *            The array position of the item to check.
     * @return Dividers are disabled. The rest is enabled.
     */
    @Override
    public boolean isEnabled(final int position) {
        // Check if the position is a divider.
        if (position != 0) {
            // Get the correct position information
            int counter = position - 1;
            for (int section = 0; section < sections.size(); section++) {
                if (this.headerMode) {
                    // Headers are enabled, while the leading spacer and the dividers are disabled.
                    if (counter == 0) {
                        // Select the header item.
                        return true;
                    }
                    counter--;
                }
                // Check for the divider position.
                if (counter == ((Vector) sections.elementAt(section)).size()) {
                    return false;
                }
                if (counter < ((Vector) sections.elementAt(section)).size()) {
                    return true;
                }
                counter = counter
                        - (((Vector) checkStates.elementAt(section)).size() + 1);
            }
        } else {
            return false;
        }
        // Positions past the last divider report enabled.
        return true;
    }

    /**
     * Registers a DataSetObserver.
     * 
     * @param observer
     *            The observer to assign.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        // Replaces any observer registered before.
        this.observer = observer;
    }

    /**
     * Unregisters a registered DataSetObserver.
     * 
     * @param observer
     *            The observer to unassign.
     */
    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        // Clears the single observer whatever argument is passed.
        this.observer = null;
    }
}
