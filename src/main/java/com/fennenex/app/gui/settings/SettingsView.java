/*
 * Builds the settings menu as a four-section list and routes each tap to another page, a color
 * picker or a PIN prompt. Each page change starts NavigationBarActivity for a result, with an
 * integer ViewToShow extra naming the page. PinConfirmListener, CancelClickListener,
 * KeyboardShowTask and ShowKeyboardRunnable serve the PIN prompt and read passwordInput and
 * activity directly, so those fields stay package-visible. The list fills the view, and when an ad
 * banner with child views is present, the banner's height is taken from the bottom of the list.
 * The items are rebuilt by close and step, and by refresh when DisplaySettings asks for it.
 */
package com.fennenex.app.gui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.Steppable;
import com.fennenex.app.gui.lib.colorpicker.ColorPickerPanel;
import com.fennenex.app.gui.lib.colorpicker.SwatchList;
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
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.PairItem;
import com.fennenex.lib.strings.Translations;

public final class SettingsView extends PageContent implements View.OnClickListener,
		AdapterView.OnItemClickListener, Steppable {
	/**
	 * Null until the PIN row is first tapped with a PIN set; after that the same dialog is reused.
	 */
	private AlertDialog passwordDialog;
	/**
	 * PinConfirmListener reads the typed PIN from this field, and ShowKeyboardRunnable aims the
	 * keyboard at it; it stays null until the PIN dialog is first built.
	 */
	EditText passwordInput;

	NavigationBarActivity activity;
	private NavBarModel navBar;
	private BaseListView list;
	private SectionListAdapter adapter;
	private AdBanner banner;
	/**
	 * Set by populateItems so that the next onLayout positions the children even when the bounds
	 * have not changed.
	 */
	private boolean needsLayout = false;

	public SettingsView(NavigationBarActivity activity) {
		super(activity);

		this.activity = activity;

		list = new BaseListView(activity);
		adapter = new SectionListAdapter(activity);
		populateItems();

		navBar = new NavBarModel();
		// In blind mode the left nav button is shown and wired to onClick, which finishes the
		// activity; otherwise no nav button is visible.
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setLeftVisible(true);
			navBar.setLeftClickListener(this);
			navBar.resetMode();
			navBar.setLeftTitle("Setup");
		} else {
			navBar.setLeftVisible(false);
		}
		navBar.setRightVisible(false);

		// Registering here lets refresh later detect, through isUnregistered, that this view needs
		// its items rebuilt.
		DisplaySettings.getInstance().registerView(this);

		addView(list);
	}

	/**
	 * Clears and refills the adapter. The section numbers and insertion order must stay in step
	 * with the section and row branches in onItemClick, because a tap is resolved only by those
	 * two indexes. Each item shows the same text on both sides.
	 */
	private void populateItems() {
		adapter.clear();

		list.setOnItemClickListener(this);

		// Section 0 holds two rows, section 1 holds six, and sections 2 and 3 hold one each.
		int section = 0;
		PairItem appointItem = new PairItem();
		appointItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "107"));
		appointItem.setRightText(Translations.getInstance(activity).getText(
				activity, "107"));
		adapter.add(appointItem, section);

		PairItem okServerItem = new PairItem();
		okServerItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "225")
				+ "/"
				+ Translations.getInstance(activity).getText(activity, "50"));
		okServerItem.setRightText(Translations.getInstance(activity).getText(
				activity, "225")
				+ "/"
				+ Translations.getInstance(activity).getText(activity, "50"));
		adapter.add(okServerItem, section);

		section = 1;
		PairItem needGrantedItem = new PairItem();
		needGrantedItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "525"));
		needGrantedItem.setRightText(Translations.getInstance(activity).getText(
				activity, "525"));
		adapter.add(needGrantedItem, section);

		PairItem languageItem = new PairItem();
		languageItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "5220"));
		languageItem.setRightText(Translations.getInstance(activity).getText(
				activity, "5220"));
		adapter.add(languageItem, section);

		PairItem displayItem = new PairItem();
		displayItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "5033"));
		displayItem.setRightText(Translations.getInstance(activity).getText(
				activity, "5033"));
		adapter.add(displayItem, section);

		PairItem controllerItem = new PairItem();
		// Nested lookup: the text for "923" is passed as the single argument of the "5028"
		// template.
		controllerItem.setLeftText(Translations.getInstance(activity).getTextWithOneArg(
						activity, "5028", Translations.getInstance(activity).getText(
								activity, "923")));
		controllerItem.setRightText(Translations.getInstance(activity).getTextWithOneArg(
				activity, "5028", Translations.getInstance(activity).getText(
						activity, "923")));
		adapter.add(controllerItem, section);
		
		PairItem statusBarItem = new PairItem();
		statusBarItem.setLeftText("Status Bar");
		statusBarItem.setRightText("Status Bar");
		adapter.add(statusBarItem, section);

		PairItem blindModeItem = new PairItem();
		blindModeItem.setLeftText(Translations.getInstance(activity).getBlindModeLabel(activity));
		blindModeItem.setRightText(Translations.getInstance(activity).getBlindModeLabel(activity));
		adapter.add(blindModeItem, section);

		section = 2;
		PairItem gridItem = new PairItem();
		gridItem.setLeftText(Translations.getInstance(activity).getText(
				activity, "947"));
		gridItem.setRightText(Translations.getInstance(activity).getText(
				activity, "947"));
		adapter.add(gridItem, section);

		section = 3;
		PairItem pinCodeItem = new PairItem();
		pinCodeItem.setLeftText("SMS-" + Translations.getInstance(activity).getText(activity, "199"));
		pinCodeItem.setRightText("SMS-" + Translations.getInstance(activity).getText(activity, "199"));
		adapter.add(pinCodeItem, section);

		// The adapter is set again after each rebuild, and the list is then invalidated and
		// notified so the new rows are drawn.
		list.setAdapter(adapter);
		list.invalidate();
		adapter.notifyDataChanged();

		needsLayout = true;
	}

	@Override
	public final void close() {
		populateItems();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs when the bounds change or after a rebuild; needsLayout is cleared first, so the
		// work happens once per rebuild.
		if (changed || needsLayout) {
			needsLayout = false;
			if (banner != null && banner.hasChildViews()) {
				// Example: with b - t of 800 and a dialogHeight of 100, the list spans 0 to 700,
				// and the banner gets top 700, the full width and bottom 800.
				list.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
				banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
			} else {
				list.layout(0, 0, r - l, b - t);
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the sizes straight from the specs, ignoring the measure mode, and reports them as
		// this view's own size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (banner != null && banner.hasChildViews()) {
			// Uses the same split as onLayout, so the measured and laid-out heights agree.
			list.measure(width, height - DialogDimens.dialogHeight);
			banner.measure(width, DialogDimens.dialogHeight);
		} else {
			list.measure(width, height);
		}
		this.setMeasuredDimension(width, height);
	}

	@Override
	public final NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(activity).getText(activity, "199");
	}

	@Override
	public final void refresh() {
		// Creates a banner and adds its view on every call; onMeasure and onLayout reserve its
		// height only once the banner has child views.
		AdController adController = AdController.getInstance(activity);
		int dialogWidth = DialogDimens.dialogWidth;
		int dialogHeight = DialogDimens.dialogHeight;
		banner = adController.createBanner(
				this.activity,
				this);
		this.addView(banner.getView());

		// Rebuild the items when this view has to be updated
		if (DisplaySettings.getInstance().isUnregistered(this) || DisplaySettings.getInstance().isPrivacy()) {
			populateItems();
			DisplaySettings.getInstance().registerView(this);
			DisplaySettings.getInstance().setPrivacy(false);
			this.requestLayout();
			list.requestLayout();
		}
	}

	@Override
	public final void release() {
	}

	@Override
	public final void step() {
		populateItems();
	}

	@Override
	public final void onClick(View v) {
		// Reached only from the left nav button, which the constructor wires up in blind mode.
		activity.finish();
	}

	@Override
	public final void onItemClick(AdapterView< ? > parent, View view,
			int position, long id) {
		// Header and spacer rows carry no setting, so taps on them are ignored before the position
		// is mapped.
		if ((view instanceof HeaderRow) || (view instanceof SpacerView)) {
			return;
		}

		Intent intent;
		SectionListAdapter adapter = (SectionListAdapter) list.getAdapter();
		// The branches below read start as the section and end as the row within it, in the order
		// populateItems adds them; for example, start 1 and end 3 opens the color picker instead
		// of a new page.
		IntPair selectedElement = adapter.toPosition(position);

		if (selectedElement.getStart() == 0) {
			if (selectedElement.getEnd() == 0) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 10);
				activity.startActivityForResult(intent, 0);
			} else if (selectedElement.getEnd() == 1) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 11);
				activity.startActivityForResult(intent, 0);
			}
		} else if (selectedElement.getStart() == 1) {
			if (selectedElement.getEnd() == 0) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 12);
				activity.startActivityForResult(intent, 0);
			} else if (selectedElement.getEnd() == 1) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 29);
				activity.startActivityForResult(intent, 0);
			} else if (selectedElement.getEnd() == 2) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 23);
				activity.startActivityForResult(intent, 0);
			} else if (selectedElement.getEnd() == 3) {
				// The color picker is a dialog over this page rather than a new activity; it gets
				// this view, the current font color from SettingsStore and a SwatchList, and
				// receives the created dialog before it is shown.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				ColorPickerPanel colorPanel = new ColorPickerPanel(activity, this, SettingsStore.getInstance(activity).getFontColor(), new SwatchList(activity));
				builder.setView(colorPanel);
				Dialog color = builder.create();
				colorPanel.setDialog(color);
				color.show();
			} else if (selectedElement.getEnd() == 4) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 16);
				activity.startActivityForResult(intent, 0);
			} else if (selectedElement.getEnd() == 5) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 37);
				activity.startActivityForResult(intent, 0);
			}
		} else if (selectedElement.getStart() == 2) {
			if (selectedElement.getEnd() == 0) {
				intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				intent.putExtra("ViewToShow", 13);
				activity.startActivityForResult(intent, 0);
			}
		} else if (selectedElement.getStart() == 3) {
			if (selectedElement.getEnd() == 0) {
				// Ask for the PIN first if one is set; otherwise open the
				// page directly.
				if (!SettingsStore.getInstance(activity).getPin().equals("empty")) {
					if (passwordDialog == null) {
						passwordInput = new EditText(activity);
						// Numeric input with masked characters; PinConfirmListener compares the
						// entered text as a string.
						passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
						passwordInput
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(Translations.getInstance(activity).getTextWithOneArg(
						activity,
						"405",
						Translations.getInstance(activity).getText(
								activity,
								"664")));
						builder.setView(passwordInput);
						// Not cancelable, so back presses and outside taps do not dismiss it; only
						// its two buttons act on it.
						builder.setCancelable(false);

						builder.setPositiveButton(Translations.getInstance(activity).getText(
								activity,
								"536"), new PinConfirmListener(this));
						builder.setNegativeButton(Translations.getInstance(activity).getText(
								activity,
								"531"), new CancelClickListener(this));

						passwordDialog = builder.create();
					}

					// Clears the digits left from an earlier attempt, because the same field is
					// reused each time.
					if (passwordInput != null) {
						passwordInput.getText().clear();
					}
					passwordDialog.show();
					// The keyboard request runs after a 250 ms pause on a new thread, which posts
					// it back to the UI thread through KeyboardShowTask and ShowKeyboardRunnable.
					Thread showKeyboard = new Thread(new KeyboardShowTask(this));
					showKeyboard.start();
				} else {
					// With no PIN set, page 24 opens directly; PinConfirmListener opens the same
					// page after a correct entry.
					intent = new Intent(this.getContext(),
						NavigationBarActivity.class);
					intent.putExtra("ViewToShow", 24);
					activity.startActivityForResult(intent, 0);
				}
			}
		}
	}
}
