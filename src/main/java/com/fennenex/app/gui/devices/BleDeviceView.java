/*
 * Drives the settings page for one Bluetooth LE device type: it shows a scan row, one or two
 * setting toggles and a list of stored serial numbers, and runs the read-out of the meter. A scan
 * click locks the Bluetooth mutex and tries each stored physical address in turn through
 * connectToDevice; when none are left it falls back to an LE scan that ScanTimeoutTask ends after
 * 6 seconds. The GATT callbacks (onSuccess, onError, onConnectionError, onFailureMessage,
 * onFinished) advance the shared scanPhase, cancelled and targetDevice state, then sendPairRequest
 * and onResponse fetch and parse the records. The static deviceOperation callback is pointed at
 * whichever listener currently drives the GATT link, and is handed back to session before every
 * disconnect.
 */
package com.fennenex.app.gui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.items.CheckRow;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.list.BaseListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.bluetooth.BluetoothBondHelper;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.devices.DeviceRegistry;
import com.fennenex.lib.devices.ble.BleDevice;
import com.fennenex.lib.devices.ble.BleGattCallback;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.listeners.GattConnection;
import com.fennenex.lib.listeners.GattDiscoveryListener;
import com.fennenex.lib.listeners.GattPacketListener;
import com.fennenex.lib.listeners.ResponseListener;
import com.fennenex.lib.listeners.ResultListener;
import com.fennenex.lib.listeners.StatusListener;
import com.fennenex.lib.listitem.LabelItem;
import com.fennenex.lib.listitem.SingleTextItem;
import com.fennenex.lib.service.BTBroadcastReceiver;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.time.TimeUtils;

import java.util.Iterator;
import java.util.Vector;

