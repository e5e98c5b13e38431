/*
 * Reads diary entries day by day through a shared DiaryReader and reduces them into SummaryData
 * objects for statistics screens. loadSummary picks an hour window from a settings bit set, opens
 * a new reader and hands over to calculateSummary, which walks every entry of every day collecting
 * glucose readings, range counts, dash markers, insulin, diet and weight sums, and optionally
 * interpolated hourly values. loadRangeSummary and loadWeightSummary reuse the existing reader
 * after resetDay and collect value pairs from type 6 records or one weight per day.
 * getErrorMessage needs a reader set by one of the load methods first, and getStatus reflects only
 * the latest loadSummary call.
 */
package com.fennenex.lib.stats;

import android.content.Context;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.GlucoseFormatter;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.exceptions.SdCardException;
import com.fennenex.lib.messwert.DiaryReader;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SummaryBuilder {
    private DiaryReader reader; // used to read the diary entries day by day
    /**
     * Result code of the last reader.open in loadSummary, or ResultCode.ERROR when opening threw
     * SdCardException; the other load methods leave it unchanged.
     */
    private int _eC;

    /**
     * Expects reader to be opened already and drains it, looping until nextDay returns false, so a
     * second call on the same opened reader finds no days left.
     */
    private SummaryData calculateSummary(final Context context) {
	float valueSum = 0; // measured and interpolated values
	float lastValue = 0;
	int lastHour = 0;
	boolean longActing = false;
	int inter = 0; // number of interpolated values
	float powerValueSum = 0;
	float measuredSum = 0; // measured values only
	int count = 0;
	// Slots 0 to 3 count readings below target bound 0, below bound 2, below bound 3, and all
	// others.
	final int[] rangeCounters = { 0, 0, 0, 0 };
	// Sentinels for min and max; when no reading is counted both are reset to 0 further down.
	float min = 2.1474836E9F;
	float max = -2.1474836E9F;
	int doubleDashCount = 0;
	int dashCount = 0;
	int days = 0; // days with type 4 or type 5 entries
	int weightCount = 0;
	int dietDays = 0;
	float diet = 0;
	float normalSum = 0;
	float starSum = 0;
	float altSum = 0;
	float altStarSum = 0;
	float weightSum = 0;

	// Every positive reading in read order, with timestamps holding the matching key at the same
	// index.
	final Vector valuesOverOneDay = new Vector();
	final Vector timestamps = new Vector();
	final Vector firstValues = new Vector();
	final Vector secondValues = new Vector();

	while (reader.nextDay()) {
	    // remaining() is read once per day and used as the entry count for getEntry(j).
	    final int itemsPerDay = reader.remaining();
	    boolean hasInsulin = false;
	    boolean hasDiet = false;

	    // Loop through all records of one day
	    for (int j = 0; j < itemsPerDay; j++) {
		final RecordTable entry = reader.getEntry(j);

		final Record actValue = RecordTable.getRecordType1(entry);
		final Record bsMessure = RecordTable.getRecordType2(entry);

		if (actValue != null) {
		    // get current value
		    final float currentValue = GlucoseFormatter
			    .parseGlucoseValue(actValue.getValue());

		    // Only readings that parse above zero enter the glucose statistics; diet, insulin and
		    // weight below are still collected for every entry.
		    if (currentValue > 0) {
			// count values marked with "--" or "-"
			if (bsMessure != null) {
			    // The type 2 record is checked first, then the reading itself; "--" is tested
			    // before "-" because "--" also contains "-", so each entry adds to at most one
			    // counter.
			    final String temp = bsMessure.getValue();
			    if (temp.indexOf("--") >= 0) {
				doubleDashCount++;
			    } else if (temp.indexOf("-") >= 0) {
				dashCount++;
			    } else if (actValue.getValue().indexOf("--") >= 0) {
				doubleDashCount++;
			    } else if (actValue.getValue().indexOf("-") >= 0) {
				dashCount++;
			    }
			} else if (actValue.getValue().indexOf("--") >= 0) {
			    doubleDashCount++;
			} else if (actValue.getValue().indexOf("-") >= 0) {
			    dashCount++;
			}

			// count different ranges (low, normal, high, very
			// high);
			if (currentValue < GlucoseFormatter.getTargetBound(0,
				context)) {
			    rangeCounters[0]++;
			} else if (currentValue < GlucoseFormatter
				.getTargetBound(2, context)) {
			    rangeCounters[1]++;
			} else if (currentValue < GlucoseFormatter
				.getTargetBound(3, context)) {
			    rangeCounters[2]++;
			} else {
			    rangeCounters[3]++;
			}

			if (currentValue < min) {
			    min = currentValue;
			}
			if (currentValue > max) {
			    max = currentValue;
			}

			// valueSum also receives interpolated values, while measuredSum and powerValueSum hold
			// only real readings, so the average and grade include interpolation but the standard
			// deviation does not.
			valueSum += currentValue;
			count++;
			powerValueSum += (currentValue * currentValue);
			measuredSum += currentValue;
			valuesOverOneDay.add(Float.valueOf(currentValue));

			// Key is date part times 10000 plus time; for example count 3 and version 1430 give
			// 31430, and the 10000L keeps the product in long arithmetic.
			timestamps.add(Long.valueOf(entry.getCount() * 10000L
				+ entry.getVersion()));

			if (SettingsStore.getInstance(context)
				.isHba1cInterpolating()) {
			    // Version holds hours and minutes, so 1430 gives hour 14.
			    final int currentHour = entry.getVersion() / 100;

			    // add hourly values between the last and the
			    // current reading
			    if (lastHour > 0) {
				int lower;
				int higher;

				// A later reading in an earlier hour is taken as crossing midnight; last 22 and
				// current 3 give lower 0 and higher 5, a gap of 5.
				if (lastHour > currentHour) {
				    // gap across midnight
				    lower = 0;
				    higher = 24 - lastHour + currentHour;
				} else {
				    higher = currentHour;
				    lower = lastHour;
				}

				// Hourly values are added only for gaps over 3 hours; from hour 8 to 12 with 100
				// then 140, k runs 9 to 11 adding 110, 120 and 130 and raising inter by 3.
				if (higher - lower > 3) {
				    int limit;
				    // When the reading fell and the previous entry had long acting insulin, a
				    // first ramp covers getBolusDuration hours from lower+1; lastValue then
				    // becomes currentValue, so the second loop adds flat currentValue values from
				    // limit+1 up to higher-1.
				    if (currentValue < lastValue && longActing) {
					int k = lower + 1;
					limit = ProfileSettings.getInstance(
						context).getBolusDuration()
						+ k;
					for (; k < limit; k++) {
					    valueSum = (float) (k - lower)
						    / (limit - lower)
						    * (currentValue - lastValue)
						    + lastValue + valueSum;
					    inter++;
					}
					final Record record4 = RecordTable
						.getRecordType4(entry);
					if (record4 != null) {
					    GlucoseFormatter
						    .parseValueRange(record4
							    .getValue());
					}
					lastValue = currentValue;
				    } else {
					// Without the long acting case a single linear ramp runs from lower+1 to
					// higher-1.
					limit = lower;
				    }

				    for (int k = limit + 1; k <= higher - 1; k++) {
					valueSum += (float) (k - limit)
						/ (higher - limit)
						* (currentValue - lastValue)
						+ lastValue;
					inter++;
				    }
				}
			    }

			    // Both branches store the current hour and value as the start of the next gap;
			    // longActing is true only when the type 4 value parses to nonzero.
			    final Record longActingRecord = RecordTable
				    .getRecordType4(entry);
			    if (longActingRecord != null) {
				longActing = GlucoseFormatter
					.parseValueRange(longActingRecord
						.getValue()) != 0;
				lastHour = currentHour;
				lastValue = currentValue;
			    } else {
				longActing = false;
				lastHour = currentHour;
				lastValue = currentValue;
			    }
			}
		    }
		} else if (bsMessure != null) {
		    // An entry with only a type 2 record still counts its dash markers.
		    final String temp = bsMessure.getValue();
		    if (temp.indexOf("--") >= 0) {
			doubleDashCount++;
		    } else if (temp.indexOf("-") >= 0) {
			dashCount++;
		    }
		}

		final Record dietRecord = RecordTable.getRecordType3(entry);
		if (dietRecord != null) {
		    diet += GlucoseFormatter.parseValueRange(dietRecord
			    .getValue());
		    hasDiet = true;
		}

		final Record record4 = RecordTable.getRecordType4(entry);
		if (record4 != null) {
		    // A '*' in the value sends the amount to the star sum, otherwise to the normal sum;
		    // type 5 records below are split the same way into the alt sums.
		    if (record4.getValue().indexOf('*') >= 0) {
			starSum += GlucoseFormatter.parseValueRange(record4
				.getValue());
		    } else {
			normalSum += GlucoseFormatter.parseValueRange(record4
				.getValue());
		    }
		    hasInsulin = true;
		}

		final Record record5 = RecordTable.getRecordType5(entry);
		if (record5 != null) {
		    if (record5.getValue().indexOf('*') >= 0) {
			altStarSum += GlucoseFormatter.parseValueRange(record5
				.getValue());
		    } else {
			altSum += GlucoseFormatter.parseValueRange(record5
				.getValue());
		    }
		    hasInsulin = true;
		}

		// get weight
		final Record weightRecord = RecordTable.getRecordType9(entry);
		if (weightRecord != null) {
		    weightCount++;
		    weightSum += FormatUtils.parseLeadingFloat(weightRecord
			    .getValue());
		}
	    }

	    // dietDays counts days with any type 3 record and days counts days with any type 4 or type
	    // 5 record; they are the divisors of the per day averages.
	    if (hasDiet) {
		dietDays++;
	    }
	    if (hasInsulin) {
		days++;
	    }
	}

	float hba1c;
	float variance;
	float average;
	if (count > 0) {
	    // Population standard deviation sqrt((sum of squares minus sum squared over n) over n);
	    // readings 100 and 120 give sqrt((24400 - 24200) / 2) = 10.
	    variance = count > 1 ? (float) Math.sqrt((powerValueSum
		    - measuredSum * measuredSum / count) / count) : 0;
	    // Grade is (average + 100) / 36, so an average of 152 gives 7.
	    hba1c = (valueSum / (count + inter) + 100) / 36;
	    average = valueSum / (count + inter);
	} else {
	    average = 0;
	    variance = 0;
	    hba1c = 0;
	}

	final float totalSum = altSum + altStarSum + normalSum + starSum;
	// Daily insulin total per average converted weight; 40 units a day and an average of 80 give
	// 0.5, and 0 when any divisor input is missing.
	final float avgWeight = days > 0 && weightCount > 0 && weightSum > 0
		? totalSum / days
			/ (FormatUtils.convertWeight(weightSum, context) / weightCount)
		: 0;

	if (count == 0) {
	    max = 0;
	    min = 0;
	}

	// convert units if needed
	if (ProfileSettings.getInstance(context).getGlucoseUnit() == 1) {
	    max = FormatUtils.convertUnits(max, context);
	    min = FormatUtils.convertUnits(min, context);
	    average = FormatUtils.convertUnits(average, context);
	    variance = FormatUtils.convertUnits(variance, context);
	}

	final SummaryData stats = new SummaryData();
	stats.setDoubleDashCount(doubleDashCount);
	stats.setDashCount(dashCount);
	if (max == -2.1474836E9F) {
	    stats.setMaxValue(0);
	} else {
	    stats.setMaxValue(max);
	}
	if (min == 2.1474836E9F) {
	    stats.setMinValue(0);
	} else {
	    stats.setMinValue(min);
	}
	stats.setGrade(hba1c);
	stats.setCount(count);
	stats.setStdDev(variance);
	stats.setAverage(average);
	if (dietDays > 0) {
	    stats.setDailyAverage(diet / dietDays);
	} else {
	    stats.setDailyAverage(0);
	}
	if (days > 0) {
	    stats.setNormalAverage(normalSum / days);
	    stats.setStarAverage(starSum / days);
	    stats.setAltAverage(altSum / days);
	    stats.setAltStarAverage(altStarSum / days);
	    stats.setTotal(totalSum / days);
	} else {
	    stats.setNormalAverage(0);
	    stats.setStarAverage(0);
	    stats.setAltAverage(0);
	    stats.setAltStarAverage(0);
	    stats.setTotal(0);
	}
	if (weightCount > 0) {
	    stats.setWeightAverage(weightSum / weightCount);
	} else {
	    stats.setWeightAverage(0);
	}
	stats.setRatio(avgWeight);
	stats.setReadings(valuesOverOneDay);
	stats.setTimestamps(timestamps);
	stats.setFirstValues(firstValues);
	stats.setSecondValues(secondValues);

	// fillDistribution fills graph with four percentages and its result becomes the selected flag.
	final Vector graph = new Vector();
	stats.setSelected(fillDistribution(graph, rangeCounters));
	stats.setDistribution(graph);

	return stats;
    }

    /**
     * Calculates the percentage distribution of the readings over the low,
     * normal, high and very high range.
     */
    private static boolean fillDistribution(final Vector graph,
	    final int[] counters) {
	boolean isSelected = false;
	int sum = 0; // sum of all ranges
	int kSum = 0; // sum of the percent values
	int k = 0; // percent value

	int max = -1; // initial max value
	int maxKey = -1; // key for current max value (necessary for correcting
	// the percent values if the entire sum != 100

	// add all values to get ranges sum
	for (int i = 0; i < counters.length; i++) {
	    sum += counters[i];
	}

	// With sum 0 this factor is infinite but unused, because that branch adds four zeros.
	final float factor = 100 / (float) sum; // for percent calculation

	if (sum == 0) {
	    for (int i = 0; i < counters.length; i++) {
		graph.add(Integer.valueOf(0));
	    }
	} else {

	    // calculate percent and store them in vector
	    for (int i = 0; i < counters.length; i++) {
		// Rounds to the nearest whole percent.
		k = (int) (factor * counters[i] + 0.5f); // calculate percent

		kSum += k; // store sum for later

		// Strict comparison keeps the earliest index among equal percentages.
		if (k > max) { // store max value for correction of whole sum
		    // == 100
		    maxKey = i;
		    max = k;
		}
		graph.add(Integer.valueOf(k));
	    }

	    // Puts the rounding remainder on the largest slot so the four values total 100; counts 1,
	    // 1, 1, 0 give 33 each, kSum 99, and slot 0 becomes 34.
	    graph.set(maxKey, 100 - kSum + max);
	    isSelected = true; // return boolean that we have some values
	}

	return isSelected; // true if this time period has any readings
    }

    public final SummaryData loadSummary(final Calendar startDate,
	    final Calendar endDate, final Context context) {
	// Always starts with a new reader, unlike the other load methods which reuse one.
	reader = new DiaryReader();

	int start = 0;
	int end = 0;

	// Start date is moved to 12:00 of its day before opening.
	final Calendar d = TimeUtils.toCalendar(
		TimeUtils.dateKey(startDate), 12, 0, 0);

	// The first set bit in the order 0x0002 to 0x0100 picks the hour window; 0x0002 takes -1 to
	// 2401, each other bit runs from a profile time to one before the next, and with none set both
	// stay 0.
	if ((SettingsStore.getInstance(context).getBloodSugarMeasurementCount() & 0x0002) != 0) {
	    start = -1;
	    end = 2401;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0004) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeBeforeBreakfast();
	    end = ProfileSettings.getInstance(context).getTimeAfterBreakfast() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0008) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeAfterBreakfast();
	    end = ProfileSettings.getInstance(context).getTimeBeforeLunch() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0010) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeBeforeLunch();
	    end = ProfileSettings.getInstance(context).getTimeAfterLunch() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0020) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeAfterLunch();
	    end = ProfileSettings.getInstance(context).getTimeBeforeDinner() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0040) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeBeforeDinner();
	    end = ProfileSettings.getInstance(context).getTimeAfterDinner() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0080) != 0) {
	    start = ProfileSettings.getInstance(context).getTimeAfterDinner();
	    end = ProfileSettings.getInstance(context).getNightStart() - 1;
	} else if ((SettingsStore.getInstance(context)
		.getBloodSugarMeasurementCount() & 0x0100) != 0) {
	    start = ProfileSettings.getInstance(context).getNightStart();
	    end = ProfileSettings.getInstance(context).getTimeBeforeBreakfast() - 1;
	}

	final Vector types = new Vector();
	types.add(Integer.valueOf(1));

	_eC = ResultCode.OK;
	try {
	    // Only an exception ends the call early; any returned code is stored and the summary is
	    // still calculated.
	    _eC = reader.open(d, endDate, start, end, context);
	} catch (final SdCardException e) {
	    _eC = ResultCode.ERROR;

	    // Callers get null here and can read ResultCode.ERROR from getStatus.
	    return null;
	}

	return calculateSummary(context);
    }

    public final String getErrorMessage() {
	// reader is null until one of the load methods has run.
	return reader.getErrorMessage();
    }

    public final int getStatus() {
	return _eC;
    }

    public final SummaryData loadRangeSummary(final Calendar startDate,
	    final Calendar endDate, final Context context) {
	// A reused reader is reset to its first day before opening the new range.
	if (reader == null) {
	    reader = new DiaryReader();
	} else {
	    reader.resetDay();
	}

	final Vector types = new Vector();
	types.add(Integer.valueOf(9));

	try {
	    // Hour bounds -1 and -1 are passed; an SdCardException yields an empty SummaryData whose
	    // secondary fields keep the constructor value -1.
	    reader.open(startDate, endDate, -1, -1, context);
	} catch (final SdCardException e) {
	    return new SummaryData();
	}

	RecordTable entry;
	long minute;

	final Vector chartData = new Vector();
	final Vector save1 = new Vector();
	final Vector save2 = new Vector();
	float max = Float.MIN_VALUE;
	float min = Float.MAX_VALUE;
	float save3 = Float.MIN_VALUE;
	float save4 = Float.MAX_VALUE;

	float save5 = 0;
	float save6 = 0;
	int save7 = 0;

	// fill vector and convert to integer
	while (reader.nextDay()) {
	    final int size = reader.remaining();
	    for (int i = 0; i < size; i++) {
		entry = reader.getEntry(i);

		// get minutes of this day
		minute = entry.getVersion() != -1 ? entry
			.getVersion() : 0;
		// long arithmetic for the date part
		minute += entry.getCount() * 10000L;

		if (RecordTable.getRecordType6(entry) != null) {
		    float day1 = 0;
		    float day2 = 0;

		    chartData.add(Long.valueOf(minute));

		    final String value = RecordTable.getRecordType6(entry)
			    .getValue();
		    // Splits the value into up to three digit runs separated by single non-digits;
		    // "120/80" gives 120 in group 1 and 80 in group 3.
		    final Pattern p = Pattern
			    .compile("^(\\d*)(\\D?)(\\d*)(\\D?)(\\d*)$");
		    final Matcher match = p.matcher(value);

		    // does it fit?
		    if (match.find()) {
			day1 = FormatUtils.parseLeadingFloat(match.group(1));
			day2 = FormatUtils.parseLeadingFloat(match.group(3));
			save1.add(Float.valueOf(day1));
			save2.add(Float.valueOf(day2));

			save5 += day1;
			save6 += day2;
		    }
		    // A value that does not match leaves day1 and day2 at 0, which still enter min, max
		    // and the count, but nothing is added to save1 or save2.
		    save4 = Math.min(save4, day1);
		    save3 = Math.max(save3, day1);
		    min = Math.min(min, day2);
		    max = Math.max(max, day2);

		    save7++;
		}
	    }
	}

	final SummaryData stats = new SummaryData();
	stats.setCount(save7);
	// Sentinels still unchanged mean no record updated them, so 0 is stored instead.
	if (save3 == Float.MIN_VALUE) {
	    stats.setMaxValue(0);
	} else {
	    stats.setMaxValue(save3);
	}
	if (save4 == Float.MAX_VALUE) {
	    stats.setMinValue(0);
	} else {
	    stats.setMinValue(save4);
	}
	if (max == Float.MIN_VALUE) {
	    stats.setMaxSecondary(0);
	} else {
	    stats.setMaxSecondary(max);
	}
	if (min == Float.MAX_VALUE) {
	    stats.setMinSecondary(0);
	} else {
	    stats.setMinSecondary(min);
	}
	stats.setFirstValues(save1);
	stats.setSecondValues(save2);
	stats.setTimestamps(chartData);

	if (save7 > 0) {
	    // Both averages are rounded to whole numbers and divided by all counted records, including
	    // non-matching ones.
	    stats.setAverage(Math.round(save5 / save7));
	    stats.setSecondaryAverage(Math.round(save6 / save7));
	} else {
	    stats.setAverage(0);
	    stats.setSecondaryAverage(0);
	}

	return stats;
    }

    public final SummaryData loadWeightSummary(final Calendar startDate,
	    final Calendar endDate, final Context context) {
	// Same reader reuse rule as loadRangeSummary.
	if (reader == null) {
	    reader = new DiaryReader();
	} else {
	    reader.resetDay();
	}

	final Vector types = new Vector();
	types.add(Integer.valueOf(9));

	try {
	    reader.open(startDate, endDate, -1, -1, context);
	} catch (final SdCardException e) {
	    return new SummaryData();
	}

	final Vector timestamps = new Vector();
	final Vector values = new Vector();
	float max = Float.MIN_VALUE;
	float min = Float.MAX_VALUE;
	float avg = 0;
	int count = 0;

	float weight;
	long minute;
	while (reader.nextDay()) {
	    // Days without entries are skipped before getEntry(0).
	    if (reader.remaining() == 0) {
		continue;
	    }

	    // Only the first entry of each day is checked for a weight record.
	    final RecordTable entry = reader.getEntry(0);

	    // get minutes of this day
	    minute = entry.getCount() * 10000L;

	    final Record weightRecord = RecordTable.getRecordType9(entry);

	    if (weightRecord != null) {
		timestamps.add(Long.valueOf(minute));

		// gibt es eine weight, convert String to float
		weight = FormatUtils.parseLeadingFloat(weightRecord.getValue());
		values.add(Float.valueOf(weight));

		count++;
		avg += weight;
		min = Math.min(min, weight);
		max = Math.max(max, weight);
	    }
	}

	final SummaryData stats = new SummaryData();

	if (count > 0) {
	    stats.setAverage(avg / count);
	} else {
	    stats.setAverage(0);
	}
	stats.setCount(count);
	if (max == Float.MIN_VALUE) {
	    stats.setMaxValue(0);
	} else {
	    stats.setMaxValue(max);
	}
	if (min == Float.MAX_VALUE) {
	    stats.setMinValue(0);
	} else {
	    stats.setMinValue(min);
	}
	// The weights are wrapped into a ChartSeries by setChartData.
	stats.setChartData(values);
	stats.setTimestamps(timestamps);

	return stats;
    }
}
