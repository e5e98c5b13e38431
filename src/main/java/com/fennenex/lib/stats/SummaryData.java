package com.fennenex.lib.stats;

import com.fennenex.lib.layout.ChartSeries;

import java.util.Calendar;
import java.util.Vector;

public final class SummaryData {
    private Calendar startDate;
    private Calendar endDate;
    private int count;
    private float average;
    private float maxValue;
    private float minValue;
    private Vector distribution;
    private boolean selected;
    private float stdDev;

    private float weightAverage;

    private int dashCount;
    private int doubleDashCount;
    private float grade;
    private Vector firstValues;
    private Vector secondValues;

    private ChartSeries chartData;
    private float maxSecondary;
    private float minSecondary;
    private float secondaryAverage;

    private Vector readings;
    private float dailyAverage;

    private float normalAverage;
    private float starAverage;
    private float altAverage;
    private float altStarAverage;
    private float total;
    private float ratio;

    private Vector timestamps;

    /**
     * Distribution starts as four zeros, one per range, so callers can read it without any data.
     */
    public SummaryData() {
	distribution = new Vector();
	distribution.add(Integer.valueOf(0));
	distribution.add(Integer.valueOf(0));
	distribution.add(Integer.valueOf(0));
	distribution.add(Integer.valueOf(0));

	readings = new Vector();
	timestamps = new Vector();

	// -1 marks secondary values as not set; loadRangeSummary replaces them, with 0 when there were
	// no readings.
	minSecondary = -1;
	maxSecondary = -1;
	secondaryAverage = -1;
    }

    /** Getter for property endDate. */
    public final Calendar getEndDate() {
	return endDate;
    }

    /** Getter for property count. */
    public final int getCount() {
	return count;
    }

    /** Setter for property maxValue. */
    public final void setMaxValue(final float maxValue) {
	this.maxValue = maxValue;
    }

    /** Setter for property count. */
    public final void setCount(final int count) {
	this.count = count;
    }

    /**
     * @param startDate
     *            the startDate to set
     */
    public final void setStartDate(final Calendar startDate) {
	this.startDate = startDate;
    }

    /**
     * @param distribution
     *            the distribution to set
     */
    public final void setDistribution(final Vector distribution) {
	this.distribution = distribution;
    }

    /**
     * @param selected
     *            the selected to set
     */
    public final void setSelected(final boolean selected) {
	this.selected = selected;
    }

    /** Getter for dashCount */
    public final int getDashCount() {
	return dashCount;
    }

    /** Setter for minValue */
    public final void setMinValue(final float minValue) {
	this.minValue = minValue;
    }

    /** Setter for property endDate. */
    public final void setEndDate(final Calendar endDate) {
	this.endDate = endDate;
    }

    /**
     * @param readings
     *            the readings to set
     */
    public final void setReadings(final Vector readings) {
	this.readings = readings;
    }

    /**
     * @return the doubleDashCount
     */
    public final int getDoubleDashCount() {
	return doubleDashCount;
    }

    /** Setter for property average. */
    public final void setAverage(final float average) {
	this.average = average;
    }

    /**
     * @param timestamps
     *            the timestamps to set
     */
    public final void setTimestamps(final Vector timestamps) {
	this.timestamps = timestamps;
    }

    /** Setter for dashCount */
    public final void setDashCount(final int dashCount) {
	this.dashCount = dashCount;
    }

    /** Getter for maxValue */
    public final float getMaxValue() {
	return maxValue;
    }

    /** Setter for chartData */
    public final void setChartData(final Vector chartData) {
	final ChartSeries data = new ChartSeries();
	data.values = chartData;

	this.chartData = data;
    }

    public final void setSecondaryAverage(final float secondaryAverage) {
	this.secondaryAverage = secondaryAverage;
    }

    /**
     * @param doubleDashCount
     *            the doubleDashCount to set
     */
    public final void setDoubleDashCount(final int doubleDashCount) {
	this.doubleDashCount = doubleDashCount;
    }

    /** Getter for minValue */
    public final float getMinValue() {
	return minValue;
    }

