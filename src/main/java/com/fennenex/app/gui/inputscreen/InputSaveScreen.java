/*
 * Drives one input session of InputScreenActivity: setEntry hands a RecordTable to the
 * InputScreenView root page, and the session ends with either cancelInput, which finishes with
 * RESULT_CANCELED, or saveInput, which turns the visible fields into Item lists, stores them
 * through MonthMesswertHandler.applyChanges and records the last mode values. Both endings clear
 * the InputListAdapter cache and unlock NamedMutex.forDb(). While saving, a length-1 mode value
 * outside the configured SMS limits can prepare an SmsSender; the caller checks isAlertRequired
 * and calls clearNotifier to send it.
 */
package com.fennenex.app.gui.inputscreen;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TimePicker;

import com.fennenex.app.gui.inputscreen.adapter.InputListAdapter;
import com.fennenex.app.gui.lib.navbar.NavigationController;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.SmsSender;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Item;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Session;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

import java.util.Vector;

/**
 * Page of an input screen activity.
 */
@SuppressWarnings("deprecation")
public final class InputSaveScreen extends NavigationController
									implements TimePickerDialog.OnTimeSetListener {
	private RecordTable		entry;
	/**
	 * Set only inside saveInput from the confirm-SMS setting, and forced false when no receiver
	 * number is configured.
	 */
	private boolean					alertRequired;
	private SmsSender				notifier;
	private InputScreenActivity 	activity;
	private InputScreenView			inputView;
	
	/**
	 * Constructor.
	 */
	public InputSaveScreen(InputScreenActivity view) {
		super(view);
		this.alertRequired = false;
		this.activity 		= view;
		this.inputView 		= new InputScreenView(activity, this);
		this.inputView.setFadingEdgeLength(0);
		this.setRootPage(inputView);
	}
	
	/**
	 * Refresh input screen.
	 */
	public final void refreshInput() {
		this.inputView.updateSelectedName();
	}
	
	/**
	 * Show time picker.
	 * 
	 * @param time Current time
	 */
	public final void showTimePicker(int time) {
		activity.setTime(time);
		activity.showDialog(4);
	}
	
	/**
	 * Set input.
	 * 
	 * @param entry2 Entry
	 * @param time Time
	 * @param menu Menu
	 */
	public final void setEntry(RecordTable entry2, String time, int menu) {
		this.entry 	= entry2;
		
		this.inputView.addItem(entry2, time, menu);
	}
	
	/**
	 * Discard input screen.
	 */
	public final void cancelInput() {
		InputListAdapter.clearCache();
		this.entry = null;
		final Intent intent = new Intent();
		this.activity.setResult(Activity.RESULT_CANCELED, intent);
		this.activity.finish();
		NamedMutex.forDb().unlock();
	}
	
	/**
	 * Adopt input screen.
	 */
	public final int saveInput() {
		InputListAdapter.clearCache();
		
		Vector elemArray = this.inputView.getItems();
		// entry1 collects fields whose type is 1 and starts from the current RecordTable; rawEntry
		// collects all other fields and starts from MonthMesswertHandler's current entry.
		Session entry1  	= new Session(entry);
		Session rawEntry	= new Session(MonthMesswertHandler.getInstance(this.activity).getCurrentEntry());
		
		entry1.setRevision(this.inputView.getItemCount());
		rawEntry.setRevision(-1);
		
		AppLogger.getInstance();
		AppLogger.logError(getClass().getSimpleName(), "adoptInput");
		AppLogger.getInstance();
		AppLogger.logStackTrace(getClass().getSimpleName());
		String lastBzVal = null;
		String lastBeVal = null;
		int lastTime	 = -1;
		
		for(Object tempObj : elemArray) {// for all entries
			FieldDefinition temp = (FieldDefinition)tempObj;
			
			// Fields with this index value are skipped entirely, neither stored nor remembered.
			if(temp.getIndex() != -1412567295) {
				// item that is not visible
				if(temp.isVisible() != true) {
					// A hidden mode field is not stored, but a non-empty value still updates
					// lastBzVal (length 1) or lastBeVal (length 3); lastTime stays unchanged, so
					// these values are saved only if a visible mode field also set it.
					if(	(temp.getIndex() == Element.MODE_1)
					  ||(temp.getIndex() == Element.MODE_0)) {
						
						if ( (temp.getValue().length() > 0)
						   &&(temp.getLength()==1)) {
							lastBzVal = temp.getValue();
						}
						else if ( (temp.getValue().length() > 0)
							    &&(temp.getLength()==3)) {
							lastBeVal = temp.getValue();
						}
					}
					continue;
				}
				
				// add entry to list
				final Item listItem = new Item();
				listItem.setFlag(temp.getType());
				listItem.setNumber(temp.getLength());
				AppLogger.getInstance();
				AppLogger.logError(getClass().getSimpleName(), "adoptInput. Type: " + listItem.getNumber() + "; Value: " + temp.getValue() );
				
				// set the different entry mode values
				if(	(temp.getIndex() == Element.MODE_1)
				  ||(temp.getIndex() == Element.MODE_0)) {
					// lastTime records the view's item count, not a clock reading; it stays -1
					// unless a visible mode field of length 1 or 3 is seen.
					if(temp.getLength() == 1) {
						lastBzVal = temp.getValue();
						lastTime  = this.inputView.getItemCount();
						if(lastBzVal != null && !lastBzVal.equals("")) {
							final int tempVal = (int) GlucoseFormatter.parseGlucoseValue(FormatUtils.convertIntegerUnits(lastBzVal, this.activity));
							if(tempVal > 0){
								// notify about threshold crossing
								final int minVal = Integer.parseInt(SettingsStore.getInstance(this.activity).getLimitMinSms());
								final int maxVal = Integer.parseInt(SettingsStore.getInstance(this.activity).getLimitMaxSms());
								// An alert needs both limits positive, max above min, and the
								// value strictly outside them: with limits 70 and 180, a value of
								// 200 or 60 qualifies while 70 or 180 does not. Limits that are
								// not integer strings make parseInt throw NumberFormatException.
								if(		minVal > 0
									&&	maxVal > 0
									&&  maxVal > minVal
									&&(	tempVal<minVal
									   ||tempVal>maxVal)) {
									
									this.alertRequired = SettingsStore.getInstance(this.activity).isConfirmSms();
									final String name = SettingsStore.getInstance(this.activity).getReceiverNameSms();
									final String num  = SettingsStore.getInstance(this.activity).getReceiverNumberSms();
									final String patientName  = SettingsStore.getInstance(this.activity).getPatientNameSms();
									
									if(		num!=null
										&&	num.length()>0){
										final String numForDialer = num.replaceAll("-", "");
										
										// unit 0 is mg/dl
										String unit = " mg/dl";
										if(ProfileSettings.getInstance(this.activity).getGlucoseUnit()!=0) {
											unit = " mmol/l";
										}
										
										// The text built from key 255, the receiver name, the
										// patient name and the signed value with its unit is
										// stored on the activity and in a new SmsSender; nothing
										// is sent until clearNotifier.
										String msg = Translations.getInstance(this.activity).getTextWithThreeArgs(this.activity, "255", name, patientName,FormatUtils.convertSignedNumber(String.valueOf(tempVal),this.activity)+unit);
										this.activity.setSmsBody(msg);
										this.notifier = new SmsSender(numForDialer, msg);
									}
									else {
										this.alertRequired = false;
									}
								}
							}
						}
					}
					else if(temp.getLength() == 3) {
						lastBeVal = temp.getValue();
						lastTime  = this.inputView.getItemCount();
					}
					listItem.setText(temp.getValue());
				}
				else if(temp.getIndex() == Element.MODE_3) {
					// Only NONE, FALSE and other values are told apart here: FALSE maps to
					// FALSE_TEXT and any other value to TRUE_TEXT.
					if(temp.getDecimals() == Element.NONE) {
						listItem.setText("");
					} else if(temp.getDecimals() == Element.FALSE) {
						listItem.setText(Element.FALSE_TEXT);
					} else {
						listItem.setText(Element.TRUE_TEXT);
					}
				}
				else if(temp.getIndex() == Element.MODE_2) {
					// A decimals value of -1 means no choice; otherwise it is used directly as an
					// index into getChoices(), so it must be in range.
					if(temp.getDecimals() == -1) {
						listItem.setText("");
					} else {
						listItem.setText((String)temp.getChoices().elementAt((temp.getDecimals())));
					}
				}
				if(temp.getType()==1) {
					// insert entry
					entry1.addItem(listItem);
				}
				else {
					// insert raw entry
					rawEntry.addItem(listItem);
				}
			}
		}
		
		// replace entry
		final int resultCode = MonthMesswertHandler.getInstance(this.activity).applyChanges(entry1,rawEntry,this.activity, true);
		
		// save last value
		if(lastTime >= 0) {
			if(lastBzVal==null) {
				lastBzVal="";
			}
			if(lastBeVal==null) {
				lastBeVal="";
			}
			
			SettingsStore.getInstance(this.activity).setLastSavedBzValue(lastBzVal);
			SettingsStore.getInstance(this.activity).setLastSavedBeValue(lastBeVal);
			SettingsStore.getInstance(this.activity).setLastSavedValueTime(lastTime);
		}
		
		// reset settings
		DisplaySettings.getInstance().setHints(true);
		DisplaySettings.getInstance().setAnimationsEnabled(true);
		// The entry is dropped and the database mutex released only after applyChanges returns, so
		// the store is updated while the lock is held.
		this.entry = null;
		NamedMutex.forDb().unlock();
		return resultCode;
	}
	
	/**
	 * Changes only when saveInput finds an out-of-range value, so an earlier result persists
	 * across later saves.
	 */
	public final boolean isAlertRequired() {
		return this.alertRequired;
	}
	
	/**
	 * Sends the SmsSender built by saveInput; if no save on this object has built one, nothing
	 * happens.
	 */
	public final void clearNotifier() {
		if(notifier!=null) {
			notifier.send();
		}
	}

	@Override
	public final void onTimeSet(TimePicker view, int hour, int minute) {
		// The picked time is packed as hour*100+minute, so 14:05 becomes 1405, and passed to
		// removeItem.
		inputView.removeItem((hour*100+minute));
	}
}
