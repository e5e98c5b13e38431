/*
 * Builds a static information page of fixed text rows and an icon, placed by hand instead of by a
 * layout manager. The constructor settles on a language code, sets up the navigation bar, creates
 * every label, turns the two HTML links into white underlined spans and adds the children.
 * onMeasure fixes each child to the full width and its row height. onLayout then stacks the rows
 * from the top using density-scaled pixel constants, with the icon to the left of the title's
 * centre. In blind mode a visible left bar button closes the activity through onClick.
 */
package com.fennenex.app.gui.about;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.util.Calendar;

/**
 * Page with information about FenneNex.
 */
public final class About extends PageContent implements View.OnClickListener {

  /**
   * Pixel sizes are computed once, at class load, by multiplying dp values by the display density
   * of the context ContextHolder supplies. With density 2.0, TOP_MARGIN is 60 px and LINE_HEIGHT
   * is 40 px. Being static finals, they do not follow later density changes.
   */
  private static final int TOP_MARGIN = (int)(30 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int TITLE_HEIGHT = (int)(33 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int VERSION_HEIGHT = (int)(16 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int LINE_HEIGHT = (int)(20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int ICON_OFFSET = (int)(55 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int ICON_RAISE = (int)(24 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
  private static final int ICON_SIZE = (int)(40 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

  /**
   * Decoded launcher icon shared by every instance; the constructor decodes it only while it is
   * still null, so later pages reuse the first bitmap.
   */
  private static Bitmap iconBitmap = null;
  private NavigationBarActivity activity;
  private NavBarModel navBar;
  private TextView titleView;
  private TextView versionView;
  private TextView copyrightView;
  private TextView companyView;
  private TextView streetView;
  private TextView cityView;
  private TextView websiteView;
  private TextView emailView;
  private TextView privacyView;
  private ImageView iconView;

  public About(NavigationBarActivity activity) {
    super(activity);
    this.activity = activity;
    setBackgroundDrawable(new DarkBackgroundDrawable());

    // The stored code is upper-cased so the comparisons below can use upper-case literals.
    String language = SettingsStore.getInstance(this.activity).getLanguage().toUpperCase();
    // Codes in this list fall back to EN. Each code is wrapped in semicolons before searching, so
    // ";SI;" is found but a code such as "S" never matches part of a longer entry.
    String unsupportedLanguages = ";SI;MT;HA;GR;CT;BA;";
    if (unsupportedLanguages.indexOf(";" + language + ";") >= 0) {
      language = "EN";
    }

    navBar = new NavBarModel();
    // In blind mode the left button is shown and its clicks reach onClick; otherwise the bar has
    // no buttons.
    if (SettingsStore.getInstance(activity).isBlindMode()) {
      navBar.setLeftVisible(true);
      navBar.setLeftClickListener(this);
      navBar.resetMode();
      navBar.setLeftTitle(Translations.getInstance(activity).getText(activity, "649"));
    } else {
      navBar.setLeftVisible(false);
    }
    navBar.setRightVisible(false);
    navBar.setRightClickListener((View.OnClickListener)null);

    titleView = new TextView(activity);
    versionView = new TextView(activity);
    copyrightView = new TextView(activity);
    companyView = new TextView(activity);
    streetView = new TextView(activity);
    cityView = new TextView(activity);
    websiteView = new TextView(activity);
    emailView = new TextView(activity);
    privacyView = new TextView(activity);

    // Every label uses colour -1, which is opaque white, and gravity 49, which is Gravity.TOP |
    // Gravity.CENTER_HORIZONTAL.
    titleView.setTextColor(-1);
    titleView.setTextSize(24f);
    titleView.setGravity(49);
    titleView.setText("FenneNex");
    versionView.setTextColor(-1);
    versionView.setTextSize(12f);
    versionView.setGravity(49);
    versionView.setText("Version 1.0.37");
    copyrightView.setTextColor(-1);
    copyrightView.setTextSize(16f);
    copyrightView.setGravity(49);
    // The end year is read from the device clock when the page is constructed.
    copyrightView.setText("© 2003-" + Calendar.getInstance().get(Calendar.YEAR) + " Acme Health Software");
    companyView.setTextColor(-1);
    companyView.setTextSize(16f);
    companyView.setGravity(49);
    companyView.setText("Acme Health Software");
    streetView.setTextColor(-1);
    streetView.setTextSize(16f);
    streetView.setGravity(49);
    streetView.setText("Example Street 1");
    cityView.setTextColor(-1);
    cityView.setTextSize(16f);
    cityView.setGravity(49);
    cityView.setText("00000 Example City");
    websiteView.setTextColor(-1);
    websiteView.setTextSize(16f);
    websiteView.setGravity(49);
    int languageId;

    // The website link carries a language number as a query parameter. Only DE, F, ES and RU get
    // their own number; any other code, including the EN fallback, gets 2.
    if (language.equals("DE")) {
      languageId = 1;
    } else if (language.equals("F")) {
      languageId = 4;
    } else if (language.equals("ES")) {
      languageId = 10;
    } else if (language.equals("RU")) {
      languageId = 15;
    } else {
      languageId = 2;
    }

    websiteView.setText(Html.fromHtml("<a href=\"http://www.acme-health.example?IDSprache=" + languageId + "\">www.acme-health.example</a>"));
	// LinkMovementMethod makes the link span respond to taps; colorizeLinks later swaps the span
	// but leaves this movement method in place.
	websiteView.setMovementMethod(LinkMovementMethod.getInstance());
    emailView.setTextColor(-1);
    emailView.setTextSize(16f);
    emailView.setGravity(49);
    emailView.setText("info@acme-health.example");
    privacyView.setTextColor(-1);
    privacyView.setTextSize(16f);
    privacyView.setGravity(49);

    if (language.equals("DE")) {
      languageId = 1;
    } else if (language.equals("F")) {
      languageId = 4;
    } else if (language.equals("I")) {
      languageId = 5;
    } else if (language.equals("NL")) {
      languageId = 6;
    } else if (language.equals("CZ")) {
      languageId = 7;
    } else if (language.equals("SK")) {
      languageId = 8;
    } else if (language.equals("DK")) {
      languageId = 9;
    } else if (language.equals("ES")) {
      languageId = 10;
    } else if (language.equals("HR")) {
      languageId = 11;
    } else if (language.equals("PL")) {
      languageId = 12;
    } else if (language.equals("PT")) {
      languageId = 13;
    } else if (language.equals("SE")) {
      languageId = 14;
    } else if (language.equals("RU")) {
      languageId = 15;
    } else if (language.equals("TR")) {
      languageId = 16;
    } else if (language.equals("FL")) {
      languageId = 17;
    } else if (language.equals("NO")) {
      languageId = 18;
    } else if (language.equals("HU")) {
      languageId = 19;
    } else if (language.equals("CN")) {
      languageId = 20;
    } else if (language.equals("RO")) {
      languageId = 21;
    } else {
      languageId = 2;
    }

    privacyView.setText(Html.fromHtml("<a href=\"https://diabetes.acme-health.example/frmPrivacy.aspx?IDSprache=" + languageId + "\">" + Translations.getInstance(activity).getText(activity, "4461") + "</a>"));
	privacyView.setMovementMethod(LinkMovementMethod.getInstance());
    if (iconBitmap == null) {
      iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.launch_icon);
    }
    iconView = new ImageView(activity);
    iconView.setImageBitmap(iconBitmap);

    // Adding the icon first puts it lowest in drawing order, under the title row it overlaps
    // vertically.
    addView(iconView);
    addView(titleView);
    addView(versionView);
    addView(copyrightView);
    addView(companyView);
    addView(streetView);
    addView(cityView);
    addView(websiteView);
    addView(emailView);
    addView(privacyView);

    // Must run after the HTML text is set, because it rewrites the URLSpan objects that
    // Html.fromHtml created.
    colorizeLinks(websiteView);
    colorizeLinks(privacyView);
  }

  /**
   * Replaces the URL spans of the label with colored ones.
   */
  private void colorizeLinks(TextView label) {
    // The text is copied into a mutable SpannableString so spans can be removed and added. Each
    // URLSpan is replaced by a URLSpanColored with the same URL over the same start and end, with
    // flags 0.
    Spannable spannable = new SpannableString(label.getText());
    for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
      int spanStart = spannable.getSpanStart(span);
      int spanEnd = spannable.getSpanEnd(span);
      spannable.removeSpan(span);
      spannable.setSpan(new URLSpanColored(span.getURL()),
                     spanStart, spanEnd, 0);
    }
    // Setting the rebuilt text makes the label draw the new spans; text without links comes back
    // unchanged.
    label.setText(spannable);
  }

  /**
   * Link span drawn in the page's white text colour, underlined, instead of the theme's link colour.
   */
  private final class URLSpanColored extends URLSpan {
    URLSpanColored(String url) {
      super(url);
    }

    /**
     * The superclass method is not called, so the theme's link colour never reaches the paint.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(-1);
      ds.setUnderlineText(true);
    }
  }

  @Override
  public String getTitle() {
    return Translations.getInstance(activity).getText(activity, "526");
  }

  @Override
  public NavBarModel getNavBar() {
    return navBar;
  }

  @Override
  public void refresh() {
    // nothing to do
  }

  @Override
  public void release() {
    // nothing to do
  }

  /**
   * Removing and re-adding the title moves it to the end of the child list, so it is drawn after,
   * and above, the other children.
   */
  @Override
  public void close() {
    removeView(titleView);
    addView(titleView);
  }

  /**
   * Only the blind-mode left button registers this listener, so any click that arrives here ends
   * the activity.
   */
  @Override
  public void onClick(View view) {
    activity.finish();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Children are positioned only when the bounds changed; otherwise they keep their previous
    // positions.
    if (changed) {
      titleView.layout(0, TOP_MARGIN, right - left, TOP_MARGIN + TITLE_HEIGHT);
      int y = TOP_MARGIN + TITLE_HEIGHT;
      versionView.layout(0, y, right - left, y + VERSION_HEIGHT);
      // The icon's right edge sits ICON_OFFSET left of the horizontal centre, and its top sits
      // ICON_RAISE above the title's bottom. With left 0, width 1080 px and density 2.0, iconRight
      // is 540 - 110 = 430, the icon spans x 350-430, and it starts at y 60 + 66 - 48 = 78.
      int iconRight = (right - left >> 1) + left - ICON_OFFSET;
      int iconTop = TOP_MARGIN + TITLE_HEIGHT - ICON_RAISE;
      iconView.layout(iconRight - ICON_SIZE, iconTop, iconRight, iconTop + ICON_SIZE);
      y = y + VERSION_HEIGHT + TOP_MARGIN;
      copyrightView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT + TOP_MARGIN;
      companyView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT;
      streetView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT;
      cityView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT;
      websiteView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT;
      emailView.layout(0, y, right - left, y + LINE_HEIGHT);
      y += LINE_HEIGHT * 2;
      privacyView.layout(0, y, right - left, y + LINE_HEIGHT);
    }
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // Each text child is fixed to the full width and the height its row gets in onLayout, and the
    // icon to an ICON_SIZE square. The page reports the full given size.
    int width = MeasureSpec.getSize(widthSpec);
    int height = MeasureSpec.getSize(heightSpec);

    iconView.measure(ICON_SIZE, ICON_SIZE);
    titleView.setWidth(width);
    titleView.setHeight(TITLE_HEIGHT);
    titleView.measure(width, TITLE_HEIGHT);
    versionView.setWidth(width);
    versionView.setHeight(VERSION_HEIGHT);
    versionView.measure(width, VERSION_HEIGHT);
    copyrightView.setWidth(width);
    copyrightView.setHeight(LINE_HEIGHT);
    copyrightView.measure(width, LINE_HEIGHT);
    companyView.setWidth(width);
    companyView.setHeight(LINE_HEIGHT);
    companyView.measure(width, LINE_HEIGHT);
    streetView.setWidth(width);
    streetView.setHeight(LINE_HEIGHT);
    streetView.measure(width, LINE_HEIGHT);
    cityView.setWidth(width);
    cityView.setHeight(LINE_HEIGHT);
    cityView.measure(width, LINE_HEIGHT);
    websiteView.setWidth(width);
    websiteView.setHeight(LINE_HEIGHT);
    websiteView.measure(width, LINE_HEIGHT);
    emailView.setWidth(width);
    emailView.setHeight(LINE_HEIGHT);
    emailView.measure(width, LINE_HEIGHT);
    privacyView.setWidth(width);
    privacyView.setHeight(LINE_HEIGHT);
    privacyView.measure(width, LINE_HEIGHT);

    setMeasuredDimension(width, height);
  }
}
