package com.fennenex.lib.bluetooth;

import android.content.Intent;

/**
 * Result holder that is preserved during an asynchronous event.
 *
 * 
 */
public final class BluetoothResult {
    /**
     * Status code
     */
    private int status;

    /**
     * The intent
     */
    private Intent intent;

    /**
     * Error message
     */
    private String errorMessage;

    /**
     * Flag that indicated wether the operation was successful
     */
    private boolean successful;

    /**
     * Notify flag
     */
    private boolean notifyEnabled = true;

    /**
     * Sets the status
     * @param n the status
     */
    public void setStatus(final int n) {
        status = n;
    }

    /**
     * Sets the intent
     * @param n the intent
     */
    public void setIntent(final Intent n) {
        // Also used to carry a stored timestamp for the device response.
        intent = n;
    }

    /**
     * Sets the error message
     * @param n the error message
     */
    public void setErrorMessage(final String n) {
        errorMessage = n;
    }

    /**
     * Flag that indicated wether the operation was successful
     * @param n the successful flag
     */
    public void setSuccessful(final boolean n) {
        successful = n;
    }

    /**
     * Returns true if the operation was successful
     * @return true if successful, otherwise false
     */
    public boolean getSuccessful() {
        return successful;
    }

    /**
     * Returns the error message
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the notify flag
     * @param n the notify flag
     */
    public void setNotifyEnabled(final boolean n) {
        notifyEnabled = n;
    }

    /**
     * Returns the intent
     * @return the intent
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * Gets the status code
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets the notify flag
     * @return the notify flage
     */
    public boolean getNotifyEnabled() {
        return notifyEnabled;
    }
}
