package com.fennenex.lib.devices.bt;

import android.content.Intent;

/**
 * Handler for bluetooth related intents
 */
public interface IntentHandler {

    /**
     * Handle a bluetooth related intent
     *
     * @param intent Intent to handle
     */
    void handleIntent(Intent intent);

}
