/*
 * Stand-in part: what an NFC glucose meter stand-in offers over NfcV (ISO 15693); the meters
 * can't be had here. The host's NfcV shadow (src/test) hands each transceive command to it.
 */
package com.fennenex.stubs.meters;

public interface NfcVMeter {

    /** The tag's answer to one command frame. */
    byte[] transceive(byte[] command);
}
