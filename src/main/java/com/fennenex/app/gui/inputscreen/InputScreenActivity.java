package com.fennenex.app.gui.inputscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.fennenex.app.config.ResultCode;
import com.fennenex.app.gui.glucose.GridController;
import com.fennenex.app.gui.lib.SDTimerPicker;
import com.fennenex.lib.ActivityTracker;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.util.Calendar;

/**
 * Screen for entering or editing a diary entry, with save-on-leave, an error dialog, an SMS prompt
 * and a time picker.
 */
public class InputScreenActivity extends Activity implements TimePickerDialog.OnTimeSetListener,
		DialogInterface.OnClickListener, View.OnClickListener {
	
	/**
	 * Static text handed to the controller in onCreate; it must be set before the activity starts.
	 */
	public static String initialText = null;
	
    /**
     * Time as hours*100+minutes, e.g. 14:05 is 1405.
     */
    private int selectedTime;

	private boolean exitRequested;
	private boolean backHandled;
	
	private InputSaveScreen controller;
	
	/**
	 * Alert dialog with 2 options (save / no save)
	 */
	private AlertDialog smsDialog;
	private String smsBody;
	
	/**
	 * Alert dialog that informs the user about an SD-Card error
	 */
	private AlertDialog errorDialog;
	private String errorMessage;
	
	/* 
	 * Alert dialog with a time picker to changed measurement time
	 */
	private AlertDialog customTimeDialog;
	private TimePickerDialog systemTimeDialog;
	private Button okButton;
	private SDTimerPicker timePicker;
	
	private int hour;
	private int minute;
	
	/** 
	 * Saves the input and finishes the screen if possible
	 */
	public final void checkStateAndFinish() {
		// Dialog ids: 4 time picker, 5 error, 6 SMS prompt.
		int result = this.controller.saveInput();
		
		if (result == ResultCode.FILE_ERROR) {
			errorMessage = Translations.getInstance(this).getTextWithTwoArgs(
    				InputScreenActivity.this, "5054", " ", MonthMesswertHandler.getInstance(this).getFileName());
			
			// Prepare and show the error dialog
			if (errorDialog != null) {
				// The dialog already exists when shown again, so its text is updated here;
				// onPrepareDialog sets it again.
				errorDialog.setTitle("Error");
				errorDialog.setMessage(errorMessage);
			}
			showDialog(5);
		}
		else if (result == ResultCode.SD_CARD_NOT_READY || result == ResultCode.SD_CARD_ERROR) {
			// Prepare and show the error dialog
			errorMessage = "SD-Card not ready!";
			
			if (errorDialog != null) {
				errorDialog.setTitle("Error");
				errorDialog.setMessage(errorMessage);
			}
			showDialog(5);
		}
		else {	
			// No errors, clean state, not dirty
			setResult(1);
					    			
			if (this.controller.isAlertRequired()) {
	    		// The SMS dialog ends the screen, either with its Yes listener or with
	    		// CancelFinishListener.
	    		showDialog(6);
	    	}
			else {
				this.controller.clearNotifier();
	    		finish();
			}
		}
	}
	
	/**
	 * Sets the time shown in the time picker
	 * @param aTime time as integer
	 */
	public final void setTime(int aTime) {
		// Splits hours*100+minutes, e.g. 1405 into hour 14 and minute 5.
		hour = aTime / 100;
		minute = aTime % 100;
	}
	
	/**
	 * SMS body text
	 * @param aText body text
	 */
	public final void setSmsBody(String aText) {
		smsBody = aText;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// Request 1 returning 1 means the child screen saved, so the input is reloaded.
		if ((aRequestCode == 1) && (aResultCode == 1)) {
            controller.refreshInput();
        }
    	
    	super.onActivityResult(aRequestCode, aResultCode, aData);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()	{
		AppLogger.getInstance().logError(this.getClass().getSimpleName(), "OnBackPressed: " + this);
		
		// Ignores repeated back presses until the error dialog's OK or onResume resets the flag.
		if (!backHandled) {
			backHandled = true;
			
			int result = this.controller.saveInput();
			if (result == ResultCode.FILE_ERROR) {
				// After an error was shown once, a second back press closes the screen without
				// saving and returns result 0.
				if (exitRequested) {
					// Second back press, forces the activity to be closed without saving
					setResult(0);
					super.onBackPressed();
				}
				else {
					exitRequested = true;
					
					errorMessage = Translations.getInstance(this).getTextWithTwoArgs(
		    				InputScreenActivity.this, "5054", " ", MonthMesswertHandler.getInstance(this).getFileName());
					
					// Prepare and show the error dialog
					if (errorDialog != null) {
						errorDialog.setTitle("Error");
						errorDialog.setMessage(errorMessage);
					}
					showDialog(5);
				}
			}
			else if (result == ResultCode.SD_CARD_NOT_READY || result == ResultCode.SD_CARD_ERROR) {
				if (exitRequested) {
					// Second back press, forces the activity to be closed without saving
					setResult(0);
					super.onBackPressed();
				}
				else {
					exitRequested = true;
			    	
			    	// Prepare and show the error dialog
					errorMessage = "SD-Card not ready!";
					
					if (errorDialog != null) {
						errorDialog.setTitle("Error");
						errorDialog.setMessage(errorMessage);
					}
					showDialog(5);
				}
			}
			else {
				// No errors, clean state, not dirty
				setResult(1);
				
				if (this.controller.isAlertRequired()) {
	    			showDialog(6);
	    		}
				else {
					this.controller.clearNotifier();
	    			super.onBackPressed();
				}
	    	}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface aDialog, int aWhichItem) {
		if (aDialog == smsDialog) {
			this.controller.clearNotifier();
			
			// Option -> Yes
			setResult(1);
    		finish();
		}
		else if (aDialog == errorDialog) {
			// Closing the error dialog allows another back press, which then takes the exit path.
			backHandled = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View aView) {
		// Applies the custom picker only when it holds a value; otherwise the dialog stays open.
		if ((aView == okButton) && (timePicker.hasValue())) {
			// Change time ?
			timePicker.dismissAllKeyboards();
			
			this.controller.onTimeSet(
				null,
				timePicker.getHourOfDay(),
				timePicker.getMinute());
            
			customTimeDialog.dismiss();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		ActivityTracker.instance.trackActivity(this);
		
		// Create the controller
		this.controller = new InputSaveScreen(this);
		
		// Orientation follows the sensor
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        // Current time for new measurements
        if (GridController.selectedEntry == null) {
        	final Calendar calendar = Calendar.getInstance();
        	// With no selected entry, the current time is used as hours*100+minutes.
        	selectedTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        }
        else {
        	selectedTime = GridController.selectedEntry.getTime();
        }
        
        // Set before the controller is given the entry.
        backHandled = false;
    	
        controller.setEntry(GridController.selectedEntry, initialText, selectedTime);
		setContentView(controller);
		
		// Set window title
		setTitle(Translations.getInstance(this).getText(this, "938"));
    }
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int aId) {
		Dialog result = null;
		
		AlertDialog.Builder builder = null;
		LayoutInflater inflater = null;
		View layout = null;
		
		switch(aId) {
			case 4: // Open change time dialog
				
				builder = new AlertDialog.Builder(this);
				
				// Check settings whether using system time picker is accepted or not
				if (SettingsStore.getInstance(this).isBlindMode()) {
					// In blind mode the system picker is used; the 0:00 start is replaced in
					// onPrepareDialog.
					systemTimeDialog = new TimePickerDialog(this, this, 0, 0, !SettingsStore.getInstance(this).isAmPm());
					result = systemTimeDialog;
				}
				else {
					inflater = getLayoutInflater();
					
					layout = inflater.inflate(R.layout.sd_time_picker_dialog,  null);
					builder.setView(layout);

					okButton = (Button)layout.findViewById(R.id.sd_tp_dialog_ok);
					okButton.setOnClickListener(this);
					okButton.setText(Translations.getInstance(this).getText(this, "530"));
					
					timePicker = (SDTimerPicker)layout.findViewById(R.id.timePicker1);
			        timePicker.setTwelveHourMode(SettingsStore.getInstance(this).isAmPm());
			
					// Not cancelable, so the dialog is closed only by the OK button when the
					// picker has a value.
					builder.setCancelable(false);
					customTimeDialog = builder.create();
					
					result = customTimeDialog;
				}
				break;
			case 5:
				// Error dialog
				if (errorDialog == null) {
					builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setPositiveButton("Ok", this);

					errorDialog = builder.create();
					errorDialog.setTitle("Error");
					errorDialog.setMessage(errorMessage);
				}
				result = errorDialog;
				break;
			case 6:
				// Prepare SMS dialog
				builder = new AlertDialog.Builder(this);
				builder.setMessage("Send SMS to " + SettingsStore.getInstance(this).getReceiverNameSms()
				        + "\n" + smsBody)
						.setCancelable(false)
						.setPositiveButton(Translations.getInstance(this).getText(this, "926"),
								this)
						.setNegativeButton(Translations.getInstance(this).getText(this, "927"),
								new CancelFinishListener(this));

				smsDialog = builder.create();
				result = smsDialog;
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		this.controller.release(); // release the controller
		ActivityTracker.instance.untrackActivity(this);
		
		super.onDestroy();
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int aId, Dialog aDialog) {
		switch (aId) {
			case 4: // Update the picker time
				// Check settings whether using system time picker is accepted or not
				if (SettingsStore.getInstance(this).isBlindMode()) {
					// Which branch runs must match the one taken in onCreateDialog; a changed
					// blind mode setting leaves the other field null.
					systemTimeDialog.updateTime(this.hour, this.minute);
				}
				else {
					timePicker.setTime(this.hour, this.minute);
				}
		        break;
			case 5:
				errorDialog.setTitle("Error");
				errorDialog.setMessage(errorMessage);
				break;
			case 6:
				smsDialog.setMessage("Send SMS to " + SettingsStore.getInstance(this).getReceiverNameSms()
				        + "\n" + this.smsBody);
				break;
			default:
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
	 */
	@Override
	protected void onPrepareDialog(int aId, Dialog aDialog, Bundle aArgs) {
		onPrepareDialog(aId, aDialog);
	}

	/** 
	 * (non-Javadoc) 
	 * @see android.app.Activity#onResume()
	 */
	@Override
    protected void onResume() {
		ContextHolder.setActivity(this);
		// Set again because leaving the screen may change the orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

	    super.onResume();
	    
	    // Resets the back-press state so each visit starts fresh.
	    exitRequested = false;
	    backHandled = false;
	    this.controller.refresh();
    }
    
    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
	/**
	 * Callback message used by OK button inside time picker dialog
	 * (non-Javadoc)
	 * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
	 */
	@Override
	public void onTimeSet(TimePicker aTimePicker, int aHour, int aMinute) {
		this.controller.onTimeSet(
			null,
			aHour,
			aMinute);
	}

}
