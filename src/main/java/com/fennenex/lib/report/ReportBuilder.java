/*
 * Builds the trend ReportSummary from the diary. createReport opens a DiaryReader over two periods
 * of the configured length ending yesterday, limited to a time-of-day window chosen from the
 * measurement-count setting. buildSummary walks that range day by day and computes, for the
 * earlier and the later period, measurement frequency per day, an HbA1c estimate from the mean
 * value, the population standard deviation and the average postprandial rise. It then grades the
 * later period against configured thresholds and compares it with the earlier one. getStatus and
 * getErrorMessage report how opening the reader went.
 */
package com.fennenex.lib.report;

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
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

public final class ReportBuilder {

    /**
     * Created by createReport; getErrorMessage reads it, so it must not be called before
     * createReport.
     */
    private DiaryReader dataSource;
    /**
     * ResultCode of the last createReport: OK, the reader's open result, or SD_CARD_ERROR.
     */
    private int status;

    public ReportBuilder() {
        super();
    }

    /**
     * Reads two periods of the configured length day by day; the figures of the
     * first period are kept when the second one begins and compared with it.
     */
    private static ReportSummary buildSummary(final DiaryReader diaryReader, final Calendar calendar, final Context context) {
        int valueCount = 0;
        float valueSum = 0.0f;
        float squareSum = 0.0f;
        float deviationSum = 0.0f;
        // Threshold table: row 0 frequency, 1 HbA1c, 2 standard deviation, 3 postprandial rise;
        // the columns are the very good, good and satisfactory limits read below.
        final float[][] array = new float[4][3];
        int measuredCount = 0;
        final ReportSummary summary = new ReportSummary();
        array[0][0] = SettingsStore.getInstance(context).getTrendFrequencyVeryGood();
        array[0][1] = SettingsStore.getInstance(context).getTrendFrequencyGood();
        array[0][2] = SettingsStore.getInstance(context).getTrendFrequencySatisfactory();
        array[1][0] = SettingsStore.getInstance(context).getTrendHba1cVeryGood();
        array[1][1] = SettingsStore.getInstance(context).getTrendHba1cGood();
        array[1][2] = SettingsStore.getInstance(context).getTrendHba1cSatisfactory();
        array[2][0] = SettingsStore.getInstance(context).getTrendStdDevVeryGood();
        array[2][1] = SettingsStore.getInstance(context).getTrendStdDevGood();
        array[2][2] = SettingsStore.getInstance(context).getTrendStdDevSatisfactory();
        array[3][0] = SettingsStore.getInstance(context).getTrendPpRangeVeryGood();
        array[3][1] = SettingsStore.getInstance(context).getTrendPpRangeGood();
        array[3][2] = SettingsStore.getInstance(context).getTrendPpRangeSatisfactory();
        // Bounds, in minutes, of the gap after a base reading within which a later reading counts
        // as postprandial.
        final int ppSeaMin = SettingsStore.getInstance(context).getPpSeaMin();
        final int ppSeaMax = SettingsStore.getInstance(context).getPpSeaMax();
        final int periodDays = PeriodUtils.getPeriodDays(context);
        final Calendar boundary = Calendar.getInstance();
        // The later period starts periodDays before now, taken to the day through TimeUtils; with
        // 14 days and the range starting 28 days back, the first 14 nextDay calls belong to the
        // earlier period.
        boundary.setTimeInMillis(boundary.getTimeInMillis() - periodDays * 86400000L);
        final Calendar currentPeriodStart = TimeUtils.toCalendar(TimeUtils.dateKey(boundary), 0, 0, 0);
        final Calendar day = Calendar.getInstance();
        // day starts at the range start passed in and moves 24 hours per nextDay call, so the
        // boundary test counts calls rather than reading entry dates.
        day.setTimeInMillis(calendar.getTimeInMillis());
        int daysWithValues = 0;
        float baseValue = 0.0f;
        float previousFrequency = 0.0f;
        int baseTime = 0;
        // Nonzero while a base reading waits for its postprandial partner; together with baseTime
        // and baseValue it carries over from one day to the next and across the period boundary.
        int awaitingPostprandial = 0;
        float previousStdDev = 0.0f;
        float previousPpRise = 0.0f;
        float ppRiseSum = 0.0f;
        int ppCount = 0;
        int previousPpCount = 0;
        float previousHba1c = 0.0f;
        while (diaryReader.nextDay()) {
            // Whole days since the epoch, from seconds; both indexes are computed the same way, so
            // equality marks the day the later period begins.
            final int dayIndex = (int) (day.getTime().getTime() / 1000L) / 86400;
            final int boundaryIndex = (int) (currentPeriodStart.getTime().getTime() / 1000L) / 86400;
            // At the boundary the earlier period's figures are frozen into the previous values and
            // every accumulator is reset, so the figures after the loop cover only the later
            // period.
            if (dayIndex == boundaryIndex) {
                if (valueCount > 0) {
                    if (valueCount > 1) {
                        // Population standard deviation from sums: deviationSum holds the sum of
                        // values and squareSum the sum of squares, so 100 and 140 give sqrt((29600
                        // - 240*240/2)/2) = 20.
                        previousStdDev = (float) Math.sqrt((squareSum - deviationSum * deviationSum / valueCount) / valueCount);
                    }
                    // HbA1c estimate from the mean rounded to a whole number: a mean of 159.6
                    // rounds to 160 and gives (160 + 100) / 36 = 7.22.
                    previousHba1c = ((int) (valueSum / valueCount + 0.5f) + 100.0f) / 36.0f;
                    if (daysWithValues > 0) {
                        // Counted entries per period day, e.g. 28 over 14 days gives 2.0.
                        previousFrequency = (float) measuredCount / periodDays;
                    }
                }
                if (ppCount > 0) {
                    previousPpRise = ppRiseSum / ppCount;
                }
                squareSum = 0.0f;
                deviationSum = 0.0f;
                measuredCount = 0;
                ppRiseSum = 0.0f;
                daysWithValues = 0;
                // Kept so the postprandial trend can require pairs in both periods.
                previousPpCount = ppCount;
                ppCount = 0;
                valueSum = 0.0f;
                valueCount = 0;
            }
            final int remaining = diaryReader.remaining();
            boolean dayHasValues = false;
            for (int j = 0; j < remaining; ++j) {
                final RecordTable entry = diaryReader.getEntry(j);
                // Entries with no getRecordType1 record, or whose parsed value is not above zero,
                // add nothing.
                final Record recordType1 = RecordTable.getRecordType1(entry);
                if (recordType1 == null) {
                    continue;
                }
                final Record recordType3 = RecordTable.getRecordType3(entry);
                final int time = entry.getTime();
                final float value = GlucoseFormatter.parseGlucoseValue(recordType1.getValue());
                if (value <= 0.0f) {
                    continue;
                }
                if (awaitingPostprandial != 0) {
                    // minutes between the base measurement and this one, times given as hhmm
                    final int earlier = (time < baseTime) ? time : baseTime;
                    final int later = (time < baseTime) ? baseTime : time;
                    int minutes;
                    // The gap is the same whichever time comes first; 1130 to 1245 gives hours 0
                    // and rest 60 - 30 + 45 = 75, which carries to 1 hour 15, so 75 minutes, while
                    // 1210 to 1245 within one hour gives 35.
                    if (earlier / 100 == later / 100) {
                        minutes = later % 100 - earlier % 100;
                    } else {
                        int hours = later / 100 - earlier / 100 - 1;
                        int restMinutes = 60 - earlier % 100 + later % 100;
                        if (restMinutes >= 60) {
                            ++hours;
                            restMinutes -= 60;
                        }
                        minutes = hours * 60 + restMinutes;
                    }
                    // A reading inside the window closes the pair and adds its rise over the base;
                    // one beyond the maximum only cancels the wait, and one before the minimum
                    // leaves it pending.
                    if (minutes >= ppSeaMin && minutes <= ppSeaMax) {
                        ++ppCount;
                        awaitingPostprandial = 0;
                        ppRiseSum += value - baseValue;
                    }
                    if (minutes > ppSeaMax) {
                        awaitingPostprandial = 0;
                    }
                }
                // Checked after the pairing step, so one reading can close a pair and start the
                // next, and a qualifying reading also replaces a base still waiting. A base needs
                // a getRecordType3 record and a value from the target range minimum up to, but not
                // including, GlucoseFormatter.getTargetBound(3).
                if (value > 0.0f && recordType3 != null && GlucoseFormatter.getTargetBound(3, context) > value && value >= ProfileSettings.getInstance(context).getTargetRangeMin()) {
                    baseTime = time;
                    awaitingPostprandial = 1;
                    baseValue = value;
                }
                valueSum += value;
                ++valueCount;
                squareSum += value * value;
                // deviationSum is a plain sum of values, used only in the standard deviation.
                deviationSum = value + deviationSum;
                // Every non-skipped entry marks the day as having values, but only entries whose
                // raw value is not "-" or "--" count toward frequency.
                if (!recordType1.getValue().equals("-") && !recordType1.getValue().equals("--")) {
                    dayHasValues = true;
                    ++measuredCount;
                } else {
                    dayHasValues = true;
                }
            }
            if (dayHasValues) {
                ++daysWithValues;
            }
            day.setTimeInMillis(day.getTimeInMillis() + 86400000L);
        }
        float frequency;
        float stdDev;
        float hba1c;
        // Same formulas as at the boundary, now for the later period; with no values every figure
        // is zero.
        if (valueCount > 0) {
            final float deviation = squareSum - deviationSum * deviationSum / valueCount;
            if (valueCount > 1) {
                stdDev = (float) Math.sqrt(deviation / valueCount);
            } else {
                stdDev = 0.0f;
            }
            hba1c = ((int) (valueSum / valueCount + 0.5f) + 100.0f) / 36.0f;
            if (daysWithValues > 0) {
                frequency = (float) measuredCount / periodDays;
            } else {
                frequency = 0.0f;
            }
        } else {
            frequency = 0.0f;
            stdDev = 0.0f;
            hba1c = 0.0f;
        }
        float ppRise;
        if (ppCount > 0) {
            ppRise = ppRiseSum / ppCount;
        } else {
            ppRise = 0.0f;
        }
        // Frequency is rounded to a whole number before grading, so 2.4 grades as 2; only the very
        // good limit is a strict bound.
        final int roundedFrequency = (int) (0.5f + frequency);
        int frequencyGrade;
        if (roundedFrequency > array[0][0]) {
            frequencyGrade = 0;
        } else if (roundedFrequency >= array[0][1]) {
            frequencyGrade = 1;
        } else if (roundedFrequency >= array[0][2]) {
            frequencyGrade = 2;
        } else {
            frequencyGrade = 3;
        }
        // A trend needs both frequencies above zero after rounding; a change under 0.4 per day is
        // unchanged (trend 1, text 179), a rise is better (0, 180) and a fall is worse (2, 181).
        if ((int) (previousFrequency + 0.5) > 0 && roundedFrequency > 0) {
            if (Math.abs(previousFrequency - frequency) < 0.4) {
                summary.setFrequencyTrend(1);
                summary.setFrequencyText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "179", Translations.getInstance(context).getText(context, "187"), FormatUtils.formatOneDecimal(previousFrequency), FormatUtils.formatOneDecimal(frequency))));
            } else if (frequency > previousFrequency) {
                summary.setFrequencyTrend(0);
                summary.setFrequencyText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "180", Translations.getInstance(context).getText(context, "187"), FormatUtils.formatOneDecimal(previousFrequency), FormatUtils.formatOneDecimal(frequency))));
            } else {
                summary.setFrequencyTrend(2);
                summary.setFrequencyText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "181", Translations.getInstance(context).getText(context, "187"), FormatUtils.formatOneDecimal(previousFrequency), FormatUtils.formatOneDecimal(frequency))));
            }
        } else {
            summary.setFrequencyTrend(3);
            summary.setFrequencyText(FormatUtils.capitalize(Translations.getInstance(context).getText(context, "193")));
        }
        // Grade 4 marks no counted entries; the HbA1c and deviation grades below use the same
        // test.
        if (frequency > 0.0f) {
            summary.setFrequencyGrade(frequencyGrade);
        } else {
            summary.setFrequencyGrade(4);
        }
        // Both estimates are rounded to one decimal before grading and comparing: 7.22 becomes
        // 7.2.
        final float roundedPreviousHba1c = (int) (10.0f * previousHba1c + 0.5f) / 10.0f;
        final float roundedHba1c = (int) (10.0f * hba1c + 0.5f) / 10.0f;
        int hba1cGrade;
        // Lower is better here: a value below the very good limit grades 0, and one at or above
        // the satisfactory limit grades 3.
        if (roundedHba1c < array[1][0]) {
            hba1cGrade = 0;
        } else if (roundedHba1c < array[1][1]) {
            hba1cGrade = 1;
        } else if (roundedHba1c < array[1][2]) {
            hba1cGrade = 2;
        } else {
            hba1cGrade = 3;
        }
        // This and the deviation trend need a nonzero frequency in both periods; a difference
        // under 0.3 is unchanged and a drop is better.
        if (previousFrequency > 0.0f && frequency > 0.0f) {
            if (Math.abs(roundedPreviousHba1c - roundedHba1c) < 0.3) {
                summary.setHba1cTrend(1);
                summary.setHba1cText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "179", Translations.getInstance(context).getText(context, "188"), FormatUtils.formatOneDecimal(roundedPreviousHba1c), FormatUtils.formatOneDecimal(roundedHba1c))));
            } else if (roundedHba1c < roundedPreviousHba1c) {
                summary.setHba1cTrend(0);
                summary.setHba1cText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "180", Translations.getInstance(context).getText(context, "188"), FormatUtils.formatOneDecimal(roundedPreviousHba1c), FormatUtils.formatOneDecimal(roundedHba1c))));
            } else {
                summary.setHba1cTrend(2);
                summary.setHba1cText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "181", Translations.getInstance(context).getText(context, "188"), FormatUtils.formatOneDecimal(roundedPreviousHba1c), FormatUtils.formatOneDecimal(roundedHba1c))));
            }
        } else {
            summary.setHba1cTrend(3);
            summary.setHba1cText(FormatUtils.capitalize(Translations.getInstance(context).getText(context, "193")));
        }
        if (frequency > 0.0f) {
            summary.setHba1cGrade(hba1cGrade);
        } else {
            summary.setHba1cGrade(4);
        }
        int stdDevGrade;
        if (stdDev < array[2][0]) {
            stdDevGrade = 0;
        } else if (stdDev < array[2][1]) {
            stdDevGrade = 1;
        } else if (stdDev < array[2][2]) {
            stdDevGrade = 2;
        } else {
            stdDevGrade = 3;
        }
        if (previousFrequency > 0.0f && frequency > 0.0f) {
            // Deviation differences under 6.0, in the units the values are read in, count as
            // unchanged; a smaller deviation is better.
            if (Math.abs(previousStdDev - stdDev) < 6.0f) {
                summary.setStdDevTrend(1);
                final String formatGlucose = GlucoseFormatter.formatGlucose(previousStdDev, context);
                final String formatGlucose2 = GlucoseFormatter.formatGlucose(stdDev, context);
                summary.setStdDevText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "179", Translations.getInstance(context).getText(context, "189"), formatGlucose, formatGlucose2)));
            } else if (stdDev < previousStdDev) {
                summary.setStdDevTrend(0);
                final String formatGlucose3 = GlucoseFormatter.formatGlucose(previousStdDev, context);
                final String formatGlucose4 = GlucoseFormatter.formatGlucose(stdDev, context);
                summary.setStdDevText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "180", Translations.getInstance(context).getText(context, "189"), formatGlucose3, formatGlucose4)));
            } else {
                summary.setStdDevTrend(2);
                final String formatGlucose5 = GlucoseFormatter.formatGlucose(previousStdDev, context);
                final String formatGlucose6 = GlucoseFormatter.formatGlucose(stdDev, context);
                summary.setStdDevText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "181", Translations.getInstance(context).getText(context, "189"), formatGlucose5, formatGlucose6)));
            }
        } else {
            summary.setStdDevTrend(3);
            summary.setStdDevText(FormatUtils.capitalize(Translations.getInstance(context).getText(context, "193")));
        }
        if (frequency > 0.0f) {
            summary.setStdDevGrade(stdDevGrade);
        } else {
            summary.setStdDevGrade(4);
        }
        int ppGrade;
        // Postprandial limits are inclusive: a rise equal to the very good limit still grades 0.
        if (ppRise <= array[3][0]) {
            ppGrade = 0;
        } else if (ppRise <= array[3][1]) {
            ppGrade = 1;
        } else if (ppRise <= array[3][2]) {
            ppGrade = 2;
        } else {
            ppGrade = 3;
        }
        String previousRiseText;
        // Rises of zero or more are prefixed with "+"; negative ones are formatted as they are.
        if (previousPpRise < 0.0f) {
            previousRiseText = GlucoseFormatter.formatGlucose(previousPpRise, context);
        } else {
            previousRiseText = "+" + GlucoseFormatter.formatGlucose(previousPpRise, context);
        }
        String riseText;
        if (ppRise < 0.0f) {
            riseText = GlucoseFormatter.formatGlucose(ppRise, context);
        } else {
            riseText = "+" + GlucoseFormatter.formatGlucose(ppRise, context);
        }
        // Each label adds that period's pair count through text 192.
        final String previousRiseLabel = previousRiseText + " (" + Translations.getInstance(context).getTextWithOneArg(context, "192", FormatUtils.formatOneDecimal((float) previousPpCount)) + ")";
        final String riseLabel = riseText + " (" + Translations.getInstance(context).getTextWithOneArg(context, "192", String.valueOf(ppCount)) + ")";
        // A trend needs pairs in both periods; rises within 6.0 of each other are unchanged, and a
        // smaller rise is better.
        if (previousPpCount > 0 && ppCount > 0) {
            if (Math.abs(previousPpRise - ppRise) < 6.0f) {
                summary.setPostprandialTrend(1);
                summary.setPostprandialText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "179", Translations.getInstance(context).getText(context, "190"), previousRiseLabel, riseLabel)));
            } else if (ppRise < previousPpRise) {
                summary.setPostprandialTrend(0);
                summary.setPostprandialText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "180", Translations.getInstance(context).getText(context, "190"), previousRiseLabel, riseLabel)));
            } else {
                summary.setPostprandialTrend(2);
                summary.setPostprandialText(FormatUtils.capitalize(Translations.getInstance(context).getTextWithThreeArgs(context, "181", Translations.getInstance(context).getText(context, "190"), previousRiseLabel, riseLabel)));
            }
        } else {
            summary.setPostprandialTrend(3);
            summary.setPostprandialText(FormatUtils.capitalize(Translations.getInstance(context).getText(context, "193")));
        }
        // Grade 4 when the later period has no pairs, regardless of frequency.
        if (ppCount > 0) {
            summary.setPostprandialGrade(ppGrade);
        } else {
            summary.setPostprandialGrade(4);
        }
        return summary;
    }

    public final ReportSummary createReport(final Context context) {
        int endTime = 0;
        this.dataSource = new DiaryReader();
        final Calendar instance = Calendar.getInstance();
        // Range start is the day 2 * periodDays before now, so a 14-day period starts 28 days
        // back; the end below is yesterday at 23, 59, 59, which leaves today out.
        instance.setTimeInMillis(instance.getTimeInMillis() - PeriodUtils.getPeriodDays(context) * 2 * 86400000L);
        final Calendar calendar = TimeUtils.toCalendar(TimeUtils.dateKey(instance), 0, 0, 0);
        final Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(System.currentTimeMillis() - 86400000L);
        final Calendar calendar2 = TimeUtils.toCalendar(TimeUtils.dateKey(instance2), 23, 59, 59);
        int startTime;
        // The first set bit among 2, 4, 8 and 16 picks the hhmm window. With 2 it runs from -1 to
        // 2401, around every time of day. With 4, 8 or 16 it runs from one profile time up to the
        // next one minus 1. With none of these bits set, both bounds stay 0.
        if ((SettingsStore.getInstance(context).getTrendMeasurementCount() & 2) != 0) {
            startTime = -1;
            endTime = 2401;
        } else if ((SettingsStore.getInstance(context).getTrendMeasurementCount() & 4) != 0) {
            startTime = ProfileSettings.getInstance(context).getTimeAfterBreakfast();
            endTime = ProfileSettings.getInstance(context).getTimeBeforeLunch() - 1;
        } else if ((SettingsStore.getInstance(context).getTrendMeasurementCount() & 8) != 0) {
            startTime = ProfileSettings.getInstance(context).getTimeBeforeLunch();
            endTime = ProfileSettings.getInstance(context).getTimeBeforeDinner() - 1;
        } else if ((SettingsStore.getInstance(context).getTrendMeasurementCount() & 16) != 0) {
            startTime = ProfileSettings.getInstance(context).getTimeBeforeDinner();
            endTime = ProfileSettings.getInstance(context).getNightStart() - 1;
        } else {
            startTime = 0;
        }
        final Vector vector = new Vector();
        vector.add(1);
        vector.add(4);
        vector.add(3);
        this.status = ResultCode.OK;
        try {
            // The summary is built whatever status open returns; only SdCardException stops it,
            // with a null result, so callers check getStatus.
            this.status = this.dataSource.open(calendar, calendar2, startTime, endTime, context);
        } catch (SdCardException ex) {
            this.status = ResultCode.SD_CARD_ERROR;
            return null;
        }
        return (ReportSummary) buildSummary(this.dataSource, calendar, context);
    }

    public final String getErrorMessage() {
        return this.dataSource.getErrorMessage();
    }

    public final int getStatus() {
        return this.status;
    }
}
