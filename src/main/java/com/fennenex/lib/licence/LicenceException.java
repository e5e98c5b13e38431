/*
 * Checked exception that decodeLicence throws for any malformed licence code.
 */
package com.fennenex.lib.licence;

public final class LicenceException extends Exception {
    public LicenceException(String text) {
        super(text);
    }
}
