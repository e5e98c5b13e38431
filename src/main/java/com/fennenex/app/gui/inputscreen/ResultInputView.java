package com.fennenex.app.gui.inputscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.EditTextKeyListener;
import com.fennenex.app.gui.lib.NumericKeyboardView;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.items.PickerRow;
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
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

import java.util.Vector;

/**
 * Input view for an entry made of a name, a value and a mark.
 * 
 */
public final class ResultInputView
  extends PageContent
  implements DialogInterface.OnClickListener,
             View.OnClickListener,
             View.OnFocusChangeListener,
             View.OnKeyListener,
             AdapterView.OnItemLongClickListener,
             TextView.OnEditorActionListener,
             RowListener
{
  /**
   * The screen state is static and must be set through the static setters before the view is built
   * or refreshed; it is shared by every instance.
   */
  private static String title;
  private static EditTextItem nameField;
  private static EditTextItem valueField;
  private static PickerRow markSelector;
  private static FieldDefinition record;
  private static LabeledValueItem summaryView;

  /**
   * Sizes are given in dp and converted to pixels once, when the class loads, from whatever
   * context ContextHolder returns at that time.
   */
  private final static int margin = (int) (10.0F * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  /**
   * The table starts below the three 160 dp rows area plus the top margin; at density 2.0 this is
   * 20 + 320 = 340 px.
   */
  private final static int tableOffset = 
    margin + (int) (160.0F * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

  private NavigationBarActivity activity;
  private NavBarModel navBar;
  private SelectableListView table;
  private CheckRow selectedRow;
  private AdBanner adView;
  private EditTextKeyListener keyboard;
  private NumericKeyboardView keyboardView;
  

  // Constructor
  //
  public ResultInputView(NavigationBarActivity activityContext)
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

    // Create the fields
    nameField = new EditTextItem(activity, false);
    nameField.setIconType(1);
    nameField.setOnKeyListener(this);

    // The value field gets the flag only when no hardware keyboard is exposed, so the numeric
    // keyboard below is created under the same condition.
    valueField = new EditTextItem(activity, !FormatUtils.isHardKeyboardHidden());
    valueField.setIconType(2);
    valueField.setOnKeyListener(this);

    markSelector = new PickerRow(activity, new String[] {"-", "o", "+" });
    markSelector.setIconType(3);

    // Create the numeric keyboard
    if (!FormatUtils.isHardKeyboardHidden())
    {
      keyboard = new EditTextKeyListener(activity);
      keyboardView = new  NumericKeyboardView(activity);
      keyboardView.setOnKeyboardActionListener(keyboard);
      keyboard.setEditText(valueField.getEditText());
      // Enter is blocked on the numeric keyboard, so it cannot end the input or move the focus
      // away from the value field.
      keyboard.setEnterBlocked(true);

      // The focus listeners are registered only when the numeric keyboard exists; without it,
      // onFocusChange never fires for these fields.
      nameField.getEditText().setOnFocusChangeListener(this);
      valueField.getEditText().setOnFocusChangeListener(this);
    }

    // Add the fields to the container
    addView(nameField);
    addView(valueField);
    addView(markSelector);

    // Configure the activity
    activity.setTitle(title);
  }


  public static void setSummaryView(LabeledValueItem view)
  {
    summaryView = view;
  }


  public static void setRecord(FieldDefinition newRecord)
  {
    record = newRecord;
  }


  public static void setScreenTitle(String newTitle)
  {
    title = newTitle;
  }


  // Rebuilds the table with the stored records
  //
  private void reloadTable()
  {
   
    Log.e("SportView", "loadTableData start");
    // Remove old diary table view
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

      // Each name gets one unchecked box, so all three columns have the same number of rows.
      for (int index = 0; index < column1.size(); index++)
      {
        column2.add(false);
      }

      // The third column contains the record names again
      Vector<String> column3 = new Vector<String>();

      for (NamedCounter counter : data)
      {
        column3.add(counter.getName());
      }

      // Add data to the table
      table.setItems(column1);
      table.addItems(column2);
      table.appendItems(column3);
    }

    // Add the new table to the layout
    addView(table);

    // Request focus to provoke repaint
    table.requestFocus();

    Log.e("SportView", "loadTableData end");
  }


  // Overrides PageContent. Moves the mark selector to the end of the
  // child list.
  //
  @Override
  public final void close()
  {
    // Removing and re-adding the view places it last among the children without creating it again.
    removeView(markSelector);
    addView(markSelector);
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
    
    // The banner has already been added at this point, so a missing record fails after the ad view
    // is in the layout.
    if (record == null)
    {
      throw new RuntimeException();
    }
    
    // Show the entry data
    String entryString = record.getValue();
    // The stored value has the form "name;value;mark", for example "Run;5;+". Any other number of
    // parts resets all three fields.
    if (entryString.length() > 0)
    {
      String[] entryData = entryString.split(";");

      if (entryData.length == 3) 
      {
        // An empty name is cleared with TextKeyListener instead of being set to an empty string.
        if (entryData[0].length() == 0)
        {
          TextKeyListener.clear(nameField.getEditText().getText());
        }
        else
        {
          nameField.setText(entryData[0]);
        }
        
        valueField.setText(entryData[1]);
        
        // Any mark other than "-" or "+" is shown as the middle choice, "o", at index 1.
        if (entryData[2].equals("-"))
        {
          markSelector.setValue(0);
        }
        else if (entryData[2].equals("+"))
        {
          markSelector.setValue(2);
        }
        else
        {
          markSelector.setValue(1);
        }
      }
      else
      {
        TextKeyListener.clear(nameField.getEditText().getText());
        valueField.setText("");
        markSelector.setValue(1);
      }
    }
    else
    {
      TextKeyListener.clear(nameField.getEditText().getText());
      valueField.setText("");
      markSelector.setValue(1);
    }
    
    nameField.setHint(record.getName());
    valueField.setHint(Translations.getInstance(activity).getText(activity, "247"));    
    
    // Focus the entry field
    nameField.getEditText().requestFocus();
    nameField.getEditText().setOnEditorActionListener(this);
    nameField.getEditText().clearFocus();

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

    // After the loop, position is the first checked row, or equals size() when no row is checked.
    if (selectedMarks != null)
    {
      for (position = 0; position < selectedMarks.size()
          && selectedMarks.elementAt(position) == false; position++)
      {
      }
    }

    // Get the values of the text fields
    String nameFieldString = nameField.getText().toString();
    // A semicolon is the field separator in the stored value, so any semicolon in the input
    // becomes a comma. For example "a;b" is stored as "a,b".
    if (nameFieldString.indexOf(';') >= 0)
    {
      nameFieldString = nameFieldString.replaceAll(";", ",");
    }

    String valueFieldString = valueField.getText();
    if (valueFieldString.indexOf(';') >= 0)
    {
      valueFieldString = valueFieldString.replaceAll(";", ",");
    }

    // Join name, value and mark
    String newValue = nameFieldString + ";" + valueFieldString + ";";
    // Selector indices map to marks: 0 is "-", 2 is "+", and everything else is "o". This is the
    // reverse of the mapping used in refresh().
    if (markSelector.getValue() == 0)
    {
      newValue = newValue + "-";
    }
    else if (markSelector.getValue() == 2)
    {
      newValue = newValue + "+";
    }
    else
    {
      newValue = newValue + "o";
    }

    // Add, modify or delete the entry
    // Test if there is a selected row
    if ((selectedMarks != null) && (position < selectedMarks.size()))
    {
      // There is a selected row

      // Check if there is data left
      if (nameFieldString.length() == 0)
      {
        // There is no data left so delete the entry
        record.setVisible(true);
        record.setValue("");

        summaryView.setRightText("");
      }
      else
      {
        // There is data left 
        if (nameFieldString.compareTo((String) table.getSelectedItems().elementAt(position)) == 0)
        {
          record.setVisible(true);
          record.setValue(newValue);

          summaryView.setRightText(nameFieldString);

          // Simply store differently sorted
          MeasurementRecordStore.getInstance(activity).reposition(
              record.getLength(), position, activity);
        }
        else
        {
          // This compares the whole stored "name;value;mark" string with the bare name, so it is
          // almost always unequal and the record gets updated.
          if (record.getValue().compareToIgnoreCase(nameFieldString) != 0)
          {
            record.setVisible(true);
            record.setValue(newValue);

            summaryView.setRightText(nameFieldString);
          }

          // Overwrite the entry
          MeasurementRecordStore.getInstance(activity).renameRecord(
              record.getLength(), nameFieldString, position, activity);
        }
      }
    }
    else
    {
      // There is no selected row
      if (nameFieldString.length() == 0)
      {
        // The field is empty
        record.setVisible(true);
        record.setValue("");

        summaryView.setRightText("");
      }
      else
      {
        if (record.getValue().compareToIgnoreCase(newValue) != 0)
        {
          record.setVisible(true);
          record.setValue(newValue);

          summaryView.setRightText(nameFieldString);

          // The field is filled add the entry to the beginning
          MeasurementRecordStore.getInstance(activity).addRecord(
              record.getLength(), nameFieldString, activity);
        }
      }
    }
    
    // The accessibility description is rebuilt from both sides of the summary on every exit path.
    summaryView.setContentDescription(summaryView.getLeftText() + "; " + summaryView.getRightText());
  }


  // Overrides DialogInterface.OnClickListener. Deletes the selected row
  // after confirmation by the user
  //
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // selectedRow is the row saved by the most recent long click.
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
      
      // findFocus() can return null if no child has focus, which would make this call fail.
      inputManager.hideSoftInputFromWindow(ResultInputView.this.findFocus().getApplicationWindowToken(), 0);

      // Set the action result
      Intent resultIntent = new Intent();
      // The screen closes with result code 2, but the handler returns false, so the event is still
      // passed on.
      activity.setResult(2, resultIntent);
      activity.finish();
    }

    return false;
  }


  // Overrides View.OnFocusChangeListener
  //
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    // Only the name field uses the soft keyboard; any other field that gains focus shows the
    // numeric keyboard view instead.
    if (view == nameField.getEditText())
    {
      if (hasFocus == true)
      {
        // Show the soft keyboard if the user navigates to the text field
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        
        inputManager.showSoftInput(ResultInputView.this.findFocus(), InputMethodManager.SHOW_FORCED);
      }
      else
      {
        // Hide the soft keyboard if the user leaves the text field
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        
        inputManager.hideSoftInputFromWindow(
            nameField.getEditText().getApplicationWindowToken(), 0);
      }
    }
    else if (keyboardView != null)
    {
      // Show the numeric keyboard while another field has the focus
      if (hasFocus)
      {
        // Adding the keyboard view twice without removing it first would throw an exception, so
        // adding depends on a loss of focus happening before each gain of focus.
        addView(keyboardView);
      }
      else
      {
        removeView(keyboardView);
      }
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
    // In landscape, Enter is consumed so the key does nothing in the fields; in any other
    // orientation it passes through.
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
    Log.e("SportView", "onLayout start");
    // Adjust the size to the unused height of the screen
    // Place nameField
    nameField.layout(0, margin , right
        - left, margin + ListDimens.listIconSize);

    // Place valueField
    valueField.layout(0, margin + ListDimens.listIconSize, right
        - left, margin + 2 * ListDimens.listIconSize);

    // Place markSelector
    markSelector.layout(0, margin + 2 * ListDimens.listIconSize, right
        - left, margin + 3 * ListDimens.listIconSize);

    Log.e("SportView", "onLayout 0");

    // Place the table below the 3 fields
    if (adView != null)
    {
      table.layout(0, tableOffset, right - left, bottom 
          - top - DialogDimens.dialogHeight);

      // Add ad view
      adView.layout(bottom - top - DialogDimens.dialogHeight,
          right - left, bottom - top);
    }
    else
    {
      table.layout(0, tableOffset, right - left, bottom 
          - top);
    }
    Log.e("SportView", "onLayout 1");
    
    // Height of the numeric keyboard
    int keyBoardHeight = 
      (ResultInputView.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      ? NumericKeyboardView.landscapeGridHeight : NumericKeyboardView.portraitGridHeight;
    Log.e("SportView", "onLayout 2");

    if (keyboardView != null)
    {
      // The numeric keyboard is pinned to the bottom and can overlap the table or the ad.
      keyboardView.layout(0, bottom - top - keyBoardHeight, right - left, bottom - top);
    }
    
    Log.e("SportView", "onLayout end");
  }


  // Overrides ViewGroup. Is responsible for measuring the size of
  // the child views.
  //
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    Log.e("SportView", "onMeasure start");
    // Measure the complete size
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
     
    // Measure keyboard
    int keyBoardHeight = 
      (ResultInputView.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      ? NumericKeyboardView.landscapeGridHeight : NumericKeyboardView.portraitGridHeight;
     
    if (keyboardView != null)
    {
      // The raw pixel sizes are passed as measure specs here, not values built with
      // MeasureSpec.makeMeasureSpec.
      keyboardView.measure(width, keyBoardHeight);
    }
    
    // Measure name, value and mark
    nameField.measure(width, ListDimens.listIconSize);
    valueField.measure(width, ListDimens.listIconSize);
    markSelector.measure(width, ListDimens.listIconSize);

    // Measure the table
    if (adView != null)
    {
      // The table gets the height that remains below tableOffset, minus the banner height when a
      // banner is shown.
      table.measure(width, height - tableOffset 
          - DialogDimens.dialogHeight);
      
      adView.measure(width, DialogDimens.dialogHeight);
    }
    else
    {
      table.measure(width, height - tableOffset);
    }

    setMeasuredDimension(width, height);
    Log.e("SportView", "onMeasure end");
  }
}
