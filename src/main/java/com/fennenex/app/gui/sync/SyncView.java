package com.fennenex.app.gui.sync;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.GlassButton;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.items.SplitTextItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBar;
import com.fennenex.app.gui.tab.SyncActivity;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;

/**
 * A class which handles the sync view.
 */
public final class SyncView extends PickerLayout implements DatePickerDialog.OnDateSetListener,
    View.OnClickListener {

  /** The height of the sync button. */
  public static final int BUTTON_HEIGHT = (int) (45 * ContextHolder.getAnyContext()
      .getResources().getDisplayMetrics().density);

  /** The padding for the date picker. */
  private static final int PADDING = (int) (20 * ContextHolder.getAnyContext()
      .getResources().getDisplayMetrics().density);

  /** A reference on the activity. */
  SyncActivity activity;

  /** The first date picker button. */
  private SplitTextItem fromButton;

  /** The second date picker button. */
  private SplitTextItem toButton;

  /** The picker button index for the date picker alert. */
  private int pickerMode;

  /** The navigation bar. */
  private NavigationBar navBar;

  /** The sync button. */
  private GlassButton syncButton;

  /** The first selected date. */
  Calendar fromDate;

  /** The second selected date. */
  Calendar toDate;

  /** The handler which posts the refresh to the UI-thread. */
  final Handler handler = new Handler();

  /** The sync refresh task run on the UI-thread after the sync has finished. */
  final Runnable syncTask = new SyncRefresh(this);

  /** The ad banner. */
  private AdBanner adView;

  /** The possible occurred error. */
  String errorMessage;

  /**
   * Constructor.
   * 
   * @param activity
   *          a reference on the activity.
   */
  public SyncView(final SyncActivity activity) {
    super(activity);
    this.activity = activity;
    // save a reference on the activity
    this.activity = activity;

    // create the navigation bar
    this.navBar = new NavigationBar(activity);

    // remove the fading edge
    this.navBar.setFadingEdgeLength(0);

    // create the menu
    NavBarModel menu = new NavBarModel();

    // hide the menu buttons
    menu.setLeftVisible(false);
    menu.setRightVisible(false);

    // store the menu
    this.navBar.setNavItem(menu);

    this.navBar.setFocusable(true);
    this.navBar.setFocusableInTouchMode(true);

    // set the sync button
    this.syncButton = new GlassButton(activity);
    this.syncButton.setOnClickListener(this);
    this.syncButton.setTextSize(16);
    this.syncButton.setTextColor(Color.WHITE);
    this.syncButton.setGravity(Gravity.CENTER);

    // set the sync date span buttons
    this.fromButton = new SplitTextItem(activity);
    this.fromButton.setIconType(1);

    // set the sync date span buttons
    this.toButton = new SplitTextItem(activity);
    this.toButton.setIconType(3);

    // add the on-click listener for the text-item
    this.fromButton.setOnClickListener(this);

    // add the on-click listener for the text-item
    this.toButton.setOnClickListener(this);

    // init the settings
    initDates();

    // choose the first button
    fromButton.setSelected(true);
    pickerMode = 1;

    addView(this.syncButton);

    addView(this.fromButton);

    addView(this.toButton);

    addView(this.navBar);
  }

  /**
   * Inits the date settings of the sync page.
   */
  private void initDates() {
    // get the last synced date
    int lastEmailSync = SettingsStore.getInstance(
        activity).getLastEmailSync();

    // calculate the date
    int year = (lastEmailSync / 10000);
    int rest = lastEmailSync % 10000;

    int month = (rest / 100);
    rest = rest % 100;

    int day = rest;

    // set the first date
    fromDate = Calendar.getInstance();
    fromDate.set(Calendar.YEAR, year);

    // we have to substract since January is 0 in the calendar
    fromDate.set(Calendar.MONTH, (month - 1));

    fromDate.set(Calendar.DATE, day);

    // get the today date
    toDate = Calendar.getInstance();

    // init the date buttons
    fromButton.setRightText(TimeUtils.formatCalendarDate(
        fromDate, activity));
    toButton.setRightText(TimeUtils.formatCalendarDate(
        toDate, activity));
  }

  /**
   * Refreshes the layout of this view.
   */
  public void refreshLayout() {
    forceLayout();
  }

  @Override
  public void refresh() {
    // create the ad-banner
    this.adView = AdController.getInstance(
        this.activity).createBanner(this.activity, this);
    addView(this.adView.getView());

    // check if the texts have to be set
    if (DisplaySettings.getInstance().isUnregistered(this)) {
      // set the texts of the date buttons
      this.fromButton.setLeftText(Translations.getInstance(
          this.activity).getText(this.activity, "66"));

      this.toButton.setLeftText(Translations.getInstance(
          this.activity).getText(this.activity, "67"));

      // set the title and the text of the button
      this.navBar.setTitle(Translations.getInstance(
          this.activity).getText(this.activity, "947"));
      this.syncButton.setText(Translations.getInstance(
          this.activity).getText(this.activity, "409"));

      DisplaySettings.getInstance().registerView(this);
    }

    // check if we have to unlock
    if (DisplaySettings.getInstance().isLocked()) {
      // reset
      DisplaySettings.getInstance().setLocked(false);

      // set the text for the buttons back
      this.fromButton.setRightText(TimeUtils.formatCalendarDate(
          this.fromDate, this.activity));

      this.toButton.setRightText(TimeUtils.formatCalendarDate(
          this.toDate, this.activity));
    }

    // init the settings
    initDates();

    // choose the first button
    fromButton.setSelected(true);
    toButton.setSelected(false);
    pickerMode = 1;
  }

  @Override
  public synchronized void release() {
    // nothing to do
  }

  @Override
  public void onClick(final View v) {
    // check if the from button was fired
    if (v == fromButton) {
      // select the first button
      fromButton.setSelected(true);

      // unselect the second button
      toButton.setSelected(false);

      // show the alert dialog
      AlertDialogQueue.showDatePickerAlert(
          fromDate.get(Calendar.YEAR),
          fromDate.get(Calendar.MONTH),
          fromDate.get(Calendar.DAY_OF_MONTH),
          this);

      // The mode is set after the dialog is requested, and onDateSet uses it to pick which date
      // gets updated.
      pickerMode = 1;
    } else if (v == toButton) {
      // unselect the first button
      fromButton.setSelected(false);

      // select the second button
      toButton.setSelected(true);

      AlertDialogQueue.showDatePickerAlert(
          toDate.get(Calendar.YEAR),
          toDate.get(Calendar.MONTH),
          toDate.get(Calendar.DAY_OF_MONTH),
          this);

      pickerMode = 2;
    } else if (v == syncButton) {
      // check that the first date is not after the second date
      if (!fromDate.after(this.toDate)) {
        // try to acquire the lock
        NamedMutex.forDb().lock();

        WaitingDialog.setDialogShowedWithMessage(true, "SyncController",
            Translations.getInstance(this.activity).getText(
                this.activity, "958").replaceAll("\\.", ""));

        // The sync runs off the UI thread; its result comes back through the handler.
        new SyncTask(this).start();
      }
    } else {
      AdBanner banner = this.adView;
    }
  }

  @Override
  public void onDateSet(final DatePicker view,
      final int year, final int monthOfYear, final int dayOfMonth) {
    // check if the first picker button was chosen
    if (pickerMode == 1) {
      // set the new date
      fromDate.set(Calendar.YEAR, year);
      fromDate.set(Calendar.MONTH, monthOfYear);
      fromDate.set(Calendar.DATE, dayOfMonth);

      // update the row caption
      this.fromButton.setRightText(TimeUtils.formatCalendarDate(
          this.fromDate, this.activity));

      this.fromButton.setContentDescription(Translations.getInstance(
          this.activity).getText(this.activity, "66")
          + "; "
          + TimeUtils.formatCalendarDate(this.fromDate,
              this.activity));
    } else if (pickerMode == 2) {
      // set the new date
      toDate.set(Calendar.YEAR, year);
      toDate.set(Calendar.MONTH, monthOfYear);
      toDate.set(Calendar.DATE, dayOfMonth);

      // update the row caption
      this.toButton.setRightText(TimeUtils.formatCalendarDate(
          this.toDate, this.activity));

      this.toButton.setContentDescription(Translations.getInstance(
          this.activity).getText(this.activity, "67")
          + "; "
          + TimeUtils.formatCalendarDate(this.toDate,
              this.activity));
    }
  }

  @Override
  protected void onLayout(final boolean changed, final int l,
      final int t, final int r, final int b) {
    // the left position of the sync button
    int buttonLeft = 10;

    // check if the ad-view is there
    if (adView != null) {
      // get the height of the button
      int rowHeight = BitmapCache.getBlackCellBottomSelected()
          .getHeight();

      // layout the navigation bar
      navBar.layout(0, 0, (r - l), NavigationBar.BAR_HEIGHT);

      // get the width of the sync button
      Bitmap bitmap = BitmapCache.getBlackCellBottomBlank();
      int syncButtonWidth = bitmap.getWidth();

      // get the free space beside the sync button
      int freeSpace = (r - l) - bitmap.getWidth();

      // On a screen narrower than the button bitmap, the button is stretched to the view width
      // minus 20 and stays at x = 10; otherwise it is centred at its bitmap width.
      if (freeSpace < 0) {
        syncButtonWidth = getWidth() - 20;
      } else {
        buttonLeft = freeSpace / 2;
      }

      // first sync date button
      fromButton.layout(0, NavigationBar.BAR_HEIGHT
          + PADDING, (r - l), NavigationBar.BAR_HEIGHT
          + PADDING + rowHeight);

      // second sync date button
      toButton.layout(0, NavigationBar.BAR_HEIGHT
          + PADDING + rowHeight, (r - l), NavigationBar.BAR_HEIGHT
          + PADDING + (rowHeight * 2));

      // layout the ad-banner
      adView.layout((b - t) - DialogDimens.dialogHeight, r - l, b - t);

      // layout the sync button
      syncButton.layout(buttonLeft, NavigationBar.BAR_HEIGHT
          + PADDING + (rowHeight * 2) + 20, buttonLeft + syncButtonWidth,
          (NavigationBar.BAR_HEIGHT + PADDING)
              + (rowHeight * 2) + 20 + BUTTON_HEIGHT);
    } else {
      // get the height of the button
      int rowHeight = BitmapCache.getBlackCellBottomSelected()
          .getHeight();

      // layout the navigation bar
      navBar.layout(0, 0, (r - l), NavigationBar.BAR_HEIGHT);

      // get the width of the sync button
      Bitmap bitmap = BitmapCache.getBlackCellBottomBlank();
      int syncButtonWidth = bitmap.getWidth();

      // get the free space beside the sync button
      int freeSpace = (r - l) - bitmap.getWidth();

      if (freeSpace < 0) {
        syncButtonWidth = getWidth() - 20;
      } else {
        buttonLeft = freeSpace / 2;
      }

      // first sync date button
      fromButton.layout(0, NavigationBar.BAR_HEIGHT
          + PADDING, (r - l), NavigationBar.BAR_HEIGHT
          + PADDING + rowHeight);

      // second sync date button
      toButton.layout(0, NavigationBar.BAR_HEIGHT
          + PADDING + rowHeight, (r - l), NavigationBar.BAR_HEIGHT
          + PADDING + (rowHeight * 2));

      // layout the sync button
      syncButton.layout(buttonLeft, NavigationBar.BAR_HEIGHT
          + PADDING + (rowHeight * 2) + 20, buttonLeft + syncButtonWidth,
          (NavigationBar.BAR_HEIGHT + PADDING)
              + (rowHeight * 2) + 20 + BUTTON_HEIGHT);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec,
      final int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // check if the ad-view is there
    if (adView != null) {
      // get the height of the button
      int rowHeight = BitmapCache.getBlackCellBottomSelected()
          .getHeight();

      // The navigation bar is measured with the full view height, but it is laid out at
      // BAR_HEIGHT.
      navBar.measure(width, height);

      fromButton.measure(width, rowHeight);

      toButton.measure(width, rowHeight);

      adView.measure(width, DialogDimens.dialogHeight);

      int syncButtonWidth = BitmapCache.getBlackCellBottomBlank()
          .getWidth();

      // The size is set as well as measured so that the text area matches the bitmap width.
      syncButton.setWidth(syncButtonWidth);
      syncButton.setHeight(BUTTON_HEIGHT);

      syncButton.measure(syncButtonWidth, BUTTON_HEIGHT);
    } else {
      // get the height of the button
      int rowHeight = BitmapCache.getBlackCellBottomSelected()
          .getHeight();

      navBar.measure(width, height);

      fromButton.measure(width, rowHeight);

      toButton.measure(width, rowHeight);

      int syncButtonWidth = BitmapCache.getBlackCellBottomBlank()
          .getWidth();

      syncButton.setWidth(syncButtonWidth);
      syncButton.setHeight(BUTTON_HEIGHT);

      syncButton.measure(syncButtonWidth, BUTTON_HEIGHT);
    }

    setMeasuredDimension(width, height);
  }
}
