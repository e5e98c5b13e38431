/*
 * Edits the exchange unit settings in ProfileSettings: an enabled flag, a unit name and an integer
 * factor, which the list offers as 5 to 20. A CheckRow toggles the section. When it is on, the
 * page shows a LabeledEditView for the name and one factor control: a SeekBarRow whose factor is
 * progress plus 5, or, in blind mode, a 16-row SelectableListView. LabelTextWatcher and
 * onProgressChanged keep the bar's texts current. refresh starts KeyboardDelayRunnable, which
 * later shows the soft keyboard through ShowKeyboardRunnable. release writes the profile when any
 * value differs. Those helper classes reach into the package-private activity, self, valueEditor
 * and valueBar fields.
 */
package com.fennenex.app.gui.settings2;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.LabeledEditView;
import com.fennenex.app.gui.lib.items.SeekBarRow;
import com.fennenex.app.gui.lib.list.SelectableListView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

@SuppressWarnings("deprecation")
public final class ReminderSettingsView extends PageContent implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener {
	private static final int margin = (int)(10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	private AdBanner bannerView;
	/**
	 * Package-private so that KeyboardDelayRunnable and ShowKeyboardRunnable can reach the UI
	 * thread and the input method service.
	 */
	NavigationBarActivity activity;
	/**
	 * Holds this same object. LabelTextWatcher receives it, and ShowKeyboardRunnable installs it
	 * as the editor's action listener.
	 */
	ReminderSettingsView self;
	private NavBarModel navItem;
	private CheckRow expandButton;
	LabeledEditView valueEditor;
	SeekBarRow valueBar;
	private SelectableListView listPicker;



	public ReminderSettingsView(NavigationBarActivity navActivity) {
		super(navActivity);
		this.activity = navActivity;
		this.self = this;
		
		this.setBackgroundDrawable(new DarkBackgroundDrawable());
		
		// nav bar
		this.navItem = new NavBarModel();
		this.navItem.setLeftVisible(false);
		this.navItem.setLeftClickListener(null);
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			this.navItem.setRightVisible(true);
			this.navItem.setRightClickListener(this);
			this.navItem.selectFirst();
			this.navItem.setRightTitle(Translations.getInstance(this.activity).getText(this.activity, "174"));
		} else {
			this.navItem.setRightVisible(false);
		}

		// expand button
		this.expandButton = new CheckRow(navActivity);
		// The check row mirrors the stored enabled flag: mode 1 and selected when enabled, mode 4
		// and unselected otherwise. onClick switches between the same two states.
		if (ProfileSettings.getInstance(this.activity).isExchangeUnitEnabled()) {
			this.expandButton.setMode(1);
			this.expandButton.setSelected(true);
		} else {
			this.expandButton.setMode(4);
			this.expandButton.setSelected(false);
		}

		// value bar
		this.valueBar = new SeekBarRow(navActivity);
		this.valueBar.setLabelMode(3);
		// The bar holds the factor offset by 5, so factor 12 gives progress 7. The cast drops any
		// fractional part.
		this.valueBar.setProgress( (int) ProfileSettings.getInstance(this.activity).getExchangeFactor() - 5);
		this.valueBar.setSeekListener(this);

		// value editor
		this.valueEditor = new LabeledEditView(navActivity, false);
		this.valueEditor.setText(ProfileSettings.getInstance(this.activity).getExchangeUnit());
		this.valueEditor.setDescription(ProfileSettings.getInstance(this.activity).getExchangeUnit());
		if (SettingsStore.getInstance(this.activity).isBlindMode())
			this.valueEditor.setInputType(3);
		else
			this.valueEditor.setInputType(2);
		
		// updateLabels below writes the first bottom text from the stored values; this watcher
		// rewrites it when the unit text changes.
		this.valueEditor.addTextWatcher(new LabelTextWatcher(self));
		
		
		// labels
		this.updateLabels();
		
		// list selector
		if (this.listPicker != null)
			this.removeView(this.listPicker);
		
		this.listPicker = new SelectableListView(this.activity, false, false);
		
		// controls holds the sixteen factors 5 to 20 as plain strings. listItems holds the same
		// factors with the translated prefix, and chosenItems holds one flag per factor in the
		// same order.
		Vector<String> controls = new Vector<String>();
		controls.add("5");
		controls.add("6");
		controls.add("7");
		controls.add("8");
		controls.add("9");
		controls.add("10");
		controls.add("11");
		controls.add("12");
		controls.add("13");
		controls.add("14");
		controls.add("15");
		controls.add("16");
		controls.add("17");
		controls.add("18");
		controls.add("19");
		controls.add("20");

		String multiplier = Translations.getInstance(this.activity).getText(this.activity, "5030") + " ";
		
		Vector<String> listItems = new Vector<String>();
		listItems.add(multiplier + "5");
		listItems.add(multiplier + "6");
		listItems.add(multiplier + "7");
		listItems.add(multiplier + "8");
		listItems.add(multiplier + "9");
		listItems.add(multiplier + "10");
		listItems.add(multiplier + "11");
		listItems.add(multiplier + "12");
		listItems.add(multiplier + "13");
		listItems.add(multiplier + "14");
		listItems.add(multiplier + "15");
		listItems.add(multiplier + "16");
		listItems.add(multiplier + "17");
		listItems.add(multiplier + "18");
		listItems.add(multiplier + "19");
		listItems.add(multiplier + "20");
		
		Vector<Boolean> chosenItems = new Vector<Boolean>();
		float value = ProfileSettings.getInstance(this.activity).getExchangeFactor();
		// Marks the row whose factor equals the stored one, so factor 8 sets index 3. A stored
		// factor outside 5 to 20, or one with a fraction, leaves every row unselected.
		for (int i = 5; i <= 20; i++) {
			if (i == value)
				chosenItems.add(true);
			else
				chosenItems.add(false);
		}
		
		this.listPicker.addItem(multiplier);
		this.listPicker.setItems(controls);
		this.listPicker.addItems(chosenItems);
		this.listPicker.appendItems(listItems);


		// add views
		this.addView(this.expandButton);
		// The editor and one factor control are attached only while exchange units are enabled:
		// the list in blind mode, the bar otherwise. onClick attaches the same set.
		if (ProfileSettings.getInstance(this.activity).isExchangeUnitEnabled()) {
			this.addView(this.valueEditor);
			if (SettingsStore.getInstance(this.activity).isBlindMode())
				this.addView(this.listPicker);
			else
				this.addView(this.valueBar);
		}
		
		
		// listeners
		this.expandButton.setOnClickListener(this);
		
	}

