package com.fennenex.app.gui.lib.list;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.SelectorDrawable;
import com.fennenex.lib.listitem.RowListener;

import java.util.Vector;

/**
 * This class refers to a list screen element whose rows can be selected.
 */
public final class SelectableListView extends ListView implements AdapterView.OnItemClickListener {
	
	/**
	 * Backing adapter that owns the items and the selection state; every item method of this view
	 * delegates to it.
	 */
	private CheckListAdapter adapter;
	private boolean selectable;
	private boolean toggleable;
	private RowListener listener = null;
	/**
	 * State announced by the next selected-event: true after a row was selected, false after it
	 * was cleared.
	 */
	private boolean selected = false;
	
	/**
	 * Creates a single selection list whose selected row can be toggled off.
	 * 
	 * @param context The application context.
	 * @param listener A listener to respond to actions performed for a selectable list item.
	 */
	public SelectableListView(Context context, RowListener listener) {
		// Single selection mode with toggling enabled, so tapping the selected row again clears
		// it.
		this(context, false, true);
		this.listener = listener;
	}
	
	/**
	 * Creates a selectable list.
	 * 
	 * @param context The application context.
	 * @param selectable Whether multiple selection is enabled for the list. 
	 * @param toggleable Whether items can be toggled off after selection
	 */
	public SelectableListView(Context context, boolean selectable, boolean toggleable) {
		super(context);
		this.selectable = selectable;
		this.toggleable = toggleable;
		setBackgroundDrawable(new DarkBackgroundDrawable());
		setFadingEdgeLength(0);
		setDividerHeight(0);
		setSelector(new SelectorDrawable());
		adapter = new CheckListAdapter(context);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public final Vector getSelectedItems() {
		return adapter.getFirstSection();
	}
	
	public final Vector getSelectedItem(int number) {
		return adapter.getCheckSection(number);
	}
	
	/**
	 * Adds an item to the list using a title.
	 * 
	 * @param title The title to be set for the item.
	 */
	public final void addItem(String title) {
		adapter.addHeader(title);
	}
	
	/**
	 * Sets all items for the list.
	 * 
	 * @param items The model objects representing the new list items.
	 */
	public final void setItems(Vector items) {
		adapter.addSection(items);
	}
	
	/**
	 * Gets the number of items in the list.
	 * 
	 * @return The number of list items.
	 */
	public final int getItemCount() {
		return adapter.getHeaderCount();
	}
	
	/**
	 * Adds items to the list.
	 * 
	 * @param items The items to be added to the current list.
	 */
	public final void addItems(Vector items) {
		adapter.addCheckSection(items);
	}
	
	/**
	 * Removes all items from the list.
	 */
	public final void clearItems() {
		adapter.clear();
	}
	
	/**
	 * Appends items to the list.
	 * 
	 * @param items The items to be added to the current list.
	 */
	public final void appendItems(Vector items) {
		adapter.addDescriptions(items);
	}
	
	/**
	 * Suppresses the default population of accessibility events.
	 * 
	 * @param event The event to be populated.
	 */
	public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Returning true stops children from adding their text to the event.
		return true;
	}
	
	/**
	 * Adds no text to accessibility events.
	 * 
	 * @param event The event to be populated.
	 */
	public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		// do nothing
	}
	
	public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Only selected-events get a description, so the spoken text reflects the last row action.
		if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
			if(this.selected) {
				event.setContentDescription("ausgewählt");
			} else {
				event.setContentDescription("Auswahl aufgehoben");
			}
		}
	}
	
	public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
	}
	
	/**
	 * Clicks on rows that are not CheckRow instances are ignored entirely.
	 */
	public final void onItemClick(AdapterView adapter, View row, int position, long id) {
		if(row instanceof CheckRow) {
			// in single selection mode the previously selected row is cleared first
			if(!selectable) {
				// Index of the currently selected entry, or negative when nothing is selected.
				int selected = this.adapter.getSection(position);
			
				if(selected >= 0) {
					int visible = this.adapter.findFirstChecked(selected);
				
					if(visible >= 0) { 
						// Tapping the already selected row in toggleable mode only clears it and
						// returns, so it is not selected again below.
						if(visible == position && toggleable) {
							this.adapter.clearChecks(selected);
							((CheckRow)row).setSelected(false);
							this.selected = false;
							sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
							if(listener != null) listener.onRowAction((CheckRow)row, ((CheckRow)row).isChecked());
							return;
						} else {
							// Child views exist only for visible rows; a null result means the
							// previous row is scrolled off and needs no visual reset.
							View previousRow = getChildAt(visible - getFirstVisiblePosition());
						
							if(previousRow != null) {
								if(previousRow instanceof CheckRow) {
									((CheckRow)previousRow).setSelected(false);
								} else {
									// Every visible row of this list is expected to be a CheckRow.
									throw new RuntimeException();
								}
							}
						
							// The old selection is removed before the new one is toggled, so at
							// most one entry stays selected.
							this.adapter.clearChecks(selected);
						}
					}
				}
			}
			
			// The toggle result drives both the row state and the spoken description.
			this.selected = this.adapter.toggleCheck(position);
			((CheckRow)row).setSelected(selected);
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			if(listener != null) listener.onRowAction((CheckRow)row, ((CheckRow)row).isChecked());
		}
	}
	
	/**
	 * Takes the full size offered by the parent instead of wrapping the rows.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The list measures its rows with the specs offered by the parent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
