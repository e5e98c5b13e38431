/*
 * Checked exception carrying only a message; it adds no fields or behaviour.
 */
package com.fennenex.lib.exceptions;

public final class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
