/*
 * Lists the registry's devices for one group and opens the chosen device's page. buildList creates
 * a fresh list view and SectionListAdapter with one entry per device in section 0, and close calls
 * it again to rebuild. A click maps the list position back to the device index through the adapter
 * and starts NavigationBarActivity with the device's packet size and type as extras. The right bar
 * button, shown only in blind mode, finishes the activity; refresh adds an ad banner that takes a
 * strip at the bottom once it has child views.
 */
package com.fennenex.app.gui.devices;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennenex.app.config.DialogDimens;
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
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.MeasurementDevice;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.PairItem;
import com.fennenex.lib.strings.Translations;

public final class DeviceListView extends PageContent implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private DevicesActivity activity;
	private BaseListView listView;
	private SectionListAdapter adapter;
	private AdBanner adBanner;
	private MeasurementDevice selectedDevice;
	private int group;
	private NavBarModel navBar;

	public DeviceListView(DevicesActivity activity, int group) {
		super(activity);
		this.activity = activity;
		this.group = group;

		buildList();

		navBar = new NavBarModel();
		navBar.setLeftVisible(false);

		if (SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(activity).getText(
					activity, "174"));
		} else {
			navBar.setRightVisible(false);
		}
	}

	private void buildList() {
		// The old list view is removed before the new one is added, so a rebuild leaves a single
		// list child.
		if (listView != null) {
			this.removeView(listView);
		}

		listView = new BaseListView(this.activity);

		adapter = new SectionListAdapter(this.activity);
		listView.setOnItemClickListener(this);

		MeasurementDevice[] devices = DeviceRegistry.getDevicesFor(group);

		for (int i = 0; i < devices.length; i++) {
			PairItem item = new PairItem();
			item.setLeftText(devices[i].getName());
			// Both sides of each row show the device name.
			item.setRightText(devices[i].getName());
			adapter.addEntry(item, 0);
		}

		// Runs on every rebuild, so each close registers this view with DisplaySettings again.
		DisplaySettings.getInstance().registerView(this);
		listView.setAdapter(adapter);
		
		this.addView(listView);
	}

	@Override
	public void close() {
		buildList();
	}

	@Override
	public NavBarModel getNavBar() {
		return navBar;
	}

	@Override
	public String getTitle() {
		return Translations.getInstance(activity).getText(activity, "430");
	}

	@Override
	public void refresh() {
		adBanner = AdController.getInstance(activity).createBanner(
				this.activity, this);
		addView(adBanner.getView());
	}

	@Override
	public void release() {
	}

	@Override
	public void onClick(View v) {
		if (v == activity.getNavBar().getRightButton()) {
			activity.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View item, int position, long id) {
		// Header and spacer rows take list positions but are not devices, so clicks on them are
		// ignored.
		if (!(item instanceof HeaderRow)) {
			if (!(item instanceof SpacerView)) {
				// toPosition turns the flat list position into a pair whose end is the index
				// within the section; the same index works in the array from getDevicesFor,
				// because entries were added in that order.
				IntPair pair = ((SectionListAdapter) listView.getAdapter())
						.toPosition(position);

				// An end of -1 means no entry at this position; it throws a RuntimeException
				// instead of indexing the array.
				if (pair.getEnd() == -1) {
					throw new RuntimeException();
				}

				selectedDevice = DeviceRegistry.getDevicesFor(group)[pair.getEnd()];

				Intent startIntent = new Intent(this.getContext(),
						NavigationBarActivity.class);
				// "ViewToShow" carries the packet size and "DeviceId" the device type to the
				// started activity.
				startIntent.putExtra("ViewToShow", selectedDevice.getPacketSize());
				startIntent.putExtra("DeviceId", selectedDevice.getType());
				activity.startActivityForResult(startIntent, 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The banner takes space only once it has child views, whereas BluetoothView reserves
		// space whenever a banner exists.
		if (adBanner != null && adBanner.hasChildViews()) {
			listView.layout(0, 0, r - l, b - t
					- DialogDimens.dialogHeight);
			adBanner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
		} else {
			listView.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (adBanner != null && adBanner.hasChildViews()) {
			listView.measure(width, height - DialogDimens.dialogHeight);
			adBanner.measure(width, DialogDimens.dialogHeight);
		} else {
			listView.measure(width, height);
		}

		setMeasuredDimension(width, height);
	}
}
