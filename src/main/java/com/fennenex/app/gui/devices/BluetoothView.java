/*
 * Shows three rows for one measurement device, looked up in the registry by its type: a button
 * that finds and bonds the device over Bluetooth and then reads it, a toggle that adds the device
 * to or removes it from background polling, and a toggle for the avoid-clones setting. A button
 * click runs startDiscovery. For an already paired device it starts bonding at once; otherwise it
 * scans for 12 seconds, collecting matches in foundDevices through handleIntent until
 * DiscoveryTimeoutTask decides what to do. startBonding takes the shared Bluetooth mutex and reads
 * on a worker thread; onDeviceSelected or onMessage then hides the waiting dialog, releases the
 * mutex on the UI thread and shows the outcome.
 */
package com.fennenex.app.gui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.bluetooth.BluetoothBondHelper;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.devices.bt.BluetoothBroadcastReceiver;
import com.fennenex.lib.devices.bt.IntentHandler;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.DeviceSelectionListener;
import com.fennenex.lib.service.BTBroadcastReceiver;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Page for a Bluetooth device: pairing and reading it, and toggling its
 * polling and avoid-clones options.
 */
public final class BluetoothView extends PageContent implements
		View.OnClickListener, IntentHandler, DeviceSelectionListener {

	private AdBanner adBanner;
	MeasurementDevice deviceInfo;
	private NavBarModel navBar;
	CheckRow pairToggle;
	TextRow pairButton;
	CheckRow autoConnectToggle;
	NavigationBarActivity activity;
	private DeviceToggleLayout toggleLayout;
	private ScrollView scrollView;
	/**
	 * Ten density-independent pixels converted to pixels once, when the class loads, so
	 * ContextHolder must already hold a context by then; at density 2.0 this is 20.
	 * DeviceToggleLayout uses it as the gap above the rows.
	 */
	static final int spacing = (int) (10 * ContextHolder.getAnyContext()
			.getResources().getDisplayMetrics().density);

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this view; DiscoveryTimeoutTask runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * The receiver currently registered with the activity; DiscoveryTimeoutTask replaces it once
	 * bonding starts, and handleIntent unregisters it when the bond completes.
	 */
	BluetoothBroadcastReceiver discoveryReceiver;
	/**
	 * Devices seen in the current scan whose trimmed name equals the model, with at most one entry
	 * per hardware address; cleared at the start of each scan.
	 */
	Vector foundDevices = new Vector();

	public BluetoothView(NavigationBarActivity activity, int deviceType) {
		super(activity);

		this.deviceInfo = DeviceRegistry.findDevice(deviceType);
		this.activity = activity;

		navBar = new NavBarModel();
		navBar.setLeftVisible(false);

		// In blind mode the right bar button shows text "174" and sends its clicks to onClick,
		// which finishes the activity.
		if (SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(activity).getText(
					activity, "174"));
		} else {
			navBar.setRightVisible(false);
		}

		scrollView = new ScrollView(activity);
		toggleLayout = new DeviceToggleLayout(this, activity);

		pairToggle = new CheckRow(activity);
		pairButton = new TextRow(activity, Button.class.getName());
		autoConnectToggle = new CheckRow(activity);

		pairToggle.setIconType(2);
		// Both toggles start from the stored settings for this device type, so reopening the page
		// shows the saved state.
		pairToggle.setSelected(SettingsStore.getInstance(activity)
				.isPollingDevice(deviceInfo.getType()));
		pairButton.setIconType(1);
		autoConnectToggle.setIconType(3);
		autoConnectToggle.setSelected(SettingsStore.getInstance(activity)
				.isAvoidClonesForDevice(deviceInfo.getType()));

		refreshLabels();

		toggleLayout.addView(pairToggle);
		toggleLayout.addView(pairButton);
		toggleLayout.addView(autoConnectToggle);

		scrollView.addView(toggleLayout);

		this.addView(scrollView);

		this.pairToggle.setOnClickListener(this);
		this.pairButton.setOnClickListener(this);
		this.autoConnectToggle.setOnClickListener(this);
	}

	private void refreshLabels() {
		pairButton.setText(Translations.getInstance(activity).getText(activity,
				"5008"));
		autoConnectToggle.setText(Translations.getInstance(activity).getText(
				activity, "5301"));
		pairToggle.setText(Translations.getInstance(activity).getText(activity,
				"431"));
	}

	/**
	 * Returns true when any bonded device's trimmed name equals the model; the address is not
	 * compared, so any bonded device with that name counts.
	 */
	private boolean isDevicePaired() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		Set pairedDevices = mBluetoothAdapter.getBondedDevices();

		for (Iterator it = pairedDevices.iterator(); it.hasNext();) {
			BluetoothDevice btDev = (BluetoothDevice) it.next();
			if (btDev.getName() != null
					&& btDev.getName().trim().equals(deviceInfo.getModel())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The mutex is still held when this returns; ResultProgressTask or ErrorProgressTask releases
	 * it, posted from onDeviceSelected or onMessage when the worker thread's read reports back.
	 */
	private void startBonding() {
		NamedMutex.forBluetooth().lock();
		new Thread(new StartPairingTask(this)).start();
	}

	@Override
	public void close() {
		// Removing and re-adding pairToggle moves it to the end of the child list; its position on
		// screen comes from DeviceToggleLayout.onLayout, not from child order.
		toggleLayout.removeView(pairToggle);
		toggleLayout.addView(pairToggle);
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();

		// A found device is kept only when its name matches the model and its address is not
		// already listed, so foundDevices.size() counts distinct matching devices for
		// DiscoveryTimeoutTask.
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice foundDevice = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (foundDevice.getName() != null
					&& foundDevice.getName().trim().equals(deviceInfo.getModel())) {
				boolean found = false;

				for (Iterator it = foundDevices.iterator(); it.hasNext();) {
					BluetoothDevice alreadyFound = (BluetoothDevice) it.next();

					if (alreadyFound.getAddress().equals(
							foundDevice.getAddress())) {
						found = true;
						break;
					}
				}

				if (!found) {
					foundDevices.add(foundDevice);
				}
			}

		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			// Only the bonded and unbonded states lead to action; the bonding state and the -1
			// default are ignored.
			int newState = intent.getIntExtra(
					BluetoothDevice.EXTRA_BOND_STATE, -1);

			if (newState == BluetoothDevice.BOND_BONDED) {
				// Once bonding succeeds, the receiver set up by DiscoveryTimeoutTask is
				// unregistered and the read starts while the waiting dialog stays up.
				activity.unregisterReceiver(discoveryReceiver);
				startBonding();
			} else if (newState == BluetoothDevice.BOND_NONE) {
				WaitingDialog.setDialogShowed(false, "BluetoothView");
			}
		}
	}

	@Override
	public void onDeviceSelected(MeasurementDevice deviceInfo,
			ParseResult result, BluetoothResult btInfo) {
		// The parameter deviceInfo hides the field of the same name; this method reads neither.
		WaitingDialog.setDialogShowed(false, "BluetoothView");

		String msg = "";

		// A null result leaves msg empty, so no info box appears, but the mutex is still released
		// below.
		if (result != null) {
			if (result.getTotal() > 0) {
				DisplaySettings.getInstance().setEnabled(true);
				DisplaySettings.getInstance().setAutoSave(false);
				DisplaySettings.getInstance().setHints(true);
				DisplaySettings.getInstance().setAnimationsEnabled(true);
				DisplaySettings.getInstance().enableSync();
				DisplaySettings.getInstance().setSound(false);
				DisplaySettings.getInstance().setAnimations(false);

				// The timestamp is stored under the value that btInfo.getErrorMessage() returns,
				// built from the result's day count and its event time.
				SettingsStore.getInstance(activity).updateLastReadValueTimestamp(btInfo.getErrorMessage(), TimeUtils.toEpochSeconds(result.getDayCount(), result.getEvent().getTime()));
				msg = GlucoseFormatter.buildDayTotalsSummary(result, activity);
			} else {
				// When nothing was read, message "5312" shows the last stored reading time under
				// the same key.
				String timestamp = TimeUtils.formatEpochSeconds(
						SettingsStore.getInstance(activity).getLastReadValueTimestamp(btInfo.getErrorMessage()), activity);

				msg = Translations.getInstance(activity).getTextWithOneArg(
						activity, "5312", timestamp);
			}
		}

		activity.runOnUiThread(new ResultProgressTask(this));

		if (msg.length() > 0) {
			AlertDialogQueue.showInfo("", msg);
		}
	}

	@Override
	public void onMessage(String msg) {
		WaitingDialog.setDialogShowed(false, "BluetoothView");

		// The error path releases the mutex, shows msg and logs it, then applies the same
		// DisplaySettings sequence as a successful read.
		activity.runOnUiThread(new ErrorProgressTask(this));

		AlertDialogQueue.showInfo("", msg);

		AppLogger.getInstance();
		AppLogger.logError("DevicesActivity", "Error: " + msg);

		DisplaySettings.getInstance().setEnabled(true);
		DisplaySettings.getInstance().setAutoSave(false);
		DisplaySettings.getInstance().setHints(true);
		DisplaySettings.getInstance().setAnimationsEnabled(true);
		DisplaySettings.getInstance().enableSync();
		DisplaySettings.getInstance().setSound(false);
		DisplaySettings.getInstance().setAnimations(false);
	}

	@Override
	public NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public String getTitle() {
		return deviceInfo.getName();
	}

	public final void startDiscovery() {
		// Every period is removed from the waiting text "958" before it is shown.
		WaitingDialog.setDialogShowedWithMessage(
				true,
				"BluetoothView",
				Translations
						.getInstance(activity)
						.getText(activity, "958")
						.replaceAll("\\.",
								""));
		
		if (!isDevicePaired()) {
			// After 12000 ms the task unregisters discoveryReceiver and judges foundDevices, so
			// the receiver must be registered and stored before then.
			handler.postDelayed(new DiscoveryTimeoutTask(this), 12000);

			foundDevices.clear();

			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			BluetoothBroadcastReceiver newReceiver = new BluetoothBroadcastReceiver(
					this);
			activity.registerReceiver(newReceiver, filter);
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			discoveryReceiver = newReceiver;
		} else {
			startBonding();
		}
	}

	@Override
	public void refresh() {
		// Each call creates a new banner and adds its view; adBanner then refers to the newest
		// one, and onMeasure and onLayout reserve DialogDimens.dialogHeight for it.
		adBanner = AdController.getInstance(activity).createBanner(activity,
				this);
		addView(adBanner.getView());
	}

	@Override
	public void release() {
	}

	@Override
	public void onCancel() {
		// do nothing here
	}

	@Override
	public void onClick(View v) {
		// Without bond support, every click, including the right bar button, only shows message
		// "953".
		if (!BluetoothBondHelper.isSupported()) {
			AlertDialogQueue.showInfo("", Translations.getInstance(activity)
					.getText(activity, "953"));
		} else if (v == pairToggle) {
			// The state before the click decides the action. An unchecked toggle turns on only if
			// the device is already bonded; that also stores the device for polling and calls
			// BTBroadcastReceiver.scheduleAlarm. A checked toggle turns off and polling is
			// removed.
			if (!pairToggle.isChecked()) {
				if (isDevicePaired() == false) {
					AlertDialogQueue.showInfo("",
							Translations.getInstance(activity).getText(
									activity, "953"));
				} else {
					pairToggle.setSelected(true);

					SettingsStore.getInstance(activity).addPollingDevice(
							deviceInfo.getType());
					refreshLabels();
					BTBroadcastReceiver.scheduleAlarm(activity);
				}
			} else {
				pairToggle.setSelected(false);

				SettingsStore.getInstance(activity).removePollingDevice(
						deviceInfo.getType());
				refreshLabels();
			}
		} else if (v == pairButton) {
			// then we enable bluetooth, first

			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				// With Bluetooth off, the system enable request starts with request code 101, and
				// discovery does not start here.
				Intent serverIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(serverIntent,
						101);
			} else {
				startDiscovery();
			}
		} else if (v == autoConnectToggle) {
			// The flip happens first, and the stored value is whatever isChecked reports
			// afterwards.
			autoConnectToggle.setSelected(!autoConnectToggle.isChecked());
			SettingsStore.getInstance(activity).setAvoidClonesForDevice(
					deviceInfo.getType(), autoConnectToggle.isChecked());
		} else if (v == activity.getHost().getRightButton()) {
			activity.finish();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			if (adBanner != null) {
				// With a banner, the scroll view gives up DialogDimens.dialogHeight at the bottom
				// and the banner fills that strip; for example, with a 1000-pixel-tall view and a
				// banner height of 100, the list spans 0 to 900 and the banner 900 to 1000.
				scrollView.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
				adBanner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
			} else {
				scrollView.layout(0, 0, r - l, b - t);
			}
		}

		// The toggle layout is four icon heights plus two gaps tall, more than the three rows plus
		// one gap that DeviceToggleLayout places; with listIconSize 50 and spacing 20 it is 240
		// pixels tall, while the rows end at 170.
		toggleLayout.layout(0, 0, r - l, ListDimens.listIconSize * 4 + spacing * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (adBanner != null) {
			scrollView.measure(width, height - DialogDimens.dialogHeight);
			adBanner.measure(width, DialogDimens.dialogHeight);
		} else {
			scrollView.measure(width, height);
		}

		toggleLayout.measure(width, ListDimens.listIconSize * 4 + spacing * 2);
		setMeasuredDimension(width, height);
	}
}
