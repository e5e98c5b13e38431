/*
 * Shows one checkable option, backed by the round-time setting, in a selectable list. When the
 * page is released, a changed value is written back to the settings store and the window's
 * fullscreen flag is added or cleared to match. The nav bar's right button, which finishes the
 * activity, appears only in blind mode. refresh adds an ad banner, and once a banner exists
 * onMeasure and onLayout take DialogDimens.dialogHeight pixels of the list's height for it.
 */
package com.fennenex.app.gui.settings3;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class DisplaySettingsView extends PageContent implements View.OnClickListener {

  private Activity activity;
  private AdBanner adBanner;

  private NavBarModel navBar;
  private SelectableListView optionList;

  public DisplaySettingsView(Activity activity) {
    super(activity);

    this.activity = activity;

    // Navigation bar
    this.navBar = new NavBarModel();
    this.navBar.setLeftVisible(false);
    this.navBar.setLeftClickListener(null);
    // In blind mode the right button is shown and wired to onClick, which finishes the activity;
    // otherwise the page has no nav-bar buttons.
    if (SettingsStore.getInstance(activity).isBlindMode()) {
      this.navBar.setRightVisible(true);
      this.navBar.setRightClickListener(this);
      this.navBar.selectFirst();
      this.navBar.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
    } else {
      this.navBar.setRightVisible(false);
    }

    this.optionList = new SelectableListView(activity, false, true);

    Vector<Object> askItem = new Vector<Object>();
    askItem.add(Translations.getInstance(activity).getText(activity, "5033"));

    Vector<Object> labelVector = new Vector<Object>();
    labelVector.add(Translations.getInstance(activity).getText(activity, "5033"));
    
    Vector<Object> selectedVector = new Vector<Object>();
    selectedVector.add(Boolean.valueOf(SettingsStore.getInstance(activity).isRoundTime()));

    // The list is fed in this order: the row entry, then its initial checked state read from
    // isRoundTime, then its label; both text vectors hold the same translated string.
    this.optionList.setItems(askItem);
    this.optionList.addItems(selectedVector);
    this.optionList.appendItems(labelVector);

    addView(this.optionList);
  }

  @Override
  public void close() {
    // Detaches and re-attaches the option list, so it is added again as the last child of this
    // view.
    removeView(this.optionList);
    addView(this.optionList);
  }

  @Override
  public NavBarModel getNavBar() {
    return this.navBar;
  }

  @Override
  public String getTitle() {
    return Translations.getInstance(activity).getText(this.activity, "5033");
  }

  @Override
  public void refresh() {
    // Each call creates a new banner from the AdController and adds its view; from then on
    // adBanner is non-null and the measure and layout passes reserve space for it.
    this.adBanner = AdController.getInstance(this.activity).createBanner(this.activity, this);
    addView(this.adBanner.getView());
  }
  
  @Override
  public void release() {
    // Reads the checked state of row 0. Only a value that differs from the stored round-time
    // setting is saved, so releasing an unchanged page leaves both the settings and the window
    // flags alone.
    Vector<Object> selection = this.optionList.getSelectedItem(0);

    if (((Boolean)selection.firstElement()).booleanValue() != SettingsStore.getInstance(activity).isRoundTime()) {
      SettingsStore.getInstance(activity).setRoundTime(((Boolean)selection.firstElement()).booleanValue());
      // The fullscreen flag follows the new value: checked adds FLAG_FULLSCREEN to the window,
      // unchecked clears it.
      if (((Boolean)selection.firstElement()).booleanValue()) {
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  @Override
  public void onClick(View pressedView) {
    this.activity.finish();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Children are laid out on every layout pass; the list fills the height minus
    // dialogHeight whenever a banner is present.
    if (this.adBanner != null) {
      // Example: with a 480 x 800 view and dialogHeight 100, the list is laid out from 0,0 to
      // 480,700.
      this.optionList.layout(0, 0, right - left, bottom - top - DialogDimens.dialogHeight);
      this.adBanner.layout(bottom - top - DialogDimens.dialogHeight, right - left, bottom - top);
    } else {
      this.optionList.layout(0, 0, right - left, bottom - top);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only the sizes of the specs are used, so this view always takes the full size offered and
    // splits the height between the list and the banner.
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
