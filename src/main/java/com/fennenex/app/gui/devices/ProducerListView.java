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
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.listitem.IntPair;
import com.fennenex.lib.listitem.PairItem;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

/**
 * Widget used for showing the available measurement device producers to the
 * user.
 */
public final class ProducerListView extends PageContent implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The list component containing the producer names.
	 */
	private BaseListView producerList;

	/**
	 * The list adapter containing the data to show in the device producer list.
	 */
	private SectionListAdapter adapter;

	/**
	 * The parent activity of this view.
	 */
	private ProducerActivity activity;

	/**
	 * Panel used to show an advertising banner in the view.
	 */
	private AdBanner banner;

	/**
	 * The navigation bar showing buttons.
	 */
	private NavBarModel navBar;

	/**
	 * Creates a new list to display all available device producers.
	 * 
	 * @param activity
	 *            The context in which this view is created.
	 */
	public ProducerListView(final ProducerActivity activity) {
		super(activity);

		this.activity = activity;

		// set up the list view containing the producers
		updateProducerList();

		// initialize the navigation bar content
		navBar = new NavBarModel();
		navBar.setLeftVisible(false);

		if (!SettingsStore.getInstance(activity).isBlindMode()) {
			navBar.setRightVisible(false);
		} else {
			navBar.setRightVisible(true);
			navBar.setRightClickListener(this);
			navBar.selectFirst();
			navBar.setRightTitle(Translations.getInstance(activity).getText(activity, "174"));
		}

	}

	/**
	 * Updates the producer list and displays it to the user.
	 */
	private void updateProducerList() {
		// remove old lists
		if (producerList != null)
			removeView(producerList);

		// create new devices lists
		producerList = new BaseListView(activity);
		adapter = new SectionListAdapter(activity);
		producerList.setOnItemClickListener(this);

		// load available device types
		Vector<String> availableTypes = DeviceRegistry.getVendorNames();

		// create the entries of the producer list
		for (String currentType : availableTypes) {
			PairItem item = new PairItem();
			// The vendor name fills both sides of the pair item.
			item.setLeftText(currentType);
			item.setRightText(currentType);

			// append item
			adapter.addEntry(item, 0);
		}

		// register this view with the display settings
		DisplaySettings.getInstance().registerView(this);

		// attach the adapter and show the list
		producerList.setAdapter(adapter);

		addView(producerList);
	}

	/**
	 * Rebuilds the producer list.
	 */
	@Override
	public void close() {
		updateProducerList();
	}

	/**
	 * @return The navigation bar.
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
		return Translations.getInstance(activity).getText(activity, "167");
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
	 * Closes the activity if the user presses the cancel button.
	 */
	@Override
	public void onClick(View view) {
		// leave the activity if the close button in the title bar was pressed
		if (view == activity.getNavBar().getRightButton()) {
			activity.finish();
		}
	}

	/**
	 * Reacts to clicks on list items by opening a device list if a producer has
	 * been clicked and ignores clicks on menu headers.
	 * 
	 * @param parent
	 *            The parent view.
	 * @param view
	 *            The view that was clicked.
	 * @param position
	 *            The item position that was clicked.
	 * @param id
	 *            The identifier of the clicked view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// discard clicks on headers and section separators
		if (view instanceof HeaderRow || view instanceof SpacerView)
			return;

		// get item data at selected position and determine the
		// device identifier
		IntPair item = ((SectionListAdapter) producerList.getAdapter()).toPosition(position);
		// An item without an end index cannot be mapped to a producer, so it is rejected with an
		// exception.
		if (item.getEnd() == -1)
			throw new RuntimeException();

		// get the producer identifier
		int producerId = DeviceRegistry.typeAt(item.getEnd());

		// open list with devices of the selected producer
		Intent intent = new Intent(getContext(), DevicesActivity.class);
		intent.putExtra("ProducerIdIntentExtra", producerId);
		// The activity is started for a result with request code 0; ProducerActivity receives that
		// result.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Lays out the producer list and the banner.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Layout runs when the bounds change or a banner is present, so a banner added later is
		// placed on the next layout pass.
		if (changed || banner != null) {
			// A banner that has no child views gets no space, and the list takes the full height.
			if (banner != null && banner.hasChildViews()) {
				producerList.layout(0, 0, right - left, (bottom - top) - DialogDimens.dialogHeight);
				banner.layout((bottom - top) - DialogDimens.dialogHeight, right - left, bottom - top);
			} else {
				producerList.layout(0, 0, right - left, bottom - top);
			}
		}
	}

	/**
	 * Sets up the height of the view and its children relative to the height of
	 * the parent activity.
	 */
	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		// the width specified by the parent view
		int width = View.MeasureSpec.getSize(widthSpec);

		// the height specified by the parent view
		int height = View.MeasureSpec.getSize(heightSpec);

		// This must use the same banner condition as onLayout, so measured and laid-out heights
		// agree.
		if (banner != null && banner.hasChildViews()) {
			// measure producer list
			producerList.measure(width, height - DialogDimens.dialogHeight);

			// set banner view dimensions
			banner.measure(width, DialogDimens.dialogHeight);
		} else {
			producerList.measure(width, height);
		}

		// set dimension of the parent view
		setMeasuredDimension(width, height);
	}

}
