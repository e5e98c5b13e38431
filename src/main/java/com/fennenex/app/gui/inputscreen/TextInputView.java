/*
 * Full-screen multi-line text editor for one field, started through NavigationBarActivity from
 * InputScreenView. The caller fills the static title, entry and saveCallback before the screen
 * starts. The constructor sets the activity title from them. refresh adds an ad banner, copies the
 * entry's value into the EditText and starts a thread running KeyboardDelayTask, which later shows
 * the keyboard. release writes a changed text back to the entry and to the calling row's subtitle.
 * The right nav button, shown only in blind mode, closes the screen.
 */
package com.fennenex.app.gui.inputscreen;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.items.TitleSubtitleItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;

public final class TextInputView extends PageContent implements View.OnClickListener {

	NavigationBarActivity activity;

	/**
	 * Static, so every instance shares them and sees whatever the last caller set; the constructor
	 * reads title, refresh and release read entry, and release uses saveCallback.
	 */
	private static String title;
	private static FieldDefinition entry;
	private static TitleSubtitleItem saveCallback;

	private EditText editText;
	private NavBarModel navBar;
	private AdBanner banner;

	public TextInputView(NavigationBarActivity activity) {
		super(activity);

		this.activity = activity;

		this.navBar = new NavBarModel();

		setBackgroundColor(0xcc000000);

		this.navBar.setLeftVisible(false);
		this.navBar.setLeftClickListener(null);

		if (SettingsStore.getInstance(activity).isBlindMode()) {

			this.navBar.setRightVisible(true);
			this.navBar.setRightClickListener(this);

			this.navBar.selectFirst();
			this.navBar.setRightTitle(Translations.getInstance(activity)
					.getText(activity, "174"));
		} else
			this.navBar.setRightVisible(false);

		this.editText = new EditText(activity);
		this.editText.setSingleLine(false);
		this.editText.setTextColor(0xff000000);
		this.editText.setGravity(Gravity.TOP);
		this.editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		addView(editText);

		activity.setTitle(title);
	}

	public static void setSaveCallback(TitleSubtitleItem callback) {
		saveCallback = callback;
	}

	public static void setEntry(FieldDefinition recordEntry) {
		entry = recordEntry;
	}

	public static void setTitle(String title) {
		TextInputView.title = title;
	}

	/**
	 * Bringt den View in bei erneutem Öffnen wieder in den Anfangszustand.
	 */
	@Override
	public final void close() {

		removeView(editText);
		addView(editText);
	}

	@Override
	public final NavBarModel getNavBar() {
		return this.navBar;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	/**
	 * Füllt die Eingabe mit dem aktuellen Wert und startet einen extra Thread
	 * der sich darum kümmert, dass die Tastwatur sichtbar wird.
	 */
	@Override
	public final void refresh() {

		this.banner = AdController.getInstance(activity).createBanner(activity,
				this);
		addView(this.banner.getView());

		// Precondition: an entry must be set before the screen is shown, or a RuntimeException is
		// thrown.
		if (entry == null)
			throw new RuntimeException();

		editText.setText(entry.getValue());

		// start a task which shows the keyboard after a short delay
		new Thread(new KeyboardDelayTask(this)).start();
	}

	@Override
	public final void release() {

		// don't save unnecessary value
		if (entry == null)
			throw new RuntimeException();

		// Only a changed text is written back, which also marks the entry visible and copies the
		// new value into the calling row's subtitle; unchanged text leaves all three as they were.
		if (!entry.getValue().equals(editText.getText().toString())) {
			entry.setVisible(true);
			entry.setValue(editText.getText().toString());
			saveCallback.setSubtitle(entry.getValue());
		}
	}

	@Override
	public final void onClick(View v) {
		// Only the host's right button, whose listener this is, closes the screen.
		if (v == activity.getHost().getRightButton())
			activity.closeScreen();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {

		if (banner != null)
			banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);

		// The editor is inset 10 pixels on each side: for a 480 by 800 area it spans 10,10 to
		// 470,790.
		editText.layout(10, 10, r - l - 10, b - t - 10);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (banner != null)
			banner.measure(widthSize, DialogDimens.dialogHeight);

		setMeasuredDimension(widthSize, heightSize);
	}
}
