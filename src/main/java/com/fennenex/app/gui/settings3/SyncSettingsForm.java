/*
 * Lays out the online-sync form inside SyncSettingsPage's scroll view: a user-name field, a masked
 * password field and two check rows, all filled from the settings store. Clicks on the check rows
 * only flip their checked state. Nothing is stored until SyncSettingsPage.release calls
 * saveSettings, which writes whatever differs and schedules or cancels hourly auto sync.
 * showKeyboardDelayed starts KeyboardDelayTask, whose follow-up ShowKeyboardTask reads the
 * activity, both fields and editorListener through package-private fields. Measuring relies on the
 * page having stored its width in owner.width first.
 */
package com.fennenex.app.gui.settings3;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.service.AutoSyncBroadcastReceiver;
import com.fennenex.lib.strings.Translations;

final class SyncSettingsForm extends ViewGroup implements View.OnClickListener, View.OnKeyListener, 
  TextView.OnEditorActionListener {

  final SyncSettingsPage owner;
  NavigationBarActivity activity;
  /**
   * Always this form; ShowKeyboardTask attaches it to both fields' EditTexts so that Enter and
   * Done reach onEditorAction.
   */
  SyncSettingsForm editorListener;

  /**
   * Holds the night auto sync option; its checked state also decides whether hourly sync is
   * scheduled or cancelled on save.
   */
  private CheckRow autoSyncToggle;
  /**
   * Holds the sync-on-app-finish option.
   */
  private CheckRow syncOptionToggle;
  /**
   * Package-private so that ShowKeyboardTask can reach the EditTexts of both fields.
   */
  EditTextItem firstField;
  EditTextItem secondField;

  public SyncSettingsForm(SyncSettingsPage owner, NavigationBarActivity activity) {
    super(activity);

    this.owner = owner;
    this.activity = activity;
    this.editorListener = this;

    // Background
    setBackgroundDrawable(new DarkBackgroundDrawable());

    // User name field
    this.firstField = new EditTextItem(activity, false);
    this.firstField.setText(SettingsStore.getInstance(activity).getOnlineUserName());
    this.firstField.setIconType(1);
    // The form is the key listener, so onKey sees Enter from this field.
    this.firstField.setEditKeyListener(this);

    // Password field
    this.secondField = new EditTextItem(activity, false);
    this.secondField.setText(SettingsStore.getInstance(activity).getOnlinePassword());
    this.secondField.setIconType(3);
    this.secondField.setPasswordMode();
    this.secondField.setEditKeyListener(this);

    this.syncOptionToggle = new CheckRow(activity);
    this.syncOptionToggle.setIconType(3);
    this.syncOptionToggle.setSelected(SettingsStore.getInstance(activity).isAppFinishAutoSync());

    this.autoSyncToggle = new CheckRow(activity);
    this.autoSyncToggle.setIconType(1);
    this.autoSyncToggle.setSelected(SettingsStore.getInstance(activity).isNightAutoSync());

    loadLabels();

    addView(this.firstField);
    addView(this.secondField);
    addView(this.syncOptionToggle);
    addView(this.autoSyncToggle);
    // The check states are set a second time after the rows are added, from the same stored
    // values.
    this.autoSyncToggle.setSelected(SettingsStore.getInstance(activity).isNightAutoSync());
    this.syncOptionToggle.setSelected(SettingsStore.getInstance(activity).isAppFinishAutoSync());

    this.syncOptionToggle.setOnClickListener(this);
    this.autoSyncToggle.setOnClickListener(this);
  }

  private void loadLabels() {
    // Registers the form with DisplaySettings and sets every hint and label; showKeyboardDelayed
    // calls this again whenever DisplaySettings reports the form as unregistered.
    DisplaySettings.getInstance().registerView(this);
    this.firstField.setHint(Translations.getInstance(activity).getText(activity, "662"));
    this.secondField.setHint(Translations.getInstance(activity).getText(activity, "664"));
    this.autoSyncToggle.setText(
        Translations.getInstance(activity).getText(activity, "5364"));
    this.autoSyncToggle.setDescription(
        Translations.getInstance(activity).getText(activity, "5364"));
    this.syncOptionToggle.setText(
        Translations.getInstance(activity).getText(activity, "416"));
    this.syncOptionToggle.setDescription(
        Translations.getInstance(activity).getText(activity, "416"));
  }

  public void refreshSecondField() {
    // Detaches and re-attaches the password field so it becomes the last child.
    removeView(this.secondField);
    addView(this.secondField);
  }

  public void showKeyboardDelayed() {
    // Reload labels if this view is unregistered
    if (DisplaySettings.getInstance().isUnregistered(this)) {
      loadLabels();
    }
    // Starts a new thread on each call; the keyboard work itself runs later on the UI thread.
    new Thread(new KeyboardDelayTask(this)).start();
  }

  public void saveSettings() {
    // If either the user name or the password differs, both are written, password first.
    if (!SettingsStore.getInstance(this.activity).getOnlineUserName()
      .equals(this.firstField.getText())
        || !SettingsStore.getInstance(this.activity).getOnlinePassword()
          .equals(this.secondField.getText())) {
          SettingsStore.getInstance(this.activity).setOnlinePassword(
              this.secondField.getText());
          SettingsStore.getInstance(this.activity).setOnlineUserName(
              this.firstField.getText());
    }
    // Both sync flags are written together when either differs. The hourly schedule is touched
    // only in that case, so an unchanged form leaves it as it is.
    if (SettingsStore.getInstance(this.activity).isNightAutoSync()
        != this.autoSyncToggle.isChecked()
        || SettingsStore.getInstance(this.activity).isAppFinishAutoSync()
        != this.syncOptionToggle.isChecked()) {
      SettingsStore.getInstance(this.activity).setNightAutoSync(
          this.autoSyncToggle.isChecked());
      SettingsStore.getInstance(this.activity).setAppFinishAutoSync(
          this.syncOptionToggle.isChecked());
      if (this.autoSyncToggle.isChecked()) {
        // Enable auto sync broadcast receiver
        AutoSyncBroadcastReceiver.scheduleHourlySync(this.activity);
      } else {
        // Disable auto sync broadcast receiver
        AutoSyncBroadcastReceiver.cancelHourlySync(this.activity);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v == this.autoSyncToggle) {
      // A click flips only the row's visible state; saveSettings reads it back through isChecked.
      this.autoSyncToggle.setSelected(!this.autoSyncToggle.isChecked());
    } else if (v == this.syncOptionToggle) {
      this.syncOptionToggle.setSelected(!this.syncOptionToggle.isChecked());
    }
  }

  @Override
  public boolean onEditorAction(TextView editView, int actionId, KeyEvent event) {
    // Enter arrives with a key event and Done with only the action id; either one hides the
    // keyboard for the focused view's window.
    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
        || actionId == EditorInfo.IME_ACTION_DONE) {
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(findFocus().getApplicationWindowToken(), 0);
    }
    // Returning false leaves the action to the text view's default handling.
    return false;
  }

  @Override
  public boolean onKey(View editText, int keyCode, KeyEvent event) {
    // Consume Enter in landscape mode
    return keyCode == KeyEvent.KEYCODE_ENTER && getResources().getConfiguration().orientation 
        == Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The right edge is used as the width, which equals right - left only when left is 0.
    int width = right;
    // Example with padding 20 and listIconSize 60: user name spans 20..80, password 80..140, the
    // auto sync row 160..230 and the other check row 220..290.
    this.firstField.layout(0, SyncSettingsPage.padding, width,
      SyncSettingsPage.padding + ListDimens.listIconSize);
    this.secondField.layout(0, SyncSettingsPage.padding + ListDimens.listIconSize, 
      width, SyncSettingsPage.padding + ListDimens.listIconSize * 2);
    this.autoSyncToggle.layout(0, SyncSettingsPage.padding + 20 + ListDimens.listIconSize * 2, 
      width, SyncSettingsPage.padding + 30 + ListDimens.listIconSize * 3);
    this.syncOptionToggle.layout(0, SyncSettingsPage.padding + 20 + ListDimens.listIconSize * 3, 
      width, SyncSettingsPage.padding + 30 + ListDimens.listIconSize * 4);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    this.firstField.measure(this.owner.width, ListDimens.listIconSize);
    this.secondField.measure(this.owner.width, ListDimens.listIconSize);
    this.autoSyncToggle.measure(this.owner.width, ListDimens.listIconSize);
    this.syncOptionToggle.measure(this.owner.width, ListDimens.listIconSize);
    // The height covers padding, four icon rows and 50 more pixels, e.g. 20 + 30 + 240 + 20 = 310.
    // The width comes from SyncSettingsPage.onMeasure, which sets it before measuring the scroll
    // view.
    setMeasuredDimension(this.owner.width,
      SyncSettingsPage.padding + 30 + ListDimens.listIconSize * 4 + 20);
  }
}
