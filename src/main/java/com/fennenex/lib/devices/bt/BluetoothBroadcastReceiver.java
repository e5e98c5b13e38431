/*
 * Forwards each broadcast Intent to the IntentHandler passed to the constructor. The Context is
 * dropped, so the handler sees only the Intent.
 */
package com.fennenex.lib.devices.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver
 */
public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    private IntentHandler handler;

    /**
     * Constructor
     *
     * @param handler Bluetooth intent handler
     */
    public BluetoothBroadcastReceiver(IntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.handleIntent(intent);
    }

}
