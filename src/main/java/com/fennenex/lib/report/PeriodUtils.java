/*
 * Converts the stored trend period setting to a day count and tests single bits in a flag word.
 */
package com.fennenex.lib.report;

import android.content.Context;

import com.fennenex.lib.SettingsStore;

public final class PeriodUtils {

    // Maps the configured trend period flag to days, -1 for an unknown flag
    public static int getPeriodDays(final Context context) {
        // Each setting is one bit, from 2 for one day to 512 for 365 days; zero or any mix of bits
        // gives -1.
        switch (SettingsStore.getInstance(context).getTrendPeriod()) {
            case 2: {
                return 1;
            }
            case 4: {
                return 7;
            }
            case 8: {
                return 14;
            }
            case 16: {
                return 30;
            }
            case 32: {
                return 45;
            }
            case 64: {
                return 60;
            }
            case 128: {
                return 90;
            }
            case 256: {
                return 180;
            }
            case 512: {
                return 365;
            }
            default: {
                return -1;
            }
        }
    }

	/**
	 * flag is a bit position, not a mask, and the shift binds before &: isFlagSet(5, 2) tests 5 &
	 * 4 and returns true.
	 */
	public static boolean isFlagSet(final int flags, final int flag) {
		return (flags & 1 << flag) != 0;
	}

	public static boolean hasFlag(final int flags, final int flag) {
		return (flags & 1 << flag) != 0;
	}

}
