package com.fennenex.lib.licence;

import java.math.BigInteger;

/**
 * The unscaled whole number under a ScaledNumber.
 */
public class NumberBase {

    /**
     * The value, 0 unless a constructor sets it.
     */
    BigInteger value = BigInteger.ZERO;

    NumberBase() {
    }

    /**
     * A negative int gives a negative value, and widening never loses digits.
     */
    NumberBase(final int value) {
        this.value = BigInteger.valueOf(value);
    }
}