	/**
	 * Top text and content description show the stored factor as a float, while the bottom text
	 * casts it to int, so factor 12 shows as 12.0 on top and 12 below. Registering with
	 * DisplaySettings lets refresh skip this method until isUnregistered reports this view.
	 */
	private void updateLabels() {
		this.expandButton.setText(Translations.getInstance(this.activity).getText(this.activity, "5029"));
		this.expandButton.setDescription(Translations.getInstance(this.activity).getText(this.activity, "5029"));
		// unit
		this.valueEditor.setLabelText(
				Translations.getInstance(this.activity).getText(this.activity, "5344"));
		// value
		this.valueBar.setTopText(
				Translations.getInstance(this.activity).getText(this.activity, "5030") + ": " + ProfileSettings.getInstance(this.activity).getExchangeFactor());
		this.valueBar.setContentDescription(Translations.getInstance(this.activity).getText(this.activity, "5030") + "; " + ProfileSettings.getInstance(this.activity).getExchangeFactor());
		// bottom
		this.valueBar.setBottomText(Translations.getInstance(activity).getTextWithTwoArgs(
				this.activity, "5026",
				this.valueEditor.getText(),
				String.valueOf( (int) ProfileSettings.getInstance(this.activity).getExchangeFactor())
				));
		

		// register for label updates
		DisplaySettings.getInstance().registerView(this);
	}

