package com.fennenex.app.gui.inputscreen;

import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.items.TitleSubtitleItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.SettingsStore;

import java.util.Vector;

/**
 * Lets the user pick one of the choices of a field.
 * 
 */
public final class ChoiceListView
  extends PageContent
  implements View.OnClickListener
{
  // The data the activity is working on
  private static String title;
  /**
   * The choices, the current choice index, which is stored in the decimals field, and the target
   * field are all static and must be set before use.
   */
  private static FieldDefinition record;
  private static TitleSubtitleItem valueField;

  // The GUI elements
  private NavigationBarActivity activity;
  private NavBarModel navBar;
  private SelectableListView choiceList;
  private AdBanner adView;
  
  
  // Constructor
  //
  public ChoiceListView(NavigationBarActivity activityContext)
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

    // Create the table
    choiceList = new SelectableListView(activity, false, true); 

    // Add the new view
    addView(choiceList);

    // Configure the activity
    activity.setTitle(title);
  }


  // Sets the value field to show the choice in the main form
  //
  public static void setValueField(TitleSubtitleItem valueField)
  {
    ChoiceListView.valueField = valueField;
  }


  public static void setRecord(FieldDefinition data)
  {
    record = data;
  }


  // Sets the title of the screen
  //
  public static void setScreenTitle(String newTitle)
  {
    title = newTitle;
  }


  // Overrides PageContent. Moves the list to the end of the child list.
  //
  @Override
  public final void close()
  {
    removeView(choiceList);
    addView(choiceList);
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
    
    // Clear the table
    choiceList.clearItems();

    // Get the choices
    Vector selectData = record.getChoices();

    // Construct the data
    Vector<Boolean> selectedUnit = new Vector<Boolean>();

    for (int index = 0; index < selectData.size(); index++)
    {
      // The current choice is stored in the decimals field as an index into getChoices(), and -1
      // means no choice.
      if (index == record.getDecimals())
      {
        // Select the field that is currently chosen
        selectedUnit.add(true);
      }
      else
      {
        selectedUnit.add(false);
      }
    }

    // Add the data to the table
    choiceList.addItem(record.getUnit());
    choiceList.setItems(selectData);
    choiceList.addItems(selectedUnit);
  }


  // Overrides PageContent. Called when the view is left after
  // close() has been called to save the data.
  //
  @Override
  public final void release()
  {
    // Get the check marks of the table
    Vector<Boolean> selectedMark = choiceList.getSelectedItem(0);

    // Check if a choice has been made
    int position = 0;

    // The first checked row decides the outcome. If it is the current choice, the method returns
    // without setting the record visible.
    for (position = 0; position < selectedMark.size(); position++)
    {
      // Break if a marked row has been found and it differs from the
      // original choice
      if (selectedMark.elementAt(position) == true)
      {
        if (record.getDecimals() != position)
        {
          // A new choice has been found
          break;
        }
        else
        {
          // The choice is unchanged
          return;
        }
      }
    }

    if (position < selectedMark.size())
    {
      // A mark has been found, store the choice
      record.setDecimals(position);
      // Choice strings are cast from a raw Vector, so a choice that is not a String fails here.
      valueField.setSubtitle((String) record.getChoices().elementAt(position));
    }
    else
    {
      // No row has been selected so unmark the entry
      record.setDecimals(-1);
      valueField.setSubtitle("");
    }
    
    record.setVisible(true);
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


  // Overrides ViewGroup. Places all child views.
  //
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Adjust the size to the unused height of the screen
    
    if (changed == true || adView != null)
    {
      if (adView != null)
      {
        // Adjust the size
        choiceList.layout(0, 0, right - left, 
            bottom - top - DialogDimens.dialogHeight);
        
        // Add ad view
        adView.layout(bottom - top - DialogDimens.dialogHeight,
            right - left, bottom - top);
      }
      else
      {
        choiceList.layout(0, 0, right - left, bottom - top);
      }
    }
  }


  // Overrides ViewGroup. Is responsible for measuring the size of
  // the table.
  //
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Measure the complete height
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // Measure the table
    if (adView != null)
    {
      choiceList.measure(width, height - DialogDimens.dialogHeight);

      adView.measure(width, DialogDimens.dialogHeight);
    }
    else
    {
      choiceList.measure(width, height);
    }

    setMeasuredDimension(width, height);
  }
}
