/*
 * Holds a phone number and message and sends them as one SMS through the default SmsManager,
 * without delivery callbacks.
 */
package com.fennenex.lib;

import android.telephony.SmsManager;

public final class SmsSender {
    private String phoneNumber;
    private String message;
    
    public SmsSender(String phoneNumberIn, String messageIn) {
        phoneNumber = phoneNumberIn;
        message = messageIn;
    }
    
    public final void send() {
        SmsManager sms = SmsManager.getDefault();
        
        try {
            // Any exception is swallowed, so a failed send gives the caller no sign.
            sms.sendTextMessage(phoneNumber, null, message, null, null);
        }
        catch (Exception e) {
        }
    }
}
