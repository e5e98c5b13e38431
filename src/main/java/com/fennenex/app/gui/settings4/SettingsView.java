package com.fennenex.app.gui.settings4;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.stats.BitFlags;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 * A view which displays the settings dialog.
 */
public final class SettingsView extends PageContent implements
    View.OnClickListener {

  /** A reference on the activity. */
  private Activity activity;

  /** The navigation bar for the settings dialog. */
  private NavBarModel menu;

  /** The ad banner. */
  private AdBanner adView;

  /** The settings options. */
  private SelectableListView optionList;

  /**
   * Constructor.
   * 
   * @param activity
   *          a reference on the activity.
   */
  public SettingsView(final Activity activity) {
    super(activity);
    this.activity = activity;

    // create the menu
    menu = new NavBarModel();
    menu.setLeftVisible(false);

    if (SettingsStore.getInstance(activity).isBlindMode()) {
      menu.setRightVisible(true);
      menu.setRightClickListener(this);
      menu.selectFirst();
      menu.setRightTitle(Translations.getInstance(activity).getText(
          activity, "174")); //$NON-NLS-1$
    } else {
      menu.setRightVisible(false);
    }

    // enables the focus
    setFocusable(true);
    setFocusableInTouchMode(true);

    // build the options
    buildOptions();
  }

  @Override
  public void close() {
    // refresh the options
    buildOptions();
  }

  @Override
  public void release() {
    // nothing to do
  }

  @Override
  public NavBarModel getNavBar() {
    return menu;
  }

  @Override
  public String getTitle() {
    return Translations.getInstance(activity).getText(
        activity, "199"); //$NON-NLS-1$
  }

  @Override
  public void refresh() {
    // create the ad-banner
    adView = AdController.getInstance(
        activity).createBanner(activity, this);
    addView(adView.getView());

    // check if the options have to be rebuilt
    if (DisplaySettings.getInstance().isShowGrid()) {
      DisplaySettings.getInstance().setShowGrid(false);

      // rebuild the options
      buildOptions();
    }
  }

  @Override
  public String getErrorMessage() {
    DisplaySettings.getInstance().setHints(
        saveSelections());
    return null;
  }

  /**
   * Builds the options for the settings dialog.
   */
  private void buildOptions() {
    // check if we have a view to remove
    if (optionList != null) {
      removeView(optionList);
    }

    // create the list
    optionList = new SelectableListView(
        activity, false, false);

    // add the first entry
    Vector<String> icons = new Vector<String>();
    // The first row shows today's date and its description row does the same. The labels and
    // description rows must stay equal in count to the nine checkbox rows read below.
    icons.add(TimeUtils.formatCalendarDate(
        Calendar.getInstance(), activity));

    icons.add(Translations.getInstance(activity).getText(
        activity, "177"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "178"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "60"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "61"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "62"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "63"));
    icons.add(Translations.getInstance(activity).getText(
        activity, "64"));
    // The ninth label reuses text "64" with every '3' turned into '6'.
    icons.add(Translations.getInstance(activity).getText(
        activity, "64").replace('3', '6'));

    Vector<String> icons2 = new Vector<String>();
    icons2.add(TimeUtils.formatDateDescription(TimeUtils.formatCalendarDate(
        Calendar.getInstance(), activity)));

    icons2.add(Translations.getInstance(activity).getText(
        activity, "177"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "178"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "60"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "61"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "62"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "63"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "64"));
    icons2.add(Translations.getInstance(activity).getText(
        activity, "64").replace('3', '6'));

    Vector<Boolean> checkboxes = new Vector<Boolean>();

    // read the current settings
    for (int i = 0; i < 9; i++) {
      checkboxes.add(BitFlags.hasBit(SettingsStore.getInstance(activity)
          .getStatisticsPeriod(), (i + 1)));
    }

    // add the items
    optionList.addItem(Translations.getInstance(activity).getText(
        activity, "229"));
    optionList.setItems(icons);
    optionList.addItems(checkboxes);
    optionList.appendItems(icons2);

    // fill options
    Vector<String> timeLabels = new Vector<String>();
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "520"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "513"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "514"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "515"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "516"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "517"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "518"));
    timeLabels.add(Translations.getInstance(activity).getText(
        activity, "519"));

    Vector<String> timeLabels2 = new Vector<String>();
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "520"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "513"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "514"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "515"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "516"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "517"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "518"));
    timeLabels2.add(Translations.getInstance(activity).getText(
        activity, "519"));

    Vector<Boolean> checkboxes2 = new Vector<Boolean>();

    // read the current settings
    for (int i = 0; i < 8; i++) {
      checkboxes2.add(BitFlags.isBitSet(SettingsStore.getInstance(activity)
          .getBloodSugarMeasurementCount(), (i + 1)));
    }

    // add the items
    optionList.addItem(Translations.getInstance(activity).getText(
        activity, "5107"));
    optionList.setItems(timeLabels);
    optionList.addItems(checkboxes2);
    optionList.appendItems(timeLabels2);

    // add the view
    addView(optionList);
  }

  /**
   * Saves the selections in the settings.
   * 
   * @return true, if the settings have changed, otherwise false.
   */
  public boolean saveSelections() {
    boolean changed = false;

    // get the current selections
    Vector<Boolean> checkboxes = optionList.getSelectedItem(0);

    // Only the first checked row is saved. The stored value is replaced by that single bit, so any
    // other bits set before are dropped. Example: row 2 stores 1 << 3 = 8.
    for (int i = 0; i < 9; i++) {
      // only the first selected entry counts
      if (checkboxes.elementAt(i)) {
        if (!BitFlags.hasBit(
            SettingsStore.getInstance(activity).getStatisticsPeriod(), (i + 1))) {
          // set the value
          SettingsStore.getInstance(activity).setStatisticsPeriod(
              (1 << (i + 1)));
          changed = true;
        }
        break;
      }
    }

    // get the current selections
    Vector<Boolean> checkboxes2 = optionList.getSelectedItem(1);

    // Same rule as the period loop: eight rows over bits 1 to 8, and the first checked row
    // replaces the stored count.
    for (int i = 0; i < 8; i++) {
      // only the first selected entry counts
      if (checkboxes2.elementAt(i)) {
        if (!BitFlags.isBitSet(SettingsStore.getInstance(activity)
            .getBloodSugarMeasurementCount(), (i + 1))) {
          // set the value
          SettingsStore.getInstance(activity).setBloodSugarMeasurementCount(
              (1 << (i + 1)));
          // Returning here skips the final return of the changed flag. Because the period is
          // written first, the result is true whenever either setting was written.
          return true;
        }
        break;
      }
    }

    return changed;
  }

  @Override
  public void onClick(final View v) {
    DisplaySettings.getInstance().setHints(
        saveSelections());

    // we have to close the activity
    activity.finish();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec,
      final int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // check if the ad view is there
    if (adView != null && adView.hasChildViews()) {
      // the list gets the height above the ad view
      optionList.measure(width, (height - DialogDimens.dialogHeight));

      // the ad view gets the remaining height
      adView.measure(width, DialogDimens.dialogHeight);
    } else {
      optionList.measure(width, height);
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(final boolean changed, final int l,
      final int t, final int r, final int b) {
    // check if the ad view is there
    if (adView != null && adView.hasChildViews()) {
      // the list is placed above the ad view
      optionList.layout(0, 0, (r - l), (b - t - DialogDimens.dialogHeight));

      // the ad view is placed at the bottom
      adView.layout((b - t - DialogDimens.dialogHeight), (r - l), (b - t));
    } else {
      optionList.layout(0, 0, (r - l), (b - t));
    }
  }
}
