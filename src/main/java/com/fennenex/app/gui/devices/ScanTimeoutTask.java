package com.fennenex.app.gui.devices;

import android.bluetooth.BluetoothDevice;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

// Task for scan timeout
final class ScanTimeoutTask implements Runnable
{
	// Owner
	final BleDeviceView owner;
	 
	// Create task
	ScanTimeoutTask(final BleDeviceView owner)
	{  
		// The task reaches into the owner's package-private fields to finish the scan that the
		// owner started.
		this.owner = owner;
	}

	// Run task
	@Override
	public final void run()
	{
		// Stop scan
		this.owner.bluetoothAdapter.stopLeScan(this.owner);

		// Was any physical address found?
		if(this.owner.foundDevices.size() == 0)
		{
	        // Unlock
	        NamedMutex.forBluetooth().unlock();
	        
	        // Close progress dialog
	        WaitingDialog.setDialogShowed(false, "BleDeviceView");							        
	        
	        // Show error message
	        AlertDialogQueue.showInfo("", Translations.getInstance(
	            this.owner.activity).getText(this.owner.activity, "953"));		
		}
		else if(this.owner.foundDevices.size() == 1)
		{
			// Reset scan phase
			this.owner.scanPhase = 0;
			
			// Get device 
			this.owner.targetDevice =
				(BluetoothDevice)this.owner.foundDevices.firstElement();
			
			// Connect to device
			this.owner.connectToDevice(this.owner.targetDevice);				
		}
		else
		{
	        // Unlock
	        NamedMutex.forBluetooth().unlock();
	        
	        // Close progress dialog
	        WaitingDialog.setDialogShowed(false, "BleDeviceView");							        
	        
	        // Show error message
	        AlertDialogQueue.showInfo("", Translations.getInstance(
	            this.owner.activity).getText(this.owner.activity, "973"));				    
		}
	}
}
