/*
 * Hosts SyncSettingsForm in a ScrollView with no scroll bar or fading edges and passes the page
 * lifecycle on to it: refresh opens the keyboard after a delay, and release saves the form. In
 * blind mode a right nav-bar button finishes the activity. onMeasure records the offered width in
 * the package-visible width field, which the form uses to size its rows.
 */
package com.fennenex.app.gui.settings3;

import android.view.View;
import android.widget.ScrollView;

import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

public final class SyncSettingsPage extends PageContent implements View.OnClickListener {

  private NavigationBarActivity activity;
  private ScrollView scrollView;
  private NavBarModel navBar;
  private SyncSettingsForm form;

  /**
   * Written in onMeasure before the scroll view is measured, so the form reads the current width
   * during that same pass.
   */
  int width;
  /**
   * 10 density-independent pixels converted to pixels once, when the class loads; for example, a
   * density of 2.0 gives 20.
   */
  final static int padding = (int)(10.0F * ContextHolder.getAnyContext().getResources()
      .getDisplayMetrics().density);

  public SyncSettingsPage(NavigationBarActivity activity) {
    super(activity);

    this.activity = activity;
    this.navBar = new NavBarModel();
    this.navBar.setLeftVisible(false);
    this.navBar.setLeftClickListener(null);
    if (SettingsStore.getInstance(activity).isBlindMode()) {
      this.navBar.setRightVisible(true);
      this.navBar.setRightClickListener(this);
      this.navBar.selectFirst();
      this.navBar.setRightTitle(
          Translations.getInstance(activity).getText(activity, "174"));
    } else {
      this.navBar.setRightVisible(false);
    }

    this.form = new SyncSettingsForm(this, activity);

    this.scrollView = new ScrollView(activity);
    this.scrollView.setVerticalScrollBarEnabled(false);
    this.scrollView.setHorizontalFadingEdgeEnabled(false);
    this.scrollView.setVerticalFadingEdgeEnabled(false);
    this.scrollView.setSmoothScrollingEnabled(true);
    this.scrollView.setAlwaysDrawnWithCacheEnabled(true);
    this.scrollView.setDrawingCacheEnabled(true);
    this.scrollView.addView(this.form);

    addView(this.scrollView);
  }

  @Override
  public void close() {
    // Re-attaches the form to the scroll view and the scroll view to this page, then does the same
    // for the password field inside the form.
    this.scrollView.removeView(this.form);
    this.scrollView.addView(this.form);
    removeView(this.scrollView);
    addView(this.scrollView);
    this.form.refreshSecondField();
  }

  @Override
  public NavBarModel getNavBar() {
    return this.navBar;
  }

  @Override
  public String getTitle() {
    return Translations.getInstance(this.activity).getText(this.activity, "947");
  }

  @Override
  public void refresh() {
    this.form.showKeyboardDelayed();
  }

  @Override
  public void release() {
    this.form.saveSettings();
  }

  @Override
  public void onClick(View pressedView) {
    this.activity.finish();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (changed) {
      // Placed only when the bounds change, filling this page's full height.
      this.scrollView.layout(left, 0, right, bottom - top);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    this.width = width;
    this.scrollView.measure(width, height);
    setMeasuredDimension(width, height);
  }
}