    /**
     * @param firstValues
     *            the firstValues to set
     */
    public final void setFirstValues(final Vector firstValues) {
	this.firstValues = firstValues;
    }

    /** Setter for grade */
    public final void setGrade(final float grade) {
	this.grade = grade;
    }

    /** Getter for property average. */
    public final float getAverage() {
	return average;
    }

    /**
     * @param secondValues
     *            the secondValues to set
     */
    public final void setSecondValues(final Vector secondValues) {
	this.secondValues = secondValues;
    }

    /** Setter for stdDev */
    public final void setStdDev(final float stdDev) {
	this.stdDev = stdDev;
    }

    /** Getter for property secondaryAverage. */
    public final float getSecondaryAverage() {
	return secondaryAverage;
    }

    /** Setter for weightAverage */
    public final void setWeightAverage(final float weightAverage) {
	this.weightAverage = weightAverage;
    }

    /** Getter for grade */
    public final float getGrade() {
	return grade;
    }

    /** Setter for ratio */
    public final void setRatio(final float ratio) {
	this.ratio = ratio;
    }

    /** Getter for stdDev */
    public final float getStdDev() {
	return stdDev;
    }

    /**
     * @param dailyAverage
     *            the dailyAverage to set
     */
    public final void setDailyAverage(final float dailyAverage) {
	this.dailyAverage = dailyAverage;
    }

    /**
     * @return the weightAverage
     */
    public final float getWeightAverage() {
	return weightAverage;
    }

    /** Setter for normalAverage */
    public final void setNormalAverage(final float normalAverage) {
	this.normalAverage = normalAverage;
    }

    /**
     * @return the ratio
     */
    public final float getRatio() {
	return ratio;
    }

    /** Setter for starAverage */
    public final void setStarAverage(final float starAverage) {
	this.starAverage = starAverage;
    }

    /**
     * @return the dailyAverage
     */
    public final float getDailyAverage() {
	return dailyAverage;
    }

    /** Setter for altAverage */
    public final void setAltAverage(final float altAverage) {
	this.altAverage = altAverage;
    }

    /**
     * @return the normalAverage
     */
    public final float getNormalAverage() {
	return normalAverage;
    }

    /** Setter for altStarAverage */
    public final void setAltStarAverage(final float altStarAverage) {
	this.altStarAverage = altStarAverage;
    }

    /**
     * @return the starAverage
     */
    public final float getStarAverage() {
	return starAverage;
    }

    /** Setter for total */
    public final void setTotal(final float total) {
	this.total = total;
    }

    /**
     * @return the altAverage
     */
    public final float getAltAverage() {
	return altAverage;
    }

    /** Setter for maxSecondary */
    public final void setMaxSecondary(final float maxSecondary) {
	this.maxSecondary = maxSecondary;
    }

    /**
     * @return the altStarAverage
     */
    public final float getAltStarAverage() {
	return altStarAverage;
    }

    /** Setter for minSecondary */
    public final void setMinSecondary(final float minSecondary) {
	this.minSecondary = minSecondary;
    }

    /**
     * @return the total
     */
    public final float getTotal() {
	return total;
    }

    /** Getter for distribution */
    public final Vector getDistribution() {
	return distribution;
    }

    /** Getter for readings */
    public final Vector getReadings() {
	return readings;
    }

    /** Getter for property startDate. */
    public final Calendar getStartDate() {
	return startDate;
    }

    /** Getter for property chartData. */
    public final ChartSeries getChartData() {
	return chartData;
    }

    /** Getter for property timestamps. */
    public final Vector getTimestamps() {
	return timestamps;
    }

    /** Getter for property firstValues. */
    public final Vector getFirstValues() {
	return firstValues;
    }

    /** Getter for property secondValues. */
    public final Vector getSecondValues() {
	return secondValues;
    }

    /** Getter for property maxSecondary. */
    public final float getMaxSecondary() {
	return maxSecondary;
    }

    /** Getter for property minSecondary. */
    public final float getMinSecondary() {
	return minSecondary;
    }
}
