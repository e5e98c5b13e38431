/*
 * Computes a dose from the given values as a correction part and a second part, and returns the
 * worked steps as text plus an optional warning. The two parts and their sum are also left in
 * static fields read through getFormula and getTotal. These are reset at the start of each
 * calculate call, so they must be read after it and are shared by all callers.
 */
package com.fennenex.lib;

import android.content.Context;

import com.fennenex.lib.strings.Translations;

public final class BolusCalculator {

    /**
     * Rounded doses joined by "+"; cleared again when the sum is below 0.5 or negative.
     */
    private static String formula = "";
    /**
     * Set only when both doses are non-zero; a single dose leaves it empty.
     */
    private static String total = "";

    public static String getFormula() {
        return formula;
    }

    public static String getTotal() {
        return total;
    }

    /**
     * Returns null when glucose is exactly zero or carbs is not positive; otherwise returns a
     * two-element array with the steps text first and a warning or "" second.
     */
    public static String[] calculate(float glucose, float carbs, float unit, float carbUnit,
                                     float correctionFactor, Context context) {
        formula = "";
        total = "";
        String[] result;
        if (Float.compare(glucose, 0.0f) == 0) {
            result = null;
        } else if (carbs <= 0.0f) {
            result = null;
        } else {
            // Glucose unit 0 uses the 65 threshold and any other unit uses 3.6; below it only the
            // warning is returned, and formula and total stay empty.
            if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
                if (glucose < 65.0f) {
                    return new String[]{"",
                            Translations.getInstance(context).getTextWithOneArg(context, "5117", "65mg/dl")};
                }
            } else if (glucose < 3.6f) {
                return new String[]{"",
                        Translations.getInstance(context).getTextWithOneArg(context, "5117", "3,6mmol/l")};
            }
            // Each input is rounded to two decimals by formatting, a decimal comma becomes a
            // point, and the text is parsed back, so the later arithmetic works on the same values
            // the text shows.
            float glucoseF = Float.parseFloat(FormatUtils.formatTwoDecimals(glucose).replace(',', '.'));
            float carbsF = Float.parseFloat(FormatUtils.formatTwoDecimals(carbs).replace(',', '.'));
            float unitF = Float.parseFloat(FormatUtils.formatTwoDecimals(unit).replace(',', '.'));
            float carbUnitF = Float.parseFloat(FormatUtils.formatTwoDecimals(carbUnit).replace(',', '.'));
            float correctionFactorF = Float.parseFloat(FormatUtils.formatTwoDecimals(correctionFactor).replace(',', '.'));
            String str = "";
            float correctionDose = 0.0f;
            if (unitF > 0.0f) {
                float dif = glucoseF - carbsF;
                // Example: glucose 180, carbs 100 and unit 40 give (180 - 100) / 40 = 2; glucose
                // below carbs gives a negative part, which still enters the sum.
                correctionDose = Float.parseFloat(FormatUtils.formatOneDecimal(dif / unitF).replace(',', '.'));
                if (correctionDose != 0.0f) {
                    str = Translations.getInstance(context).getText(context, "39") + "\r\n";
                    str = str + "(" + FormatUtils.formatTwoDecimals(glucoseF) + " - " + FormatUtils.formatTwoDecimals(carbsF)
                            + ") : " + FormatUtils.formatTwoDecimals(unitF)
                            + " = " + FormatUtils.formatOneDecimal(correctionDose);
                    formula = FormatUtils.formatOneDecimal(correctionDose);
                }
            }
            float carbDose = 0.0f;
            if (correctionFactorF > 0.0f) {
                // Example with carbUnit 3 and correctionFactor 2: 6 when the exchange unit is on,
                // 1.5 otherwise; a negative result adds no text but still counts in the sum.
                if (ProfileSettings.getInstance(context).isExchangeUnitEnabled()) {
                    carbDose = Float.parseFloat(FormatUtils.formatOneDecimal(carbUnitF * correctionFactorF).replace(',', '.'));
                    if (carbDose >= 0.0f) {
                        str = str + "\r\n" + Translations.getInstance(context).getText(context, "5116") + "\r\n";
                        str = str + FormatUtils.formatTwoDecimals(carbUnitF) + " x " + FormatUtils.formatTwoDecimals(correctionFactorF) + " = " + FormatUtils.formatOneDecimal(carbDose);
                        if (formula.length() > 0) {
                            formula = formula + "+";
                        }
                        formula = formula + FormatUtils.formatOneDecimal(carbDose);
                    }
                } else {
                    carbDose = Float.parseFloat(FormatUtils.formatOneDecimal(carbUnitF / correctionFactorF).replace(',', '.'));
                    if (carbDose >= 0.0f) {
                        str = str + "\r\n" + Translations.getInstance(context).getText(context, "5116") + "\r\n";
                        str = str + FormatUtils.formatTwoDecimals(carbUnitF) + " / " + FormatUtils.formatTwoDecimals(correctionFactorF) + " = " + FormatUtils.formatOneDecimal(carbDose);
                        if (formula.length() > 0) {
                            formula = formula + "+";
                        }
                        formula = formula + FormatUtils.formatOneDecimal(carbDose);
                    }
                }
            }
            if (carbDose != 0.0f && correctionDose != 0.0f) {
                total = FormatUtils.formatOneDecimal(correctionDose + carbDose);
                str = str + "\r\n" + Translations.getInstance(context).getText(context, "5124") + "\r\n";
                str = str + FormatUtils.formatOneDecimal(correctionDose) + " + " + FormatUtils.formatOneDecimal(carbDose) + " = " + total;
            }
            // Sums under 0.5 drop all text; with the 2 + 1.5 example the sum 3.5 keeps it, and the
            // result is the text with an empty warning.
            if (carbDose + correctionDose < 0.5f) {
                str = "";
                formula = "";
                total = "";
            }
            // Above 30 the text is kept and warning 5118 is added; a negative sum returns only the
            // low-glucose warning.
            if (correctionDose + carbDose > 30.0f) {
                result = new String[]{str, Translations.getInstance(context).getText(context, "5118")};
            } else if (correctionDose + carbDose < 0.0f) {
                formula = "";
                total = "";
                if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
                    result = new String[]{"",
                            Translations.getInstance(context).getTextWithOneArg(context, "5117", "65 mg/dl")};
                } else {
                    result = new String[]{"",
                            Translations.getInstance(context).getTextWithOneArg(context, "5117", "3,6 mmol/l")};
                }
            } else {
                result = new String[]{str, ""};
            }
        }
        return result;
    }
}
