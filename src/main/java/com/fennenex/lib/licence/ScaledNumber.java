package com.fennenex.lib.licence;

/**
 * BigNumber with a certain scale.
 */
public final class ScaledNumber extends NumberBase {

    /**
     * The scale of this number.
     */
    int scale = 1;

    /**
     * Creates an empty {@code ScaledNumber}.
     */
    ScaledNumber() {
    }

    /**
     * Creates a {@code ScaledNumber} whose base is initialised with 1.
     * 
     * @param b
     *            unused marker argument.
     */
    ScaledNumber(final byte b) {
        // The byte argument only selects this constructor; the base is initialised with 1.
        super(1);
    }

    @Override
    public final String toString() {
        // Formats through a BigNumber built from this number and its scale.
        return new BigNumber(this, scale).toString();
    }
}
