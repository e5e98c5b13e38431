/*
 * Shows the list of input fields for one entry and sends taps on its rows to the editor screen for
 * that field. Each row's FieldDefinition and the tapped row view are handed over through static
 * setters on the target screen's class. The screen is then started with startActivityForResult,
 * through NavigationBarActivity with a "ViewToShow" code, or through GalleryActivity or
 * BolusRechnerActivity. refresh posts this object as a Runnable whose run adds an ad banner view.
 * Whenever banner is set, onMeasure and onLayout keep DialogDimens.dialogHeight free at the bottom
 * for it. Nav bar clicks reach onClick, which compares the view with the InputSaveScreen's
 * buttons.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.bolusrechner.BolusRechnerActivity;
import com.fennenex.app.gui.gallery.GalleryActivity;
import com.fennenex.app.gui.inputscreen.adapter.InputListAdapter;
import com.fennenex.app.gui.inputscreen.adapter.InputListView;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.items.TitleSubtitleItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.BolusCalculator;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Vector;

public final class InputScreenView extends PageContent implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable {

	private AdBanner banner;

	private InputScreenActivity activity;
	private InputSaveScreen inputEntryView;
	private InputListView inputList;
	private InputListAdapter adapter;
	private NavBarModel navBar;
	/**
	 * Set by refresh so the next onLayout lays out the children again even when the bounds did not
	 * change; onLayout clears it.
	 */
	private boolean needsLayout = false;

	public InputScreenView(InputScreenActivity activity, InputSaveScreen view) {
		super(activity);

		this.activity = activity;
		this.inputEntryView = view;
		this.inputList = new InputListView(activity);

		this.adapter = new InputListAdapter(activity);
		inputList.setAdapter(adapter);
		inputList.setOnItemClickListener(this);

		this.navBar = new NavBarModel();

		// In blind mode the right nav button is shown and routed to onClick; otherwise only the
		// left button is offered.
		if (SettingsStore.getInstance(activity).isBlindMode()) {

			this.navBar.setRightVisible(true);
			this.navBar.setRightClickListener(this);

			this.navBar.selectFirst();
			this.navBar.setRightTitle(Translations.getInstance(activity)
					.getText(activity, "174"));
		} else
			this.navBar.setRightVisible(false);

		this.navBar.setLeftVisible(true);
		this.navBar.setLeftClickListener(this);
		this.navBar.resetMode();
		this.navBar.setLeftTitle(Translations.getInstance(activity).getText(
				activity, "531"));

		addView(inputList);
	}

	/**
	 * Bringt den View in bei erneutem Öffnen wieder in den Anfangszustand.
	 */
	@Override
	public final void close() {

		removeView(inputList);
		addView(inputList);
	}

	public final void removeItem(int index) {
		adapter.setUnit(index);
	}

	/**
	 * Fügt einen neuen Eintrag an der Stelle index in den Liste mit den
	 * Eingabeelementen ein.
	 */
	public final void addItem(RecordTable record, String text, int index) {
		adapter.refresh(record, text, index);
	}

	@Override
	public final NavBarModel getNavBar() {
		return this.navBar;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(activity).getText(activity, "938");
	}

	@Override
	public final void refresh() {

		this.banner = AdController.getInstance(this.activity).createBanner(
				this.activity, this);

		Handler h = new Handler();
		// Handler() binds to the looper of the thread calling refresh, so run executes after
		// refresh returns and adds the banner view then.
		h.post(this);

		needsLayout = true;
	}

	@Override
	public final void release() {
	}

	public final void updateSelectedName() {

		final ListAdapter adapter = inputList.getAdapter();
		FieldDefinition nameField = null;

		// iterate through list and find name field
		for (int i = 0; i < adapter.getCount(); i++) {

			Object item = adapter.getItem(i);
			if (item != null) {

				// Every non-null adapter item is cast to FieldDefinition, and the first one whose
				// getLength() is 4 is taken; later matches are ignored.
				if (((FieldDefinition) item).getLength() == 4) {

					nameField = (FieldDefinition) item;
					break;
				}
			}
		}

		// set value
		if (nameField != null
				&& BolusCalculator.getFormula().length() > 0) {

			// With total format 1 the total is preferred and the formula is the fallback when the
			// total is empty; any other format writes the formula.
			if (ProfileSettings.getInstance(activity).getBolusTotalFormat() == 1) {

				if (BolusCalculator.getTotal().length() > 0)
					nameField.setValue(BolusCalculator.getTotal());
				else
					nameField.setValue(BolusCalculator.getFormula());
			} else
				nameField.setValue(BolusCalculator.getFormula());

			nameField.setVisible(true);
			// Setting the same adapter again makes the list rebuild its rows so the new value
			// shows.
			inputList.setAdapter(this.adapter);
		}
	}

	public final Vector getItems() {
		return ((InputListAdapter) inputList.getAdapter()).getItems();
	}

	public final int getItemCount() {

		// Returns the first item's code, rounded to five minutes by TimeUtils when the round-time
		// setting is on.
		if (SettingsStore.getInstance(activity).isRoundTime())
			return TimeUtils.roundToFiveMinutes(adapter.getFirstItemCode());
		else
			return adapter.getFirstItemCode();
	}

	/**
	 * Handles the left and right buttons of the input screen.
	 **/
	@Override
	public final void onClick(View view) {

		if (view == inputEntryView.getLeftButton())
			inputEntryView.cancelInput();
		else if (view == inputEntryView.getRightButton())
			activity.checkStateAndFinish();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Header and spacer rows carry no editable field, so taps on them return before the item
		// is cast.
		if (view instanceof HeaderRow || view instanceof SpacerView)
			return;

		FieldDefinition item = (FieldDefinition) inputList.getAdapter().getItem(
				position);

		AppLogger.getInstance();
		AppLogger.logError("InputScreenView", "InputScreenView.onItemClick");
		if (view instanceof LabeledValueItem) {

			// A LabeledValueItem opens the time picker unless its index is MODE_0, or MODE_1 and
			// not yet edited; those two cases pick a field editor below.
			if (item.getIndex() != Element.MODE_0
					&& (item.getIndex() != Element.MODE_1 || item.isEdited())) {

				inputEntryView
						.showTimePicker(adapter.getFirstItemCode());

			} else {

				// The checks run in this order, so a field of length 8 or 2 goes to its own screen
				// even when it is finalized; the static setters must be filled before
				// startActivityForResult because the started screen reads them.
				if (item.getLength() == 8) {

					ResultInputView.setScreenTitle(item.getUnit());
					ResultInputView.setRecord(item);
					ResultInputView.setSummaryView((LabeledValueItem) view);

					Intent intent = new Intent(getContext(),
							NavigationBarActivity.class);
					intent.putExtra("ViewToShow", 2);
					activity.startActivityForResult(intent, 0);

				} else if (item.getLength() == 2) {

					HistoryScreen.setTitle(item.getUnit());
					HistoryScreen.setCurrentEntry(item);
					HistoryScreen.setNameView((LabeledValueItem) view);

					Intent intent = new Intent(getContext(),
							NavigationBarActivity.class);
					intent.putExtra("ViewToShow", 33);
					activity.startActivityForResult(intent, 0);

				} else if (item.isFinalized()) {

					EntryInputView.setScreenTitle(item.getUnit());
					EntryInputView.setRecord(item);
					EntryInputView.setSummaryView((LabeledValueItem) view);

					Intent intent = new Intent(getContext(),
							NavigationBarActivity.class);
					intent.putExtra("ViewToShow", 30);
					activity.startActivityForResult(intent, 0);

				} else if (item.getLength() == 11) {

					InputScreenNavBar.setTitle(item.getUnit());
					
					Intent intent = new Intent(getContext(),
							GalleryActivity.class);
					intent.putExtra("ViewToShow", 1);
					activity.startActivityForResult(intent, 0);
					
				} else {

					ValueEntryScreen.setTitle(item.getUnit());
					ValueEntryScreen.setCurrentEntry(item);
					ValueEntryScreen
							.setNameView((LabeledValueItem) view);

					Intent intent = new Intent(getContext(),
							NavigationBarActivity.class);

					// MODE_0 fields open view 21, all others view 0.
					if (item.getIndex() == Element.MODE_0)
						intent.putExtra("ViewToShow", 21);
					else
						intent.putExtra("ViewToShow", 0);
					activity.startActivityForResult(intent, 0);
				}
			}

		} else if (view instanceof TitleSubtitleItem) {
			
			// MODE_2 and MODE_3 fields open the choice list; any other TitleSubtitleItem opens
			// TextInputView, which writes changed text back to this row through setSaveCallback
			// when it is released.
			if (item.getIndex() == Element.MODE_3
					|| item.getIndex() == Element.MODE_2) {

				ChoiceListView.setScreenTitle(item.getUnit());
				ChoiceListView.setRecord(item);
				ChoiceListView.setValueField((TitleSubtitleItem) view);

				Intent intent = new Intent(getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 17);
				activity.startActivityForResult(intent, 0);

			} else {

				TextInputView.setTitle(item.getUnit());
				TextInputView.setEntry(item);
				TextInputView.setSaveCallback((TitleSubtitleItem) view);

				Intent intent = new Intent(getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 22);
				activity.startActivityForResult(intent, 0);
			}

		} else if (view instanceof TextRow
				&& item.getIndex() == -286186283) {
			
			// collect the current values
			final ListAdapter adapter = inputList.getAdapter();

			FieldDefinition bloodzucker = null;
			FieldDefinition be = null;
			Object bEntry;

			// The loop does not stop early, so when several fields share length 1 or 3, the last
			// one found is used.
			for (int i = 0; i < adapter.getCount(); i++) {

				bEntry = adapter.getItem(i);
				if (bEntry != null) {

					if (((FieldDefinition) bEntry).getLength() == 1)
						bloodzucker = (FieldDefinition) bEntry;
					else if (((FieldDefinition) bEntry).getLength() == 3)
						be = (FieldDefinition) bEntry;
				}
			}

			// A missing field stores an empty string, so an earlier saved value is not carried
			// over.
			if (bloodzucker != null)
				SettingsStore.getInstance(activity).setLastSavedBzValue(
						bloodzucker.getValue());
			else
				SettingsStore.getInstance(activity).setLastSavedBzValue(
						"");

			if (be != null)
				SettingsStore.getInstance(activity).setLastSavedBeValue(
						be.getValue());
			else
				SettingsStore.getInstance(activity).setLastSavedBeValue(
						"");

			SettingsStore.getInstance(activity).setLastSavedValueTime(
					this.adapter.getFirstItemCode());
			BolusRechnerActivity.blankMode = false;
			Intent intent = new Intent(activity, BolusRechnerActivity.class);
			// Request code 1 sets the bolus calculator apart from the field editors, which all use
			// 0.
			activity.startActivityForResult(intent, 1);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {

		if (changed || needsLayout) {

			needsLayout = false;

			if (banner != null) {

				// Example: with a height of 800 and dialogHeight 50, the list spans 0 to 750 and
				// the banner is given 750, the width and 800.
				inputList.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
				banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
			} else
				inputList.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (banner != null) {

			// The list is measured dialogHeight shorter so it matches the height onLayout gives
			// it.
			inputList.measure(widthSize, heightSize - DialogDimens.dialogHeight);
			banner.measure(widthSize, DialogDimens.dialogHeight);
		} else
			inputList.measure(widthSize, heightSize);

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public final void run() {
		
		// Creates a banner when the posted run executes and adds its view as a child, so the next
		// measure and layout include it.
		this.banner = AdController.getInstance(this.activity).createBanner(
				this.activity, this);
		addView(this.banner.getView());
	}
}
