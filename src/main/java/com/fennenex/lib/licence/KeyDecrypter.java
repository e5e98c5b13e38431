package com.fennenex.lib.licence;

/**
 * Reversible scrambling of the licence values: a value is combined bit by bit (XOR) with a key, so
 * the same step with the same key gives the value back. encrypt uses the key of the last decrypt
 * on this instance, at first the key of the stored subscription dates (LicenseSyncer,
 * LicenceChecker).
 */
public final class KeyDecrypter {

    private long key = -5778714999045242274L;

    /**
     * The key is kept for later encrypt calls. XOR with the same key twice gives the value back: 5
     * ^ 3 = 6, and 6 ^ 3 = 5.
     */
    public final long decrypt(final long value, final long key) {
        this.key = key;
        return value ^ key;
    }

    public final long encrypt(final long value) {
        return value ^ this.key;
    }
}