	/**
	 * Moves expandButton to the end of the child list; nothing else changes.
	 */
	@Override
	public final void close() {
		this.removeView(this.expandButton);
		this.addView(this.expandButton);
	}

	@Override
	public final NavBarModel getNavBar() {
		return this.navItem;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(this.activity).getText(this.activity, "5094");
	}

	/**
	 * The banner is added only when createBanner returns one, and onLayout and onMeasure choose
	 * their layout by the same null check. Each call starts a new thread that shows the keyboard
	 * about 250 ms later.
	 */
	@Override
	public final void refresh() {
		// ad banner
		this.bannerView = AdController.getInstance(this.activity).createBanner(this.activity, this);
		if (this.bannerView != null) {
			this.addView(this.bannerView.getView());
		}
		
		// labels
		if (DisplaySettings.getInstance().isUnregistered(this))
			this.updateLabels();

		// show the keyboard after a short delay
		Thread t = new Thread(new KeyboardDelayRunnable(self));
		t.start();
	}
	
	@Override
	public final void release() {

		// get progress
		int t = 0;
		// In blind mode the factor comes from the list: t becomes the selected index plus 5, so
		// index 2 gives 7. If several flags are set, the last one wins. If none is set, t stays 0.
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			
			Vector<Boolean> chosenItems = this.listPicker.getSelectedItem(0);
			for (int i = 0; i < chosenItems.size(); i++) {
				if (chosenItems.get(i))
					t = i + 5;
			}
		}
	
