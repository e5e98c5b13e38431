package com.fennenex.app.gui.inputscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.listitem.RowListener;
import com.fennenex.lib.messwert.MeasurementRecordStore;
import com.fennenex.lib.model.NamedCounter;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;

import java.util.Vector;

/**
 * The input view for simple SubDiary entries.
 * 
 */
public final class EntryInputView
  extends PageContent
  implements DialogInterface.OnClickListener,
             View.OnClickListener,
             View.OnFocusChangeListener,
             View.OnKeyListener,
             AdapterView.OnItemLongClickListener,
             TextView.OnEditorActionListener,
             RowListener
{
  // The data the activity is working on
  private static String title;
  /**
   * These static fields must be set through the setters before construction, since the constructor
   * reads record.
   */
  private static FieldDefinition record;
  private static LabeledValueItem summaryView;

  private final static int margin = (int) (10.0F * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  /**
   * The single field needs only 70 dp above the table; at density 2.0 this is 20 + 140 = 160 px.
   */
  private final static int tableOffset = 
    margin + (int) (70.0F * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

  // The GUI elements
  private NavigationBarActivity activity;
  private NavBarModel navBar;
  private EditTextItem nameField;
  private SelectableListView table;
  private CheckRow selectedRow;
  private AdBanner adView;
  
  
  // Constructor
  //
  public EntryInputView(NavigationBarActivity activityContext)
  {
    super(activityContext);
    activity = activityContext;

    // Initialize the navigation bar
    navBar = new NavBarModel();
    navBar.setLeftVisible(false);
    navBar.setLeftClickListener(null);

    if (SettingsStore.getInstance(activity).isBlindMode())
    {
      // Configure the right button
      navBar.setRightVisible(true);
      navBar.setRightClickListener(this);
      navBar.selectFirst();

      navBar.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
    }
    else
    {
      navBar.setRightVisible(false);
    }

    // Add the entry field in the top area of the screen
    nameField = new EditTextItem(activity, record.isMandatory());
    nameField.setIconType(4);
    nameField.setOnKeyListener(this);

    addView(nameField);

    // Configure the activity
    activity.setTitle(title);
  }


  public static void setSummaryView(LabeledValueItem view)
  {
    summaryView = view;
  }


  public static void setRecord(FieldDefinition data)
  {
    record = data;
  }


  public static void setScreenTitle(String screenTitle)
  {
    title = screenTitle;
  }


  private void reloadTable()
  {
    if (table != null)
    {
      removeView(table);
    }

    // Create a new table
    table = new SelectableListView(activity, this);
    table.setOnItemLongClickListener(this);

    // Read the table data
    Vector<NamedCounter> data = 
      MeasurementRecordStore.getInstance(activity).getRecords(record.getLength());

    // When the store returns null, an empty table is still added.
    if (data != null)
    {
      // The first column contains the record names
      Vector<String> column1 = new Vector<String>();

      for (NamedCounter counter : data)
      {
        column1.add(counter.getName());
      }

      // The second column contains CheckBoxes
      Vector<Boolean> column2 = new Vector<Boolean>();

      for (int index = 0; index < column1.size(); index++)
      {
        column2.add(false);
      }

      // Add data to the table
      table.setItems(column1);
      table.addItems(column2);
    }

    // Add the new table to the layout
    addView(table);

    // Request focus to provoke repaint
    table.requestFocus();
  }


  // Overrides PageContent. Moves the field to the end of the child list.
  //
  @Override
  public final void close()
  {
    // Removing and re-adding the field moves it to the end of the child order.
    removeView(nameField);
    addView(nameField);
  }


  // Overrides RowListener. Copies the text of a checked row into the
  // name field.
  //
  @Override
  public final void onRowAction(CheckRow item, boolean checked)
  {
    if (checked)
    {
      nameField.setText(item.getText());
      table.requestFocus();
    }
  }


  // Overrides PageContent. Returns the state of the navigation bar
  //
  @Override
  public final NavBarModel getNavBar()
  {
    return navBar;
  }


  // Overrides PageContent. Returns the title of the screen
  //
  @Override
  public final String getTitle()
  {
    return title;
  }


  // Overrides PageContent. Refreshes the content of the screen
  //
  @Override
  public final void refresh()
  {
    // Create the ad view
    int bannerWidth = DialogDimens.dialogWidth;
    int bannerHeight = DialogDimens.dialogHeight;
    adView = 
      AdController.getInstance(activity).createBanner(activity, this);
    addView(adView.getView());
    
    if (record == null)
    {
      throw new RuntimeException();
    }
    
    // Show the current entry data
    String entryData = record.getValue();
    // The stored value is shown as it is, with no separator parsing.
    nameField.setText(entryData);

    nameField.setHint(record.getName());
    
    // Focus the entry field
    nameField.getEditText().requestFocus();
    nameField.getEditText().setOnEditorActionListener(this);
    nameField.getEditText().clearFocus();
    // The focus listener is attached after clearFocus(), so the clearing does not hide the soft
    // keyboard.
    nameField.getEditText().setOnFocusChangeListener(this);

    // Create the table view
    reloadTable();
  }


  // Overrides PageContent. Called when the view is left after
  // close() has been called to save the data.
  //
  @Override
  public final void release()
  {
    // Read the check marks of the table
    Vector<Boolean> selectedMarks = table.getSelectedItem(0);

    // Get the first selected row
    int position = 0;

    // position ends at the first checked row, or at size() when none is checked.
    if (selectedMarks != null)
    {
      for (position = 0; ((position < selectedMarks.size())
          && (selectedMarks.elementAt(position) == false)); position++)
      {
      }
    }

    // Add, modify or delete the entry
    // Test if there is a selected row
    if ((selectedMarks != null) && (position < selectedMarks.size()))
    {           
      // There is a selected row
      Vector<String> data = table.getSelectedItems();

      // Check whether the value differs from the one in the table
      if (nameField.getText().toString().compareTo(data.elementAt(position)) != 0)
      {
        // The record is updated only when the text differs ignoring case, but the rename above
        // runs either way.
        if (record.getValue().compareToIgnoreCase(nameField.getText().toString()) != 0)
        {
          record.setVisible(true);
          record.setValue(nameField.getText().toString());

          summaryView.setRightText(record.getValue());
        }
        
        // Overwrite the entry
        MeasurementRecordStore.getInstance(activity).renameRecord(record.getLength(), 
              nameField.getText().toString(), position, activity);
      }
      else
      {
        // Simply store differently sorted
        record.setVisible(true);
        record.setValue(nameField.getText().toString());

        summaryView.setRightText(record.getValue());
        
        MeasurementRecordStore.getInstance(activity).reposition(
            record.getLength(), position, activity);
      }
    }
    else
    {
      // Add the entry to the beginning
      String newEntry = nameField.getText().toString();
      
      // An empty entry is also stored when the previous value was not empty. Nothing is saved when
      // the text matches the old value ignoring case.
      if (record.getValue().compareToIgnoreCase(newEntry) != 0)
      {
        // Update the GUI if the value has changed
        record.setVisible(true);
        record.setValue(newEntry);

        summaryView.setRightText(record.getValue());
        
        MeasurementRecordStore.getInstance(activity).addRecord(
            record.getLength(), newEntry, activity);
      }
    }
  }


  // Overrides DialogInterface.OnClickListener. Deletes the selected row
  // after confirmation by the user
  //
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // selectedRow is set by onItemLongClick before this dialog is shown.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // Delete the row
      MeasurementRecordStore.getInstance(activity).removeRecord(
          selectedRow.getText(), record.getLength(), activity);

      // Reload the table
      reloadTable();
    }
  }


  // Overrides View.OnClickListener. Is called when a click event on a GUI
  // element occurs to handle the event.
  //
  @Override
  public final void onClick(View view)
  {
    if (view == activity.getHost().getButton())
    {
      // The navigation button has been pressed, close the screen
      activity.closeScreen();
    }
  }


  // Overrides TextView.OnEditorActionListener. Is called when the user
  // finishes his input with the keyboard.
  //
  @Override
  public final boolean onEditorAction(TextView view, int actionId,
      KeyEvent event)
  {
    // If the event was the enter key or the done action close the keyboard
    if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
        || (actionId == EditorInfo.IME_ACTION_DONE))
    {
      // Close the keyboard manually
      InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
          Activity.INPUT_METHOD_SERVICE);
      
      inputManager.hideSoftInputFromWindow(EntryInputView.this.findFocus().getApplicationWindowToken(), 0);

      // Set the action result
      Intent resultIntent = new Intent();
      activity.setResult(2, resultIntent);
      activity.finish();
    }

    return false;
  }


  // Overrides View.OnFocusChangeListener. Shows or hides the soft keyboard
  // depending on the focus state.
  //
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    // Every view that reports a focus change is treated as the text field.
    if (hasFocus == true)
    {
      // Show the soft keyboard if the user navigates to the text
      // field
      InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
          Activity.INPUT_METHOD_SERVICE);
      
      // Forcing the soft keyboard open makes it show even when the system would not show it by
      // default.
      inputManager.showSoftInput(EntryInputView.this.findFocus(), InputMethodManager.SHOW_FORCED);
    }
    else
    {
      // Hide the soft keyboard if the user leaves the text
      // field
      InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
          Activity.INPUT_METHOD_SERVICE);
      
      inputManager.hideSoftInputFromWindow(
          nameField.getEditText().getApplicationWindowToken(), 0);
    }
  }


  // Overrides AdapterView.OnItemLongClickListener. Is called when an item in
  // the table has been clicked for a longer time period to show an alert
  // dialog to delete that item.
  //
  @Override
  public final boolean onItemLongClick(AdapterView parent, View view,
      int position, long id)
  {
    if (view instanceof CheckRow)
    {
      // A user want to delete a row
      selectedRow = (CheckRow) view;

      AlertDialogQueue.showOkCancelAlert(((CheckRow) view).getText(), 
        Translations.getInstance(activity).getText(activity, "244", ""), this);

      return true;
    }

    return false;
  }


  // Overrides View.OnKeyListener. Catches the enter key in landscape mode.
  //
  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // In landscape, Enter is consumed so the soft keyboard's Enter key does not act in the field.
    if ((keyCode == KeyEvent.KEYCODE_ENTER) && 
        (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
    {
      return true; 
    }
    else
    {
      // Do nothing, but leave the onKey method that the parent view can also
      // handle the event.
      return false;
    }
  }


  // Overrides ViewGroup. Places all child views.
  //
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, 
      int bottom)
  {
    // Adjust the size to the unused height of the screen
    // The field layout is the same in both branches; only the table's bottom edge changes,
    // depending on whether a banner is shown.
    if (adView != null)
    {
      // Place the field
      nameField.layout(0, margin, right
          - left, margin + ListDimens.listIconSize);

      // Place the table below the field
      table.layout(0, tableOffset, right - left, bottom
          - top - DialogDimens.dialogHeight);

      // Add ad view
      adView.layout(bottom - top - DialogDimens.dialogHeight,
          right - left, bottom - top);
    }
    else
    {
      // Place the field
      nameField.layout(0, margin, right
          - left, margin + ListDimens.listIconSize);

      // Place the table below the field
      table.layout(0, tableOffset, right - left, bottom
          - top);
    }
  }


  // Overrides ViewGroup. Is responsible for measuring the size of
  // the child views.
  //
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Measure the complete size
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Measure the field and the table
    if (adView != null)
    {
      nameField.measure(width, ListDimens.listIconSize);
      table.measure(width, height - tableOffset - 
          DialogDimens.dialogHeight);
      
      adView.measure(width, DialogDimens.dialogHeight);
    }
    else
    {
      nameField.measure(width, ListDimens.listIconSize);
      table.measure(width, height - tableOffset);
    }

    setMeasuredDimension(width, height);
  }
}
