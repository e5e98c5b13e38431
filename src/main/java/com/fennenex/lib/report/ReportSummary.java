/*
 * Holds one trend report's result for four measures: measurement frequency, HbA1c estimate,
 * glucose standard deviation and postprandial rise. Each measure has a grade, a trend and a
 * display text. ReportBuilder fills it through the setters and callers read it through the
 * getters.
 */
package com.fennenex.lib.report;

/**
 * Grades run from 0 (best) to 3, 4 meaning no data. Trends are 0 better,
 * 1 unchanged, 2 worse and 3 no data.
 */
public final class ReportSummary {

    /**
     * Display texts, built by ReportBuilder from Translations text passed through
     * FormatUtils.capitalize.
     */
    private String frequencyText;
    private String hba1cText;
    private String stdDevText;
    private String postprandialText;
    /**
     * Grade and trend codes follow the table in the class comment; the setters store any int
     * without range checks.
     */
    private int frequencyGrade;
    private int frequencyTrend;
    private String frequencyNote;
    private int hba1cGrade;
    private int hba1cTrend;
    private String hba1cNote;
    private int stdDevGrade;
    private int stdDevTrend;
    private String stdDevNote;
    private int postprandialGrade;
    private int postprandialTrend;
    private String postprandialNote;

    /**
     * A new summary reads as no data everywhere, and the four display texts stay null until set;
     * buildSummary sets every grade, trend and text on each path.
     */
    public ReportSummary() {
        this.frequencyGrade = 4;
        this.frequencyTrend = 3;
        this.frequencyNote = "";
        this.hba1cGrade = 4;
        this.hba1cTrend = 3;
        this.hba1cNote = "";
        this.stdDevGrade = 4;
        this.stdDevTrend = 3;
        this.stdDevNote = "";
        this.postprandialGrade = 4;
        this.postprandialTrend = 3;
        this.postprandialNote = "";
    }

    /**
     * The frequency grade compares per-day counts, rounded to whole numbers, with the configured
     * limits.
     */
    public final int getFrequencyGrade() {
        return this.frequencyGrade;
    }

    public final void setFrequencyGrade(final int frequencyGrade) {
        this.frequencyGrade = frequencyGrade;
    }

    public final void setFrequencyText(final String frequencyText) {
        this.frequencyText = frequencyText;
    }

    public final int getFrequencyTrend() {
        return this.frequencyTrend;
    }

    public final void setFrequencyTrend(final int frequencyTrend) {
        this.frequencyTrend = frequencyTrend;
    }

    public final void setHba1cText(final String hba1cText) {
        this.hba1cText = hba1cText;
    }

    public final String getFrequencyText() {
        return this.frequencyText;
    }

    public final void setHba1cGrade(final int hba1cGrade) {
        this.hba1cGrade = hba1cGrade;
    }

    public final void setStdDevText(final String stdDevText) {
        this.stdDevText = stdDevText;
    }

    /**
     * The HbA1c grade is computed from the estimate rounded to one decimal.
     */
    public final int getHba1cGrade() {
        return this.hba1cGrade;
    }

    public final void setHba1cTrend(final int hba1cTrend) {
        this.hba1cTrend = hba1cTrend;
    }

    public final void setPostprandialText(final String postprandialText) {
        this.postprandialText = postprandialText;
    }

    public final int getHba1cTrend() {
        return this.hba1cTrend;
    }

    public final void setStdDevGrade(final int stdDevGrade) {
        this.stdDevGrade = stdDevGrade;
    }

    public final String getHba1cText() {
        return this.hba1cText;
    }

    public final void setStdDevTrend(final int stdDevTrend) {
        this.stdDevTrend = stdDevTrend;
    }

    /**
     * Deviation grade: a lower standard deviation grades better.
     */
    public final int getStdDevGrade() {
        return this.stdDevGrade;
    }

    public final void setPostprandialGrade(final int postprandialGrade) {
        this.postprandialGrade = postprandialGrade;
    }

    public final int getStdDevTrend() {
        return this.stdDevTrend;
    }

    public final void setPostprandialTrend(final int postprandialTrend) {
        this.postprandialTrend = postprandialTrend;
    }

    public final String getStdDevText() {
        return this.stdDevText;
    }

    /**
     * The postprandial grade is 4 when no pair was found in the later period, even when other
     * measures have data.
     */
    public final int getPostprandialGrade() {
        return this.postprandialGrade;
    }

    /**
     * The postprandial trend is 3 unless both periods have at least one pair.
     */
    public final int getPostprandialTrend() {
        return this.postprandialTrend;
    }

    public final String getPostprandialText() {
        return this.postprandialText;
    }

}
