package com.fennenex.lib.licence;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Arbitrary-precision whole number (java.math.BigInteger) for the licence arithmetic, optionally
 * shown with a number of decimal places.
 */
public final class BigNumber {

    private final BigInteger value;

    /**
     * Decimal places used by toString; 0 for a whole number.
     */
    private final int scale;

    public BigNumber(final long value) {
        this(BigInteger.valueOf(value), 0);
    }

    /**
     * The number's whole value is shown with scale decimals. For example, 12345 with scale 2
     * prints "123.45".
     */
    BigNumber(final NumberBase number, final int scale) {
        this(number.value, scale);
    }

    private BigNumber(final BigInteger value, final int scale) {
        this.value = value;
        this.scale = scale;
    }

    /**
     * Returns this to the power exponent, modulo modulus.
     */
    public final BigNumber modPow(final BigNumber exponent, final BigNumber modulus) {
        // The result always has scale 0, whatever the scales of the inputs. BigInteger throws
        // ArithmeticException for a modulus that is not positive.
        return new BigNumber(this.value.modPow(exponent.value, modulus.value), 0);
    }

    /**
     * The low 64 bits of the value.
     */
    public final long toLong() {
        // Higher bits are dropped, so larger values wrap, sign included.
        return this.value.longValue();
    }

    @Override
    public final String toString() {
        return new BigDecimal(this.value, this.scale).toPlainString();
    }
}
