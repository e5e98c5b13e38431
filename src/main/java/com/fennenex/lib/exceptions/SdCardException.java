package com.fennenex.lib.exceptions;

/**
 * Thrown when the external SD-Card is not mounted or its data folder cannot be created.
 */
public final class SdCardException extends Exception {
    /**
     * The message states which SD-Card condition failed.
     */
    public SdCardException(String message) {
        super(message);
    }
}
