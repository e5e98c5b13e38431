/*
 * Shows a text field above a list of stored event titles. Tapping a title fills NavListBar with
 * that event's name and value rows and starts NavigationBarActivity for a result;
 * fillFromSelection can later copy the chosen row's name into the field. The static setters must
 * supply currentEntry, nameView and title before construction, because the constructor reads
 * currentEntry and the title. refresh either loads the entry's value and hint or, once a selection
 * is pending, keeps focus on the list, and release writes an edited value back into the
 * FieldDefinition and nameView.
 */
package com.fennenex.app.gui.inputscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.app.gui.lib.NavListBar;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.listitem.TripleItem;
import com.fennenex.lib.messwert.EventDatabase;
import com.fennenex.lib.model.PairList;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Page with a text field and a list of stored events.
 */
public final class HistoryScreen extends PageContent implements OnClickListener,
															   OnFocusChangeListener,
															   OnKeyListener,
															   OnItemClickListener,
															   OnEditorActionListener {
	private NavBarModel		navBar;
	/**
	 * Static so that fillFromSelection can reach it without an instance; each constructor call
	 * replaces it, so it refers to the field of the most recently built screen.
	 */
	private static EditTextItem 	editView;
	private BaseListView 	listView;
	private SectionListAdapter 	listAdapter;
	private NavigationBarActivity activity;
	/**
	 * Set true by onItemClick after launching the selection activity; refresh then keeps focus on
	 * the list rather than reloading currentEntry into the field.
	 */
	private boolean 		awaitingResult;
	private static FieldDefinition 	currentEntry;
	private static LabeledValueItem	nameView;
	private static String			title;
	/**
	 * Event position chosen in onItemClick, already shifted down by one, and read later by
	 * fillFromSelection.
	 */
	private static int				selectedIndex;
	/**
	 * Both offsets are computed once, when the class loads, from the display density: with a
	 * density of 2.0, margin is 20 px and listOffset is 20 + 140 = 160 px, the top of the list
	 * below the text field.
	 */
	private static final int 		margin = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int		listOffset = margin + (int) (70 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	

	/**
	 * Constructor.
	 * 
	 * @param context Activity Context
	 */
	public HistoryScreen(NavigationBarActivity context) {
		super(context);
		
		this.awaitingResult	 = false;
		this.activity 		= context;
		this.navBar			= new NavBarModel();
		this.navBar.setLeftVisible(false);
		this.navBar.setLeftClickListener(null);
		// In blind mode the right bar button is shown and routed to onClick, which closes the
		// screen.
		if(SettingsStore.getInstance(context).isBlindMode()) {
			this.navBar.setRightVisible(true);
			this.navBar.setRightClickListener(this);
			this.navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(context).getText(context, "174"));
		} else {
			this.navBar.setRightVisible(false);
		}
		this.editView	= new EditTextItem(this.activity, currentEntry.isMandatory());
		this.editView.setIconType(4);
		this.editView.setOnKeyListener(this);
		this.editView.getEditText().setOnEditorActionListener(this);
		this.editView.getEditText().setOnFocusChangeListener(this);
		this.addView(this.editView);
		
		if(this.listView!=null) {
			this.removeView(listView);
		}
		this.listView 		= new BaseListView(this.activity);
		this.listAdapter	= new SectionListAdapter(this.activity);
		this.listView.setOnItemClickListener(this);
		
		// generate ListView entries
		final ArrayList<String> history = EventDatabase.getInstance(this.activity).getEventTitles();
		// Each title becomes a TripleItem in adapter section 0, in the order getEventTitles
		// returns them.
		for(String temp : history) {
			final TripleItem item = new TripleItem();
			item.setName(temp);
			this.listAdapter.addItem(item, 0);
		}
		
		// add views to screen
		DisplaySettings.getInstance().registerView(this);
		this.listView.setAdapter(this.listAdapter);
		this.addView(this.listView);
		context.setTitle(title);
	}
	
	/**
	 * Fill event text field with selected text from ListView.
	 */
	public static void fillFromSelection(Activity activity) {
		// Combines two selections: selectedIndex picks the event and NavListBar.getSelectedIndex()
		// picks the row inside it; only that row's name is copied into the field.
		final PairList entry = EventDatabase.getInstance(activity).getEvent(selectedIndex);
		editView.setText(entry.getEntry(NavListBar.getSelectedIndex()).getName());
	}
	
	public static void setNameView(LabeledValueItem view) {
		nameView = view;
	}
	
	public static void setCurrentEntry(FieldDefinition entry) {
		currentEntry = entry;
	}
	
	public static void setTitle(String titl) {
		title = titl;
	}
	
	/**
	 * Clean up.
	 */
	@Override
	public final void close() {}
	
	@Override
	public final NavBarModel getNavBar() {
		return this.navBar;
	}
	
	@Override
	public final String getTitle() {
		return title;
	}	

	/**
	 * Refresh the input field.
	 */
	@Override
	public final void refresh() {
		// Clearing focus on the edit text fires onFocusChange with false, which hides the soft
		// keyboard while the list takes focus.
		if(this.awaitingResult){
			this.editView.getEditText().clearFocus();
			this.listView.requestFocus();
		}
		else{
			// Without a pending selection a missing entry is a hard error; otherwise the stored
			// value and the field name fill the text and hint.
			if(currentEntry==null) {
				throw new RuntimeException();
			}
			
			this.editView.setText(currentEntry.getValue());
			this.editView.setHint(currentEntry.getName());
			this.editView.getEditText().requestFocus();
		}
	}
	
	/**
	 * Force changes in sub-items to be saved.
	 */
	@Override
	public final void release() {
		final String newVal = this.editView.getText().toString();
		// The comparison ignores case, so changing only letter case, such as abc to ABC, is not
		// written back; any other change marks the entry visible and updates nameView's right text
		// and its "left; right" content description.
		if(currentEntry.getValue().compareToIgnoreCase(newVal) != 0) {
			currentEntry.setVisible(true);
			currentEntry.setValue(newVal);
			nameView.setRightText(currentEntry.getValue());
			nameView.setContentDescription(nameView.getLeftText() + "; " + nameView.getRightText());
		}
	}
	
	@Override
	public final void onClick(View v) {
		if(v==this.activity.getHost().getTargetView()) {
			this.activity.closeScreen();
		}
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key or the IME Done action both hide the keyboard and finish with
		// result 2; returning false leaves the event unconsumed either way.
		if(((event!=null) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) || (actionId==EditorInfo.IME_ACTION_DONE)) {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.findFocus().getApplicationWindowToken(), 0);
			final Intent intent = new Intent();
			this.activity.setResult(2, intent);
			this.activity.finish();
		}
		
		return false;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus forces the soft keyboard onto the focused view; losing it hides the
		// keyboard using the edit text's window token.
		if(hasFocus) {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this.findFocus(), InputMethodManager.SHOW_FORCED);
		}
		else {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.editView.getEditText().getApplicationWindowToken(), 0);
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		this.editView.getEditText().clearFocus();
		this.listView.requestFocus();
		
		// Position 0 does nothing; position 1 maps to event 0 in EventDatabase, position 2 to
		// event 1, and so on.
		if(position!=0) {
			position--; // decrement index (topmost entry is skipped, so indices are moved down by 1)
			
			selectedIndex = position;
			final Vector<String> elemArray   = new Vector<String>();
			final Vector<Boolean> elemTypes  = new Vector<Boolean>();
			final PairList entry = EventDatabase.getInstance(this.activity).getEvent(position);
			// Each row is the entry's name padded by padToFiveChars followed directly by its
			// value, with a matching false flag in elemTypes so both vectors stay the same length.
			for(int i=0;i<entry.getEntryCount();i++) {
				elemArray.add(FormatUtils.padToFiveChars(entry.getEntry(i).getName())+entry.getEntry(i).getValue());
				elemTypes.add(false);
			}
			NavListBar.setSecondaryItems(elemTypes);
			NavListBar.setItems(elemArray);
			NavListBar.setTitle(entry.getName());
			NavListBar.enableFinishOnClick();
			// NavListBar is filled before the activity starts, with request code 0 and the extra
			// ViewToShow set to 34.
			final Intent intent = new Intent(this.activity,NavigationBarActivity.class);
			intent.putExtra("ViewToShow", 34);
			this.activity.startActivityForResult(intent,0);
			awaitingResult = true;
		}
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Enter is consumed only in landscape; in portrait it passes on to the field's normal
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_ENTER) {
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed only when the size changed: the field spans margin to margin plus
		// listIconSize, and the list runs from listOffset to the bottom.
		if(changed) {
			this.editView.layout(0, margin, r-l, margin+ListDimens.listIconSize);
			this.listView.layout(0, listOffset, r-l, b-t);
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Measure view sizes
		this.editView.measure(width, ListDimens.listIconSize);
		// The list gets the height left below listOffset, for example 1000 - 160 = 840 px at
		// density 2.0.
		this.listView.measure(width, height - listOffset);
		
		this.setMeasuredDimension(width, height);
	}
}
