package com.fennenex.lib.stats;

import android.content.Context;
import android.widget.TextView;

import com.fennenex.lib.FormatUtils;

import java.util.Vector;

/**
 * Computes and applies axis labels for chart legends.
 */
public final class AxisLabeler {

    /**
     * Selects a "nice" 5-step set of axis labels that covers the values in
     * {@code chartData}.
     *
     * @param chartData value vector (may be empty)
     * @param factor    base unit the label step is a multiple of
     * @param step      out-parameter, value of the axis origin
     * @param increment out-parameter, value one step above the highest label
     * @param defaults  fallback labels when {@code chartData} is empty
     * @param yLabels   view slots to set the labels in (size 5)
     * @param format    format type passed to
     *                  {@link com.fennenex.lib.FormatUtils#formatByType}
     * @param context   context for number formatting
     */
    public static void setAxisLabels(final Vector chartData, final int factor,
	    final int[] step, final int[] increment, final String[] defaults,
	    final TextView[] yLabels, final int format, final Context context) {
	// Start values that any real reading replaces; max of -1 assumes readings are not below -1.
	float max = -1;
	float min = Float.MAX_VALUE;
	int increment1 = 1;
	int increment2 = 1;
	int increment3 = 1;

	if (chartData.size() == 0) {
	    yLabels[0].setText(defaults[0]);
	    yLabels[1].setText(defaults[1]);
	    yLabels[2].setText(defaults[2]);
	    yLabels[3].setText(defaults[3]);
	    yLabels[4].setText(defaults[4]);
	    // When there is no data the default top label must parse as an integer, or this throws
	    // NumberFormatException.
	    increment[0] = Integer.parseInt(defaults[4]);
	} else {
	    for (int i = 0; i < chartData.size(); i++) {
		max = Math.max(((Float) chartData.elementAt(i)).floatValue(),
			max);
		min = Math.min(((Float) chartData.elementAt(i)).floatValue(),
			min);
	    }

	    final float delta = max - min;

	    // Six steps should span the data range; a flat range uses twice the factor instead, so the
	    // step is never zero.
	    final float idealFactor = (delta == 0 ? factor * 2 : delta) / 6;

	    if (idealFactor >= factor * 5) {
		// grow the step until six steps cover the maximum
		for (int i = 1;; i++) {
		    if (i < 6) {
			increment3 = i * 5 * factor;
		    } else {
			// Past i = 5 the step grows in tens of factor: with factor 1, i = 6 gives 30 and i = 7
			// gives 40.
			increment3 = (i - 3) * 10 * factor;
		    }

		    // Rounds the origin down to a multiple of the step, e.g. min 47 with step 10 gives 40.
		    step[0] = (int) min - (int) min % increment3;

		    if (step[0] + increment3 * 6 >= max) {
			break;
		    }
		}
	    } else if (idealFactor < factor * 5 && idealFactor >= factor * 3) {
		increment3 = factor * 5;

		// calc first possible value
		step[0] = (int) min - (int) min % increment3;
		int max2 = step[0] + 6 * increment3;

		// If one step less still covers max, the origin moves down so the data sits inside the
		// labels.
		if (increment3 + max < max2) {
		    step[0] -= increment3;
		} else {
		    // Otherwise shift the origin up by factor until six steps reach max.
		    while (max2 < max) {
			step[0] += factor;
			max2 += factor;
		    }
		}
	    } else {
		increment3 = (int) idealFactor + 1;

		if (increment3 % factor != 0) {
		    // Rounds the step up to a multiple of factor, e.g. 7 with factor 5 becomes 10.
		    increment3 += (factor - increment3 % factor);
		}

		step[0] = (int) min - (int) min % increment3;

		increment2 = step[0] + 6 * increment3;

		if (increment3 + max < increment2) {
		    step[0] -= increment3;
		} else {
		    while (increment2 < max) {
			step[0] += factor;
			increment2 += factor;
		    }
		}
	    }

	    // Labels start one step above the origin; increment ends one step above the fifth label.
	    increment1 = step[0];

	    increment1 += increment3;
	    yLabels[0].setText(FormatUtils.formatByType(
		    String.valueOf(increment1), format, context));
	    increment1 += increment3;
	    yLabels[1].setText(FormatUtils.formatByType(
		    String.valueOf(increment1), format, context));
	    increment1 += increment3;
	    yLabels[2].setText(FormatUtils.formatByType(
		    String.valueOf(increment1), format, context));
	    increment1 += increment3;
	    yLabels[3].setText(FormatUtils.formatByType(
		    String.valueOf(increment1), format, context));
	    increment1 += increment3;
	    yLabels[4].setText(FormatUtils.formatByType(
		    String.valueOf(increment1), format, context));
	    increment1 += increment3;
	    increment[0] = increment1;
	}
    }

}
