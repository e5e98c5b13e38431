/*
 * Shows one checkable SD-card option whose state comes from the save-on-SD-card setting, and
 * ticking the row shows a short translated hint. The change is applied in getErrorMessage rather
 * than in release. There, a new value is written to the settings store, today's data is reloaded,
 * and a fixed set of display settings is switched on. A message is returned when the reload
 * reports a card or file error. refresh adds an ad banner that the measure and layout passes make
 * room for.
 */
package com.fennenex.app.gui.settings3;

import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.RowListener;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class StorageSettingsView extends PageContent implements View.OnClickListener, RowListener {

  private NavigationBarActivity activity;
  private AdBanner adBanner;

  private NavBarModel navBar;
  private SelectableListView optionList;

  public StorageSettingsView(NavigationBarActivity activity) {
    super(activity);

    this.activity = activity;

    // Navigation bar
    this.navBar = new NavBarModel();
    this.navBar.setLeftVisible(false);
    this.navBar.setLeftClickListener(null);
    if (SettingsStore.getInstance(activity).isBlindMode()) {
      this.navBar.setRightVisible(true);
      this.navBar.setRightClickListener(this);
      this.navBar.selectFirst();
      this.navBar.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
    } else {
      this.navBar.setRightVisible(false);
    }

    // This view is passed to the list as its RowListener, so row actions arrive in onRowAction.
    this.optionList = new SelectableListView(activity, this);

    Vector<Object> askItem = new Vector<Object>();
    askItem.add("SD-Card");
    
    Vector<Object> labelVector = new Vector<Object>();
    labelVector.add("SD Card");
    
    Vector<Object> selectedVector = new Vector<Object>();
    selectedVector.add(Boolean.valueOf(SettingsStore.getInstance(
        activity).isSaveDataOnSdCard()));

    // The list is fed the row entry, then its initial checked state, then its label.
    this.optionList.setItems(askItem);
    this.optionList.addItems(selectedVector);
    this.optionList.appendItems(labelVector);

    addView(this.optionList);
  }

  @Override
  public void close() {
    // Detaches and re-attaches the list so it becomes the last child again.
    removeView(this.optionList);
    addView(this.optionList);
  }

  @Override
  public void onRowAction(CheckRow row, boolean selected) {
    // The same hint is shown for any row and either check state. The text is cut before the first
    // '!' and then before the first '.'; for example, "Data moves. Restart!" becomes "Data moves.
    // Restart" and then "Data moves".
    String hintText = Translations.getInstance(
        this.activity).getText(this.activity, "5318");
    if (hintText.indexOf('!') >= 0) {
      hintText = hintText.substring(0, hintText.indexOf('!'));
    }
    if (hintText.indexOf('.') >= 0) {
      hintText = hintText.substring(0, hintText.indexOf('.'));
    }
    AlertDialogQueue.showInfo("", hintText);
  }

  @Override
  public NavBarModel getNavBar() {
    return this.navBar;
  }

  @Override
  public String getTitle() {
    return Translations.getInstance(this.activity).getText(this.activity, "5220");
  }

  @Override
  public void refresh() {
    this.adBanner = AdController.getInstance(this.activity).createBanner(this.activity, this);
    addView(this.adBanner.getView());
  }

  @Override
  public String getErrorMessage() {
    // Stays null when the choice matches the stored setting, or when the reload reports none of
    // the handled codes.
    String errorMessage = null;
    // Row 0 holds the only option; its Boolean is compared with the stored setting.
    Vector<Object> selection = this.optionList.getSelectedItem(0);
    if (((Boolean)selection.firstElement()).booleanValue() != SettingsStore.getInstance(
        this.activity).isSaveDataOnSdCard()) {
      // The setting is written before reloadToday runs, so that the reload follows the new choice,
      // as the comment below states.
      SettingsStore.getInstance(this.activity).setSaveDataOnSdCard(
          ((Boolean)selection.firstElement()).booleanValue());
      // Make sure today's meters are loaded from new location
      int result = MonthMesswertHandler.getInstance(this.activity).reloadToday(this.activity);
      // Enable all display settings
      DisplaySettings.getInstance().setEnabled(true);
      DisplaySettings.getInstance().setSound(true);
      DisplaySettings.getInstance().setHints(true);
      DisplaySettings.getInstance().setAnimationsEnabled(true);
      DisplaySettings.getInstance().setConfirmDelete(true);
      DisplaySettings.getInstance().setAnimations(true);
      DisplaySettings.getInstance().setAutoSave(true);
      DisplaySettings.getInstance().setShowTips(true);
      // Build an error message for failed operations
      if (result == ResultCode.fileError) {
        // The file-error text is built by getText from the translated entry, a space and the
        // handler's current file name.
        errorMessage = Translations.getInstance(this.activity).getText(
            this.activity, "5054", " ", MonthMesswertHandler.getInstance(
                this.activity).getFileName());
      } else if (result == ResultCode.cardNotReady || result == ResultCode.cardNotFound) {
        // Card-not-ready and card-not-found share one fixed English message.
        errorMessage = "SD-Card not ready!";
      }
    }
    return errorMessage;
  }

  @Override
  public void release() {}

  @Override
  public void onClick(View pressedView) {
    this.activity.closeScreen();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Children are placed only when this view's bounds changed.
    if (changed) {
      if (this.adBanner != null) {
      this.optionList.layout(0, 0, right - left, bottom - top - DialogDimens.dialogHeight);
      this.adBanner.layout(bottom - top - DialogDimens.dialogHeight, right - left, bottom - top);
      } else {
        this.optionList.layout(0, 0, right - left, bottom - top);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the full offered size; a banner, if present, takes dialogHeight pixels from the list's
    // height.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (this.adBanner != null) {
      this.optionList.measure(width, height - DialogDimens.dialogHeight);
      this.adBanner.measure(width, DialogDimens.dialogHeight);
    } else {
      this.optionList.measure(width, height);
    }
    setMeasuredDimension(width, height);
  }
}
