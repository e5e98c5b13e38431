package com.fennenex.app.gui.devices;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.listitem.LabelItem;
import com.fennenex.lib.listitem.SingleTextItem;
import com.fennenex.lib.nfc.NfcHelper;
import com.fennenex.lib.strings.Translations;

/**
 * Page showing the settings and the known devices of a producer.
 */
public final class DeviceListView2 extends PageContent implements DialogInterface.OnClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final int margin = (int) (10.0f * ContextHolder.getAnyContext().getResources()
			.getDisplayMetrics().density);

	private AdBanner banner;

	private BaseListView deviceList;

	/**
	 * The list adapter containing the data to show in the device list.
	 */
	private SectionListAdapter adapter;

	/**
	 * Holds the serial number chosen by the last long press until the removal dialog is confirmed.
	 */
	private String selectedName = "";

	/**
	 * The producer whose devices are shown.
	 */
	private MeasurementDevice producer;

	/**
	 * The parent activity of this view.
	 */
	private NavigationBarActivity activity;

	/**
	 * The navigation bar of this page.
	 */
	private NavBarModel navBar;

	/**
	 * Toggle for enabling and disabling NFC for the devices of this producer.
	 */
	private CheckRow enableToggle;

	/**
	 * Input field to check for duplicate devices.
	 */
	private CheckRow alertToggle;

	/**
	 * Creates a new list to display all devices.
	 * 
	 * @param activity
	 *            The context in which this view is created.
	 * @param producerIndex
	 *            The index of the producer for which to show the measurement
	 *            devices.
	 */
	public DeviceListView2(final NavigationBarActivity activity,
			final int producerIndex) {
		super(activity); 

		// set producer object
		producer = DeviceRegistry.findDevice(producerIndex);

		// save reference to activity
		this.activity = activity;

		// initialize the navigation bar content
		navBar = new NavBarModel();
		navBar.setLeftVisible(false);
		// The close button in the navigation bar is only shown in blind mode.
		if (!SettingsStore.getInstance(this.activity).isBlindMode()) {
			navBar.setRightVisible(false);
		} else {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(this.activity).getText(
					this.activity, "174"));
		}

		// create toggle for enabling and disabling NFC
		enableToggle = new CheckRow(activity);
		enableToggle.setIconType(1);

		// create input field for disabling and enabling the check for duplicate
		// devices
		alertToggle = new CheckRow(activity);
		alertToggle.setIconType(3);

		enableToggle.setText(Translations.getInstance(this.activity).getText(
				this.activity, "431"));
		enableToggle.setDescription(Translations.getInstance(this.activity).getText(
				this.activity, "431"));
		alertToggle.setText(Translations.getInstance(this.activity).getText(
				this.activity, "5301"));

		addView(enableToggle);
		addView(alertToggle);
		// The toggles start in the state stored for this producer's type.
		enableToggle.setSelected(SettingsStore.getInstance(this.activity).isNfcEnabledForDevice(
				producer.getType()));
		alertToggle.setSelected(SettingsStore.getInstance(this.activity).isAvoidClonesForDevice(
				producer.getType()));
		enableToggle.setOnClickListener(this);
		alertToggle.setOnClickListener(this);

		// set up the list of known devices
		updateDeviceList();
	}

	/**
	 * Updates the device information. All known serial numbers for devices of
	 * the configured type are read from the settings and a new list is created
	 * to show the information to the user.
	 */
	private void updateDeviceList() {
		// remove old version of the list
		if (deviceList != null)
			removeView(deviceList);

		// get list of known devices from the settings
		String[] deviceSerialNumbers = SettingsStore.getInstance(activity)
				.getDeviceSerialNumbers(producer.getType());

		// With no serial numbers, no new list is built; an old list has already been removed, and
		// deviceList still points at it.
		if (deviceSerialNumbers.length == 0)
			return;

		// create new list and format it
		deviceList = new BaseListView(activity);

		adapter = new SectionListAdapter(activity);
		deviceList.setOnItemLongClickListener(this);

		LabelItem devicesLabel = new LabelItem();
		devicesLabel.setText(Translations.getInstance(activity).getText(activity, "5192"));
		adapter.addHeaderEntry(devicesLabel);

		// add the devices to the device list
		for (int i = 0; i < deviceSerialNumbers.length; i++) {
			SingleTextItem item = new SingleTextItem();
			item.setText(deviceSerialNumbers[i]);
			// Each item is added with a second argument of 0, unlike the header label added above.
			adapter.addEntry(item, 0);
		}

		// register this view with the display settings
		DisplaySettings.getInstance().registerView(this);

		deviceList.setAdapter(adapter);
		addView(deviceList);
	}

	/**
	 * Re-adds the NFC toggle and rebuilds the device list.
	 */
	@Override
	public void close() {
		// Removing and re-adding the toggle moves it to the end of the child order.
		removeView(enableToggle);
		addView(enableToggle);
		updateDeviceList();
	}

	/**
	 * @return The navigation bar of this page.
	 */
	@Override
	public NavBarModel getNavBar() {
		return navBar;
	}

	/**
	 * @return The title for the menu page.
	 */
	@Override
	public String getTitle() {
		return producer.getName();
	}

	/**
	 * Adds a banner to the page.
	 */
	@Override
	public void refresh() {
		AdController adBuilder = AdController.getInstance(activity);
		banner = adBuilder.createBanner(activity, this);

		addView(banner.getView());
	}

	/**
	 * Nothing needs to be released on this page.
	 */
	@Override
	public void release() {
	}

	/**
	 * Reacts to the confirmation of the user whether to remove a measurement
	 * device.
	 * 
	 * @param dialog
	 *            The alert dialog.
	 * @param which
	 *            The pressed button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// remove the device if the user confirmed
		if (which == DialogInterface.BUTTON1) {
			SettingsStore.getInstance(activity).removeDeviceSerialNumber(
					producer.getType(), selectedName);

			// rebuild the device list
			updateDeviceList();
		}
	}

	/**
	 * Reacts to clicks by selecting/unselecting the toggle rows or closing the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		if (v == enableToggle) {
			// The settings value and the system NFC state are switched together, so they match the
			// toggle.
			if (enableToggle.isChecked()) {
				enableToggle.setSelected(false);
				SettingsStore.getInstance(activity).setNfcEnabledForDevice(producer.getType(), false);
				NfcHelper.disableForegroundDispatch(activity);
			} else {
				enableToggle.setSelected(true);
				SettingsStore.getInstance(activity).setNfcEnabledForDevice(producer.getType(), true);
				NfcHelper.enableForegroundDispatch(activity);
			}
		} else if (v == alertToggle) {
			// Flips the selection, then saves the new checked state.
			alertToggle.setSelected(alertToggle.isChecked() ? false : true);
			SettingsStore.getInstance(activity).setAvoidClonesForDevice(producer.getType(),
					alertToggle.isChecked());
		} else if (v == activity.getHost().getRightButton()) {
			// leave the activity if the close button in the title bar was
			// pressed
			activity.finish();
		}
	}

	/**
	 * Gets called if the user long-presses an item in the list.
	 * 
	 * @param parent
	 *            The parent view displaying the list.
	 * @param view
	 *            The pressed view within the list.
	 * @param position
	 *            The position of the pressed item.
	 * @param id
	 *            The identifier of the pressed item.
	 * @return True if the long click event was consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// This assumes every long-pressed row is a TextRow.
		String serial = ((TextRow) view).getText();

		selectedName = serial;

		AlertDialogQueue.showOkCancelAlert(selectedName, Translations.getInstance(activity)
				.getTextWithOneArg(activity, "533", ""), this);

		return true;
	}

	/**
	 * Lays out the buttons and list views in the view group.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// layout the buttons to select and unselect devices
		enableToggle.layout(0, margin, right, margin + ListDimens.listIconSize);
		alertToggle.layout(0, margin + ListDimens.listIconSize, right, margin + ListDimens.listIconSize
				* 2);

		if (banner != null) {
			if (deviceList != null) {
				// The list starts below both toggles with an extra margin and leaves room at the
				// bottom for the banner and a margin.
				deviceList.layout(0, margin * 2 + ListDimens.listIconSize * 2, right, bottom - margin
						- DialogDimens.dialogHeight);
			}
			// The banner's layout call takes three values: top, width and bottom.
			banner.layout(bottom - top - DialogDimens.dialogHeight, right - left, bottom - top);

		} else {
			if (deviceList != null) {
				deviceList.layout(0, margin * 2 + ListDimens.listIconSize * 2, right, bottom - margin);
			}
		}
	}

	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		// the width specified by the parent view
		int width = View.MeasureSpec.getSize(widthSpec);

		// the height specified by the parent view
		int height = View.MeasureSpec.getSize(heightSpec);

		// measure select and unselect buttons
		enableToggle.measure(width, ListDimens.listIconSize);
		alertToggle.measure(width, ListDimens.listIconSize);

		if (banner != null) {
			banner.measure(width, DialogDimens.dialogHeight);
			if (deviceList != null)
				deviceList.measure(width, height - ListDimens.listIconSize - margin * 3
						- DialogDimens.dialogHeight);
		} else {
			if (deviceList != null)
				deviceList.measure(width, height - ListDimens.listIconSize - margin * 3);
		}

		// set dimension of the parent view
		setMeasuredDimension(width, height);
	}

}
