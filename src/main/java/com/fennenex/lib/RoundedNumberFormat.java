/*
 * Formats numbers by delegating to a default NumberFormat held inside. formatFloat first rounds
 * half-up to this object's maximum fraction digits and turns grouping off on the delegate, and
 * those settings stay in effect for later format calls. Parsing always yields null.
 */
package com.fennenex.lib;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public final class RoundedNumberFormat extends NumberFormat {
    private NumberFormat numberFormat;

    public RoundedNumberFormat()
    {
        numberFormat = NumberFormat.getInstance();
    }

    public final String formatFloat(float value) {
        numberFormat.setMaximumFractionDigits(getMaximumFractionDigits());
        numberFormat.setGroupingUsed(false);

        // new BigDecimal(float) uses the float's exact binary value; 0.15f is slightly above 0.15,
        // so with one fraction digit it becomes 0.2.
        BigDecimal bd = new BigDecimal(value).setScale(getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP);
        return numberFormat.format(bd.doubleValue());
    }

    @Override
    public final StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
        // Uses whatever digits and grouping the delegate has at the time, so output can differ
        // before and after the first formatFloat call.
        return numberFormat.format(value, buffer, field);
    }

    @Override
    public final StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
        return numberFormat.format(value, buffer, field);
    }

    @Override
    public final Number parse(String string, ParsePosition position) {
        // Parsing is not supported
        return null;
    }
}