// View for device config page
public final class BleDeviceView extends PageContent
implements BluetoothAdapter.LeScanCallback, DialogInterface.OnClickListener,
View.OnClickListener, AdapterView.OnItemClickListener, StatusListener,
ResponseListener, ResultListener
{
	// Activity
	NavigationBarActivity activity;
    
    // List views
    private BaseListView deviceList;    
    
    // List adapters
    private SectionListAdapter deviceAdapter;    
    
    // Navigation bar
    private NavBarModel navBar;
    
    // Bluetooth 4.0 adapter
    BluetoothAdapter bluetoothAdapter;
    
    // Bluetooth device info
    private BleDevice deviceInfo;

    // Bluetooth manager
    private BluetoothManager bluetoothManager;

    // Button row
    private CheckRow enableToggle, autoConnectToggle;
    /**
     * Row that starts a read-out; onClick(View) recognises it by reference, and onLayout always
     * puts it in the top slot.
     */
    private TextRow scanButton;
    
    // Bluetooth devices
    Vector foundDevices = new Vector();
    
    // State
    private int pendingAction;
    /**
     * Serial number the dialogs act on. It is set from the trimmed onFailureMessage text before a
     * bind prompt (pendingAction 2), or from the tapped list row before a delete prompt
     * (pendingAction 1). The dialog onClick reads it back.
     */
    private String selectedItem;
    
    // State
    int scanPhase;
    
    // Vectors
    private Vector pendingDevices;
    
    // Target device
    BluetoothDevice targetDevice;
        
    // Get length [px]
    private static final int spacing =
        (int)(10 *
              ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    
    // GATT poll request
    private GattDiscoveryListener connector;
    
    // GATT callback
    private static BleGattCallback deviceOperation;    

    // GATT connection
    private GattConnection session;
    
    // Info request
    private GattPacketListener pairRequest;
    
    // Timeout for scan
    private Handler handler = new Handler();
    
    // Scan state
    private boolean cancelled;
    
    // Create view
    public BleDeviceView(final NavigationBarActivity activity, int typeId)
    {
    	super(activity);
    	
    	// The cast requires the registry entry for typeId to be a BleDevice, or a
    	// ClassCastException is thrown here; deviceInfo then supplies the type, name, model and
    	// the GATT listeners used by every later step.
    	deviceInfo = (BleDevice)DeviceRegistry.findDevice(typeId);
    	
        // Store arguments
    	this.autoConnectToggle = null;
    	this.enableToggle = null;    	
        this.activity = activity;
        // Phase 0 means a connection to a chosen target is under way and a first error may still
        // retry or move on. Phase 1 means the fallback scan or the data read is running, so errors
        // are reported instead.
        this.scanPhase = 0;
        
        // Get Bluetooth manager
        bluetoothManager =
            (BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE);       
        
        // Get Bluetooth 4.0 adapter
        bluetoothAdapter = bluetoothManager.getAdapter();
        
        // Create navigation bar
        this.navBar = new NavBarModel();        
        this.navBar.setLeftVisible(false);
        
        // Show right button?
        if(SettingsStore.getInstance(this.activity).isBlindMode() == true)
        {
	        // The right button only appears in blind mode; its clicks reach onClick(View), which
	        // finishes the activity when the clicked view is the host's right button.
	        this.navBar.setRightVisible(true);
	        this.navBar.setRightClickListener(this);
	        this.navBar.selectFirst();
	        this.navBar.setRightTitle(
	            Translations.getInstance(this.activity).getText(
	                this.activity, "174"));            
        }
        else
        {
            this.navBar.setRightVisible(false);        	
        }

        // Create scan button  
        this.scanButton = new TextRow(activity, Button.class.getName());
        // All rows share this class as click listener; onClick(View) tells them apart by identity.
        this.scanButton.setOnClickListener(this);
        this.scanButton.setIconType(1);
        
        // Create enable button
        this.enableToggle = new CheckRow(activity);
        this.enableToggle.setIconType(3);
        // Mirrors the stored avoid-clones flag for this device type; sendPairRequest later copies
        // that same flag into the notify setting of each request.
        this.enableToggle.setSelected(SettingsStore.getInstance(
        	this.activity).isAvoidClonesForDevice(
        	    this.deviceInfo.getType()));
        this.enableToggle.setOnClickListener(this);
        
        // Create toggle button
        if(deviceInfo.hasHistory() == true)
        {
	        // The polling toggle is only created for devices with history, so every other use
	        // checks autoConnectToggle for null first.
	        this.autoConnectToggle = new CheckRow(activity);
	        this.autoConnectToggle.setIconType(2);
	        this.autoConnectToggle.setSelected(SettingsStore.getInstance(
	        	this.activity).isPollingDevice(this.deviceInfo.getType()));
	        this.autoConnectToggle.setOnClickListener(this);
	        
	        // Add button
	        addView(autoConnectToggle);        	
        }

        // Set button texts
        this.scanButton.setText(
            Translations.getInstance(this.activity).getText(
                this.activity, "5008"));
        this.enableToggle.setText(
            Translations.getInstance(this.activity).getText(
                this.activity, "5301"));        
        if(this.autoConnectToggle != null)
        {
	        this.autoConnectToggle.setText(
	            Translations.getInstance(this.activity).getText(
	                this.activity, "431"));
        }
        
        // Add buttons
        addView(scanButton);
        // Children are added polling toggle (when present), scan row, enable toggle; onLayout
        // places each one explicitly, so the on-screen order comes from onLayout, not from this
        // order.
        addView(enableToggle);
        
        // Populate list
        rebuildDeviceList();
    }
    
    // Connect to a GATT device
    void connectToDevice(BluetoothDevice device)
    {
    	// Each connection gets a fresh result-parser session and a new static callback that
    	// replaces the one shared by all instances. The session is the callback's default handler,
    	// the one every disconnect path restores first.
    	session = deviceInfo.getResultParser();
    	
    	deviceOperation = new BleGattCallback();
    	deviceOperation.setHandler(session);
    	
    	// This view is passed as the status listener, so the outcome arrives in onSuccess,
    	// onError, onConnectionError or onFailureMessage.
    	session.connect(this.activity, device, deviceOperation, this);
    }
    
    // Refresh view
    @Override
    public final void close()
    {
    	// Move scan button to front
    	removeView(this.scanButton);
    	// Removing and re-adding re-appends the scan row as the last child before the list is
    	// rebuilt from the store.
    	addView(this.scanButton);
    	
    	// Rebuild list
        rebuildDeviceList();    	
    }
    
    // Show error dialog
    public static void showError(String error)
    {
        // Unlock
        NamedMutex.forBluetooth().unlock();
        
        // Close progress dialog
        WaitingDialog.setDialogShowed(false, "BleDeviceView");
        
        // Show message
        AlertDialogQueue.showInfo("Error", error);
            
        // Log result
        AppLogger.getInstance().logError("DevicesActivity", "Error: " + error);
    	
    	// Update display settings
    	DisplaySettings.getInstance().setEnabled(true);
        // Leaves the display settings in the same state as the successful path of onResponse, so
        // both endings of a read-out agree. Being static, it also releases the Bluetooth mutex and
        // closes the progress dialog.
        DisplaySettings.getInstance().setAutoSave(false);
        DisplaySettings.getInstance().setHints(true);
        DisplaySettings.getInstance().setAnimationsEnabled(true);
        DisplaySettings.getInstance().enableSync();        
        DisplaySettings.getInstance().setSound(false);
        DisplaySettings.getInstance().setAnimations(false);        
    }
    
    // Request stored values from device
    private void sendPairRequest(String onlyAddress)
    {
    	// Create request
    	BluetoothResult result = new BluetoothResult();
    	// The serial number travels in the result's error-message field; onResponse reads it back
    	// from there as the key for the stored read time.
    	result.setErrorMessage(onlyAddress);
    	
    	// Set parameters
    	result.setSuccessful(false);
        result.setNotifyEnabled(
        	SettingsStore.getInstance(this.activity).isAvoidClonesForDevice(
        		this.deviceInfo.getType()));
        // Status carries the last stored read timestamp for this serial, the value onResponse
        // updates after a read that returns records.
        result.setStatus(SettingsStore.getInstance(
        	this.activity).getLastReadValueTimestamp(onlyAddress));
        
    	// Create GATT write listener for first service
    	this.pairRequest = deviceInfo.getWriter();
    	
    	// Set GATT callback
    	deviceOperation.setHandler(this.pairRequest);
    	
	    // Send request
	    this.pairRequest.onPacketReceived(
	        this.session.getGatt(), result, this);
    }
    
    // Add Bluetooth device list
    private void rebuildDeviceList()
    {
        // Remove list
        if(this.deviceList != null)
        {
            // The old list is detached before a new one is built, so repeated calls from close()
            // or the dialogs never stack lists.
            removeView(this.deviceList);
        }
        
        // Get addresses
        String[] addresses = SettingsStore.getInstance(this.activity).
            getDeviceSerialNumbers(this.deviceInfo.getType());        
        
        // Create Bluetooth table
        if(addresses.length != 0)
        {
	        // Create list view
	        this.deviceList = new BaseListView(this.activity);
	        
	        // Create list adapter
	        this.deviceAdapter = new SectionListAdapter(this.activity);
	        
	        // Set click listener
	        this.deviceList.setOnItemClickListener(this);
	        
	        // Add label
	        final LabelItem this_chooseDevice = new LabelItem();        
	        this_chooseDevice.setText(Translations.getInstance(this.activity).
	            getText(this.activity, "5192"));     
	        // A single header heads section 0, and every serial is added under it.
	        this.deviceAdapter.addHeaderEntry(this_chooseDevice);  
	
	        // Add serial numbers
	        for(int i = 0; i < addresses.length; i++)
	        {    
	            // Add serial number
	            final SingleTextItem newItem = new SingleTextItem();
	            newItem.setText(addresses[i]);
	            // Serials appear in the order the store returns them; onItemClick reads the text
	            // back from the tapped row.
	            this.deviceAdapter.addEntry(newItem, 0);
	        }
    
	        // Register view
	        DisplaySettings.getInstance().registerView(this);        
	        
	        // Create list adapter
	        this.deviceList.setAdapter(this.deviceAdapter);
	        
	        // Add list view
	        addView(this.deviceList);
        }
    }
    
    // Start a Bluetooth scan
    private void startScan()
    {
    	// Is this the last device
    	if(this.pendingDevices.isEmpty() == true)
    	{
    		// Set scan state
    		this.scanPhase = 1;
    		// Reached once every stored address has been tried, or none were stored. The target is
    		// cleared, so only ScanTimeoutTask picks a device again, after the 6000 ms delay, from
    		// what onLeScan collected meanwhile.
    		this.selectedItem = null;
    		this.targetDevice = null;
    		
    		// Clear
    		this.foundDevices.clear();
    		
    		// Use handler to stop scan
	        this.handler.postDelayed(new ScanTimeoutTask(this), 6000);	        
    		    		
	        // Scan physical addresses
	        this.bluetoothAdapter.startLeScan(this);     	
    	}
    	else
    	{
    		// Set scan state
    		this.scanPhase = 0;
    		
    		// Get device
    		this.targetDevice = (BluetoothDevice)this.pendingDevices.remove(0);
    		
    		// Connect to device
    		connectToDevice(this.targetDevice);    		
    	}
    }    
    
    // Start connection
    private void startConnection()
    {        
        // Create GATT poll request listener for first service
        this.connector = deviceInfo.getReader();        
        
        // Set GATT callback
        BleDeviceView.deviceOperation.setHandler(this.connector);            
        
        // Start request
        this.connector.onBondStateChange(this.session.getGatt(), this);
    }
    
    // Process response
    @Override
    public final void onResponse(final byte[] data, final BluetoothResult result)
    {	
    	// Disable GATT callback
    	BleDeviceView.deviceOperation.setHandler(this.session);
    	
    	// Disconnect
    	this.session.disconnect();
        
	    // The callback is handed back to session and the link closed before parsing, so the device
	    // is released even when parsing throws. Parsing runs under the DB mutex, which the finally
	    // block releases on every path; the Bluetooth mutex taken in onClick is released once
	    // parsing succeeds.
	    try
	    {
	    	// Lock DB
	    	NamedMutex.forDb().lock();	    		    	 	    	
	    	
	        // Parse records
	    	final Vector records = deviceInfo.parseRecords(
	        	data, result, this.activity);
	        
	        // Parse toResult
	        final ParseResult parseResult = deviceInfo.toResult(
	        	records, result, this.activity);
	    	
	        // Unlock Bluetooth
	        NamedMutex.forBluetooth().unlock();
	        
	        // Close progress dialog
	        WaitingDialog.setDialogShowed(false, "BleDeviceView");
	        
	        // Get message
	        final String message;
	        // A total above zero means records were read; otherwise the message reports the date
	        // of the last stored read instead.
	        if(parseResult.getTotal() > 0)
	        {
		    	// Update display settings
		    	DisplaySettings.getInstance().setEnabled(true);
	        	DisplaySettings.getInstance().setAutoSave(false);
	        	DisplaySettings.getInstance().setHints(true);
	        	DisplaySettings.getInstance().setAnimationsEnabled(true);
	        	DisplaySettings.getInstance().enableSync();        
	        	DisplaySettings.getInstance().setSound(false);
	        	DisplaySettings.getInstance().setAnimations(false);
	        	
	    		// Store timestamp
		        int timestamp = TimeUtils.toEpochSeconds(parseResult.getDayCount(),
		        	parseResult.getEvent().getTime());
		    	// The new read time is derived from the day count and the event time, then stored
		    	// under the serial carried in the result, so the next sendPairRequest for that
		    	// serial sends it as status.
		    	SettingsStore.getInstance(this.activity).updateLastReadValueTimestamp(
			        result.getErrorMessage(), timestamp);        
		        
		        // Format result
		        message = GlucoseFormatter.buildDayTotalsSummary(parseResult, this.activity);
	        }
	        else
	        {
	        	// Get message
	        	String date = TimeUtils.formatEpochSeconds(
	                SettingsStore.getInstance(this.activity).
	    	            getLastReadValueTimestamp(result.getErrorMessage()), this.activity);
	        	// The formatted last read time for this serial is the single argument of the
	        	// message.
	        	message = Translations.getInstance(this.activity).getTextWithOneArg(
	        	    this.activity, "5312", date);	        		        	
	        }		        		        
	        
	        // Show message
            AlertDialogQueue.showInfo("", message);            
	    }
	    catch(final Exception ex)
	    {
	        // Log result
	        AppLogger.getInstance().logError("BleDeviceView", "Error: " + ex + "; " + ex.getMessage());
	
	        // Show error
	        showError(ex.getMessage());
	        
	        // The return only ends the method; the finally block still unlocks the DB mutex first.
	        return;
	    }
	    finally
	    {
	    	// Unlock DB
	    	NamedMutex.forDb().unlock();
	    }
    }
    
    // Get navigation bar model
    @Override
    public final NavBarModel getNavBar()
    {
        return this.navBar;
    }
    
    // Success
    @Override
    public final void onSuccess(final String message)
    {
    	// What phase
    	if(this.scanPhase == 0)
    	{
    		// Move to next phase
    		this.scanPhase = 1;
    		
    		// Connect to device
    		startConnection();
    	}
    	else
    	{
            // Disconnect
            this.deviceOperation.setHandler(this.session);
            // A first success in phase 0 moves to phase 1 and starts the read through
            // startConnection. A success in phase 1 ends the attempt: the callback goes back to
            // session, the link closes, and the message is shown through showError, which also
            // releases the Bluetooth mutex.
            this.session.disconnect();
            
            // Show error message
            showError(message);	    		
    	}
    }
    
    // Finished
    @Override
    public final void onFinished()
    {
    	// Marks the run as finished, so a later onConnectionError shows its message instead of
    	// trying the next stored address or scanning. The read then starts as in the phase-0
    	// success path.
    	this.cancelled = true;
    	
    	// Start connection
    	startConnection();
    }

    // Get title
    @Override
    public final String getTitle()
    {
        return deviceInfo.getName();
    }

    // Show message
    @Override
    public final void onFailureMessage(final String message)
    {
    	// Connected
        this.scanPhase = 0;
        // The trimmed message is taken as the serial number reported by the connected device.
        this.selectedItem = message.trim();
        
        // Get attached addresses
	    String[] addresses = SettingsStore.getInstance(this.activity).findBtAddresses(
	        this.targetDevice.getAddress());
	    // all becomes true only if this serial is already bound to targetDevice's physical
	    // address. For example, with stored bindings A and B and the message " B ", the serial
	    // trims to B and matches, so the pair request goes out without a prompt.
	    boolean all = false;
	    for(int i = 0; i < addresses.length; i++)
	    {
	        if(addresses[i].equals(this.selectedItem) == true)
	        {
	        	all = true;
	        	break;
	        }
	    }

	    // Check whether physical address is bound to this dynamic address
	    if(all == true)
        {
            // Get result
            sendPairRequest(this.selectedItem);
	    }
        else
        {
	        // Set pending action
	        this.pendingAction = 2;
	        
	        // Close progress dialog
	        WaitingDialog.setDialogShowed(false, "BleDeviceView");
	
	        // Show alert
	        AlertDialogQueue.showMessageAlertWithId(
	            this.deviceInfo.getType(), message,
	            Translations.getInstance(this.activity).getTextWithOneArg(
	            this.activity, "692",
	            this.deviceInfo.getName()), this);
        }
    }
    
    // Resume view
    @Override
    public final void refresh()
    {
    }    
    
    // Show message
    @Override
    public final void onError(final String message)
    {
    	// What phase
    	if(this.scanPhase == 0)
    	{
    		// Move to next phase
    		this.scanPhase = 1;
    	    
    	    // Disconnect
    	    this.deviceOperation.setHandler(this.session);
    	    // A first error in phase 0 allows one retry on the same targetDevice. Switching to
    	    // phase 1 beforehand makes a second error go to showError instead of retrying again.
    	    this.session.disconnect();            		
    		
    		// Connect to device
    		connectToDevice(this.targetDevice);
    	}
    	else
    	{
            // Disconnect
            this.deviceOperation.setHandler(this.session);
            this.session.disconnect();
            
            // Show error message
            showError(message);	    		
    	}
    }
    
    // Pause view
    @Override
    public final void release()
    {        
    }
    
    // Show message
    @Override
    public final void onConnectionError(final String message)
    {
        // Disconnect
        this.deviceOperation.setHandler(this.session);
        // Every connection error closes the link first. Only in phase 0, and before onFinished has
        // run, does the run go on to the next stored address or, when none remain, to the LE scan.
        this.session.disconnect();
        
    	// What phase
    	if((this.scanPhase == 0) && (this.cancelled == false))
    	{
    		// Start scan
    		startScan();
    	}
    	else
    	{
            // Unlock
            NamedMutex.forBluetooth().unlock();
            
            // Close progress dialog
            WaitingDialog.setDialogShowed(false, "BleDeviceView");
            
            // Show message
	        AlertDialogQueue.showInfo("Error", message);
    	}    	 
    }
    
    // Process button events
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
    	// What button was pressed?
    	if(which == DialogInterface.BUTTON_POSITIVE)
    	{
    		// What action?
    		if(this.pendingAction == 2)
    		{
		        // Open progress dialog
		        WaitingDialog.setDialogShowedWithMessage(true, "BleDeviceView",
		            Translations.getInstance(this.activity).getText(
		            this.activity, "958").replaceAll("\\.", ""));
		        
		        // Add device
		        SettingsStore.getInstance(this.activity).addBtAddress(
		            this.deviceInfo.getType(), this.selectedItem, this.targetDevice.getAddress());            
		        
		        // Rebuild list
		        rebuildDeviceList();
		        
		        // Send pair request
		        sendPairRequest(this.selectedItem);            		            
	        }
	        else if(this.pendingAction == 1)
	        {
	        	// Remove serial number
	            SettingsStore.getInstance(this.activity).removeBtAddress(
	            	this.deviceInfo.getType(), this.selectedItem);
	            
	            // Is toggle enabled
	            if((SettingsStore.getInstance(this.activity).getDeviceSerialNumbers(
	            	this.deviceInfo.getType()).length == 0) &&
	                (this.autoConnectToggle != null))
	            {
		            // Uncheck toggle
		            this.autoConnectToggle.setSelected(false);
		            
		            // Remove
		            SettingsStore.getInstance(this.activity).removePollingDevice(
		                this.deviceInfo.getType());
	            }
	            
	            // Rebuild list
	            rebuildDeviceList();	        	
	        }
    	}
    	else
        {
            // What action?
            if(this.pendingAction == 2)
            {
                // Unlock
                NamedMutex.forBluetooth().unlock();
                
                // Disconnect
                this.deviceOperation.setHandler(this.session);
                // Declining the bind prompt ends the run by releasing the Bluetooth mutex and
                // closing the link; onFailureMessage already closed the progress dialog.
                // Cancelling a delete prompt (pendingAction 1) changes nothing.
                this.session.disconnect();                
            }
        }
    }

    // View listener
    @Override
    public final void onClick(final View view)
    {
    	// When bond support is missing, every click only shows an info message. This includes the
    	// toggles and the right nav button.
    	if(BluetoothBondHelper.isSupported() == false)
    	{
    		AlertDialogQueue.showInfo("", Translations.getInstance(
    			this.activity).getText(this.activity, "953"));
    	}
    	else if(view == this.autoConnectToggle)
    	{    		
    		// Is toggle checked
    		if(this.autoConnectToggle.isChecked() == true)
    		{
    			// Uncheck toggle
    			this.autoConnectToggle.setSelected(false);
    			
    			// Remove
                SettingsStore.getInstance(this.activity).removePollingDevice(
                    this.deviceInfo.getType());
    		}
    		else
    		{
			    // Has a serial number already been saved?
				String[] addresses = SettingsStore.getInstance(
				    this.activity).getDeviceSerialNumbers(
				    this.deviceInfo.getType());
                // Polling can only be switched on once at least one serial is stored; otherwise
                // the same text as the unsupported case is shown and the toggle stays unchecked.
                if(addresses.length == 0)
                {
                    // Show info message
                    AlertDialogQueue.showInfo("", Translations.getInstance(
                        this.activity).getText(this.activity, "953"));
                }
                else
                { 
                    // Check toggle
                    this.autoConnectToggle.setSelected(true);
                    
                    // Save
                    SettingsStore.getInstance(this.activity).addPollingDevice(
                        this.deviceInfo.getType());
                    
                    // Schedule alarm
                    BTBroadcastReceiver.scheduleAlarm(this.activity);                    
                }
    		}
    	}
        else if(view == this.scanButton)
        {
            // Open progress dialog
            WaitingDialog.setDialogShowedWithMessage(true, "BleDeviceView",
                Translations.getInstance(this.activity).getText(
                	this.activity, "958").replaceAll("\\.", ""));
            
            // Lock Bluetooth
            NamedMutex.forBluetooth().lock();
            
            // Set action
            this.cancelled = false;
            
            // Add address
            String[] addresses = SettingsStore.getInstance(this.activity).
                getBtAddressesForDevice(this.deviceInfo.getType());
            // A fresh queue per click holds each stored physical address as a remote device;
            // startScan takes from the front, one connection attempt per address.
            this.pendingDevices = new Vector();
            for(String serialNumber : addresses)
        	{
        	    // Null entries from the store are skipped instead of being passed to
        	    // getRemoteDevice.
        	    if(serialNumber == null)
        	    {
        	        continue;
        	    }
        	    this.pendingDevices.add(
        	        this.bluetoothAdapter.getRemoteDevice(serialNumber));
        	}
            
            // Start a scan
            startScan();
        }
        else if(view == this.enableToggle)
        {        	
        	// Toggle mode
        	this.enableToggle.setSelected(
        	    !this.enableToggle.isChecked());
        	
        	// Store
            SettingsStore.getInstance(this.activity).setAvoidClonesForDevice(
            	this.deviceInfo.getType(), this.enableToggle.isChecked());
        }
        else if(view == this.activity.getHost().getRightButton())
        {
            // Close view
            this.activity.finish();
        }            
    }
    
    // Show warning to delete serial number
    @Override
    public final void onItemClick(final AdapterView parent, final View view,
        final int index, final long id)
    {    	    	
    	// Store action
    	this.pendingAction = 1;

    	// Get selected item
        this.selectedItem = ((TextRow)view).getText();
        
        // Ask whether to delete serial number
        AlertDialogQueue.showOkCancelAlert(
            this.selectedItem, Translations.getInstance(this.activity).getTextWithOneArg(
            this.activity, "533", ""), this);
    }

    // Layout buttons
    @Override
    protected final void onLayout(
        final boolean tabsChanged, final int l, final int t, final int r, final int b)
    {
    	// Layout width
    	int top = BleDeviceView.spacing;
    	
        // Layout
    	BleDeviceView.this.scanButton.layout(0, top, r,
            top + ListDimens.listIconSize);    
    		
    	// Add item
    	top += ListDimens.listIconSize;
    	
    	// The polling row only takes a slot when it exists, and then pushes the enable toggle down
    	// by one row height.
    	if(BleDeviceView.this.autoConnectToggle != null)
    	{
            // Layout
    		BleDeviceView.this.autoConnectToggle.layout(0, top, r,
                top + ListDimens.listIconSize);    
    		
    		// Add item
    		top += ListDimens.listIconSize;    		
    	}

        // Layout
        BleDeviceView.this.enableToggle.layout(0, top, r,
            top + ListDimens.listIconSize);
    	
        // Layout
    	if(deviceList != null)
    	{
	    	// The list starts one spacing gap below the enable toggle and stops one gap above the
	    	// bottom. For example, with spacing 20, rows of 60 px and no polling row, the scan row
	    	// spans 20 to 80, the toggle 80 to 140 and the list begins at 160.
	    	top += spacing + ListDimens.listIconSize;
	    	this.deviceList.layout(l, top, r, b - spacing);
    	}
    }    
    
    /**
     * Called for each advertisement while the scan runs. A null device or name is skipped, and
     * only devices whose trimmed name equals the model name, ignoring case, are kept.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
    	// Has a physical address been found?
    	if((device != null) && (device.getName() != null) &&
    		(device.getName().trim().equalsIgnoreCase(deviceInfo.getModel()) == true))
    	{    		
	        // Has device been added
	        boolean found = false;
	        // Duplicates are detected by address ignoring case, so repeated advertisements of one
	        // meter yield a single entry; ScanTimeoutTask connects only when exactly one entry
	        // remains.
	        for(Iterator iter = this.foundDevices.iterator(); iter.hasNext();)
	        {
	            // Has device been found
	            if(((BluetoothDevice)iter.next()).getAddress().equalsIgnoreCase(
	            		device.getAddress()) == true)
	            {
	                // Set flag
	                found = true;
	                
	                // Stop
	                break;
	            }
	        }
	        
	        // Add device
	        if(found == false)
	        {
	        	this.foundDevices.add(device);
	        }
    	}
    }   
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Get sizes
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Each row is measured at the full width and one icon-size height.
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        
        // Measure button
        this.scanButton.measure(width, ListDimens.listIconSize);
        
        // Measure button
        this.enableToggle.measure(width, ListDimens.listIconSize);
        
        // Measure button
        if(this.autoConnectToggle != null)
        {
	        this.autoConnectToggle.measure(
	            width, ListDimens.listIconSize);        	
        }
        
        // Measure list
        if(this.deviceList != null)
        {
	        // The list gets the height minus three spacing gaps and two row heights. For example,
	        // 800 px with spacing 20 and rows of 60 gives 800 - 60 - 120 = 620.
	        this.deviceList.measure(
	        	width, height - spacing * 3 - ListDimens.listIconSize * 2);
        }
        
        // Set measured dimension
        setMeasuredDimension(width, height);
    }     
}
