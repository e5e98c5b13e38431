package com.fennenex.lib.stats;

/**
 * Helpers for inspecting individual bits within an integer bit set.
 */
public final class BitFlags {

    /**
     * Returns {@code true} when the given {@code bit} (zero based, lowest bit
     * is {@code 0}) is set inside {@code value}.
     */
    public static boolean isBitSet(final int value, final int bit) {
	// Bit must lie in 0..31; Java masks the shift count to five bits, so bit 32 tests bit 0 again.
	return (value & (1 << bit)) != 0;
    }

    /**
     * Alias of {@link #isBitSet(int, int)}: returns {@code true} when
     * {@code value} has {@code bit} set.
     */
    public static boolean hasBit(final int value, final int bit) {
	// Same test as isBitSet; the two must stay identical if either changes.
	return (value & (1 << bit)) != 0;
    }
}
