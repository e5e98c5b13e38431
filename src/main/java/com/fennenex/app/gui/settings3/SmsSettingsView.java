/*
 * Builds an SMS settings page as a sectioned list of five items: four that open further pages in a
 * new NavigationBarActivity, and one flagged item that holds the confirm-SMS setting. A tap on the
 * flagged item only flips the in-memory smsEnabled field and the row's check mark; release then
 * writes that field to the settings store. The constructor also sets DisplaySettings to portrait
 * and registers this view with it. refresh adds an ad banner whose height the measure and layout
 * passes reserve.
 */
package com.fennenex.app.gui.settings3;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.listitem.FlaggedItem;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.PairItem;
import com.fennenex.lib.listitem.TypedItem;
import com.fennenex.lib.strings.Translations;

public final class SmsSettingsView extends PageContent implements View.OnClickListener, 
  AdapterView.OnItemClickListener {

  private AdBanner adBanner;
  private NavigationBarActivity activity;

  private NavBarModel navBar;
  private SectionListAdapter adapter;
  private BaseListView listView;
  /**
   * Working copy of the confirm-SMS setting: loaded in the constructor, toggled by the flagged row
   * and saved only in release.
   */
  private boolean smsEnabled = false;

  public SmsSettingsView(NavigationBarActivity activity) {
    super(activity);

    this.activity = activity;
    this.navBar = new NavBarModel();
    this.navBar.setLeftVisible(false);
    if (SettingsStore.getInstance(activity).isBlindMode()) {
      this.navBar.setRightVisible(true);
      this.navBar.setRightClickListener(this);
      this.navBar.selectFirst();
      this.navBar.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
    } else {
      this.navBar.setRightVisible(false);
    }

    // Portrait is set on DisplaySettings before this view is registered with it.
    DisplaySettings.getInstance().setLandscape(false);
    DisplaySettings.getInstance().registerView(this);

    this.smsEnabled = SettingsStore.getInstance(activity).isConfirmSms();

    this.adapter = new SectionListAdapter(activity);
    this.listView = new BaseListView(activity);
    this.listView.setOnItemClickListener(this);

    // The four PairItems carry the same text on both sides; the SMS prefixes are added in code
    // around the translated text.
    PairItem item0 = new PairItem();
    item0.setLeftText("SMS-" + Translations.getInstance(activity).getText(activity, "4439"));
    item0.setRightText("SMS-" + Translations.getInstance(activity).getText(activity, "4439"));
    this.adapter.setItem(item0, 0);

    PairItem item1 = new PairItem();
    item1.setLeftText(Translations.getInstance(activity).getText(activity, "140"));
    item1.setRightText(Translations.getInstance(activity).getText(activity, "140"));
    this.adapter.setItem(item1, 1);

    PairItem item2 = new PairItem();
    item2.setLeftText(Translations.getInstance(activity).getText(activity, "645"));
    item2.setRightText(Translations.getInstance(activity).getText(activity, "645"));
    this.adapter.setItem(item2, 2);

    PairItem item3 = new PairItem();
    item3.setLeftText("SMS " + Translations.getInstance(activity).getText(activity, "199")
        + ": " + Translations.getInstance(activity).getText(activity, "336"));
    item3.setRightText("SMS " + Translations.getInstance(activity).getText(activity, "199")
        + ": " + Translations.getInstance(activity).getText(activity, "336"));
    this.adapter.setItem(item3, 3);

    FlaggedItem item4 = new FlaggedItem();
    item4.setText(Translations.getInstance(activity).getText(activity, "668"));
    item4.setSubtitle(Translations.getInstance(activity).getText(activity, "668"));
    // The check mark starts from the stored confirm-SMS value, matching smsEnabled.
    item4.setFlag(this.smsEnabled);
    this.adapter.setItem(item4, 4);

    this.listView.setAdapter(this.adapter);

    addView(this.listView);
  }

  @Override
  public void close() {}

  @Override
  public NavBarModel getNavBar() {
    return this.navBar;
  }

  @Override
  public String getTitle() {
    return "SMS-" + Translations.getInstance(this.activity).getText(this.activity, "199");
  }

  @Override
  public void refresh() {
    this.adBanner = AdController.getInstance(this.activity).createBanner(this.activity, this);
    addView(this.adBanner.getView());
  }

  @Override
  public void release() {
    // Writes smsEnabled on every release, whether or not it was toggled.
    SettingsStore.getInstance(activity).setConfirmSms(this.smsEnabled);
  }

  @Override
  public void onClick(View pressedView) {
    this.activity.closeScreen();
  }

  @Override
  public void onItemClick(AdapterView<?> parentAdapterView, View clickedView, int index,
      long id) {
    // Header and spacer rows are not options, so taps on them are ignored.
    if (!(clickedView instanceof HeaderRow || clickedView instanceof SpacerView)) {
      // The adapter maps the flat list index to an IntPair. Its start value picks the action
      // below, and because it is a single value at most one branch runs.
      IntPair bounds = ((SectionListAdapter)this.listView.getAdapter()).toPosition(index);
      if (bounds.getStart() == 0) {
        // Start values 0 to 3 each launch a NavigationBarActivity for result with request code 0,
        // and the ViewToShow extra chooses the page: 0 gives 25, 1 gives 26, 2 gives 27 and 3
        // gives 28.
        Intent intent = new Intent(getContext(), NavigationBarActivity.class);
        intent.putExtra("ViewToShow", 25);
        this.activity.startActivityForResult(intent, 0);
      }
      if (bounds.getStart() == 1) {
        Intent intent = new Intent(getContext(), NavigationBarActivity.class);
        intent.putExtra("ViewToShow", 26);
        this.activity.startActivityForResult(intent, 0);
      }
      if (bounds.getStart() == 2) {
        Intent intent = new Intent(getContext(), NavigationBarActivity.class);
        intent.putExtra("ViewToShow", 27);
        this.activity.startActivityForResult(intent, 0);
      }

      if (bounds.getStart() == 3) {
        Intent intent = new Intent(getContext(), NavigationBarActivity.class);
        intent.putExtra("ViewToShow", 28);
        this.activity.startActivityForResult(intent, 0);
      }
      if (bounds.getStart() == 4) {
        // Only a FlaggedItem is toggled. The new state is stored in the item, in smsEnabled and on
        // the CheckRow, and the row is invalidated to redraw. For example, a stored true becomes
        // false here, and release later writes false.
        TypedItem item = this.adapter.getEntry(bounds);
        if (item instanceof FlaggedItem) {
          this.smsEnabled = !((FlaggedItem)item).isFlag();
          ((FlaggedItem)item).setFlag(this.smsEnabled);
          ((CheckRow)clickedView).setSelected(this.smsEnabled);
          clickedView.invalidate();
        }
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Children are placed only when this view's bounds changed; on other layout passes they keep
    // their last positions.
    if (changed) {
      if (this.adBanner != null) {
        this.listView.layout(0, 0, right - left, bottom - top - DialogDimens.dialogHeight);
        this.adBanner.layout(bottom - top - DialogDimens.dialogHeight, right - left, bottom - top);
      } else {
        this.listView.layout(0, 0, right - left, bottom - top);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the full offered size. With a banner, the list's height shrinks by dialogHeight; for
    // example, 800 becomes 700 when dialogHeight is 100.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (this.adBanner != null) {
      this.listView.measure(width, height - DialogDimens.dialogHeight);
      this.adBanner.measure(width, DialogDimens.dialogHeight);
    } else {
      this.listView.measure(width, height);
    }
    setMeasuredDimension(width, height);
  }
}