		// Saves when the enabled flag, the unit text or the bar-derived factor differs from the
		// profile, or, in blind mode, when the list factor differs. The flag and the unit are
		// rewritten even when only the factor changed.
		if (! (ProfileSettings.getInstance(this.activity).isExchangeUnitEnabled() == this.expandButton.isChecked() &&
				ProfileSettings.getInstance(this.activity).getExchangeUnit().equals(this.valueEditor.getText()) &&
				ProfileSettings.getInstance(this.activity).getExchangeFactor() == this.valueBar.getProgress() + 5) ||
				(SettingsStore.getInstance(this.activity).isBlindMode()
						&& ProfileSettings.getInstance(this.activity).getExchangeFactor() != t)) {
		
			// save changes
			ProfileSettings.getInstance(this.activity).setExchangeUnitEnabled(this.expandButton.isChecked());
			ProfileSettings.getInstance(this.activity).setExchangeUnit(this.valueEditor.getText());
			// Blind mode saves the list factor; otherwise the bar's progress plus 5 is saved.
			if (SettingsStore.getInstance(this.activity).isBlindMode()) {
				ProfileSettings.getInstance(this.activity).setExchangeFactor(t);
			} else
				ProfileSettings.getInstance(this.activity).setExchangeFactor(this.valueBar.getProgress() + 5);
		
			if (SettingsStore.getInstance(this.activity).isBeKheVisible()) {
				DisplaySettings.getInstance().setConfirmDelete(true);
				DisplaySettings.getInstance().setAnimations(true);
			}
			
			DisplaySettings.getInstance().setHints(true);
		}
	}
	
	/**
	 * For expandButton, the branch depends on the checked state before the change. A checked row
	 * collapses: mode 4, unselected, and the editor and both factor controls removed. An unchecked
	 * row expands with the same children the constructor adds.
	 */
	@Override
	public final void onClick(View v) {
		if (v == this.expandButton) {
			if (this.expandButton.isChecked()) {
				this.expandButton.setMode(4);
				this.expandButton.setSelected(false);
				this.removeView(this.valueBar);
				this.removeView(this.valueEditor);
				this.removeView(this.listPicker);
			} else {
				this.expandButton.setMode(1);
				this.expandButton.setSelected(true);
				this.addView(this.valueEditor);
				if (SettingsStore.getInstance(this.activity).isBlindMode())
					this.addView(this.listPicker);
				else
					this.addView(this.valueBar);
			}
		} else if (v == this.activity.getHost().resetMode()) {
			this.activity.finish();
		}
	}

	/**
	 * Acts on a hardware Enter key or the Done action: it hides the soft keyboard for the focused
	 * view's window, sets result code 2 with an empty Intent and finishes the activity. Returning
	 * false leaves the event unconsumed. The listener is attached only by ShowKeyboardRunnable.
	 */
	@Override
	public final boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager in = (InputMethodManager) activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(this.findFocus().getApplicationWindowToken(), 0);
			Intent i = new Intent();
			this.activity.setResult(2, i);
			this.activity.finish();
		}
		return false;
	}
	
	/**
	 * Rows stack under the top margin: expandButton, then valueEditor, then valueBar at
	 * thumbnailSmall tall. The list starts one margin lower than the bar and runs to the bottom,
	 * or to the banner's top when a banner exists. Only one of bar and list is attached, yet both
	 * are laid out. With margin 20, listIconSize 100 and a 1000 px tall view without a banner, the
	 * bar starts at 220 and the list spans 240 to 1000.
	 */
	@Override
	protected final void onLayout(boolean changed, int x1, int y1, int x2, int y2) {
		if (changed) {
			if (this.bannerView != null) {
				this.expandButton.layout(0, margin, x2, margin + ListDimens.listIconSize);
				this.valueEditor.layout(0, margin + ListDimens.listIconSize, x2, margin + ListDimens.listIconSize * 2);
				this.valueBar.layout(0, margin + ListDimens.listIconSize * 2, x2, margin + ListDimens.listIconSize * 2 + ListDimens.thumbnailSmall);
				this.listPicker.layout(0, margin * 2 + ListDimens.listIconSize * 2, x2, y2 - y1 - DialogDimens.dialogHeight);
				this.bannerView.layout(y2 - y1 - DialogDimens.dialogHeight, x2 - x1, y2 - y1);
			} else {
				this.expandButton.layout(0, margin, x2, margin + ListDimens.listIconSize);
				this.valueEditor.layout(0, margin + ListDimens.listIconSize, x2, margin + ListDimens.listIconSize * 2);
				this.valueBar.layout(0, margin + ListDimens.listIconSize * 2, x2, margin + ListDimens.listIconSize * 2 + ListDimens.thumbnailSmall);
				this.listPicker.layout(0, margin * 2 + ListDimens.listIconSize * 2, x2, y2 - y1);
			}
		}
	}
	
	/**
	 * The list height matches the span onLayout gives it. With height 1000, margin 20,
	 * listIconSize 100 and dialogHeight 150, it is 1000 - 150 - 40 - 200 = 610, which is 240 to
	 * 850.
	 */
	@Override
	protected final void onMeasure(int x, int y) {
		int width = MeasureSpec.getSize(x);
		int height = MeasureSpec.getSize(y);

		// banner ad
		if (this.bannerView != null) {
			this.expandButton.measure(width, ListDimens.listIconSize);
			this.valueEditor.measure(width, ListDimens.listIconSize);
			this.valueBar.measure(width, ListDimens.thumbnailSmall);
			this.listPicker.measure(width, height - DialogDimens.dialogHeight - margin * 2 - ListDimens.listIconSize * 2);
			this.bannerView.measure(width, DialogDimens.dialogHeight); 
		} else {
			this.expandButton.measure(width, ListDimens.listIconSize);
			this.valueEditor.measure(width, ListDimens.listIconSize);
			this.valueBar.measure(width, ListDimens.thumbnailSmall);
			this.listPicker.measure(width, height - margin * 2 - ListDimens.listIconSize * 2);
		}

		this.setMeasuredDimension(width, height);
	}

	/**
	 * Updates both bar texts live with the factor progress plus 5, so progress 0 shows 5. The
	 * bottom text also takes the unit currently typed in the editor.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		this.valueBar.setTopText(Translations.getInstance(this.activity).getText(this.activity, "5030") + ": " + String.valueOf(progress + 5));
		this.valueBar.setBottomText(Translations.getInstance(this.activity).getTextWithTwoArgs(activity, "5026",
				this.valueEditor.getText(),
				String.valueOf(progress + 5)
			));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// nothing todo
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// nothing todo
	}
	
}
