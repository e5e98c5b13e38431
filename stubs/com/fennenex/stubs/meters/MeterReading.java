/*
 * Stand-in part: one stored reading in the memory of a glucose meter stand-in (the meters
 * themselves can't be had here). A run hands the stand-ins these readings; each stand-in stores
 * them in its own protocol's layout. "marker" holds the meter's own marker bits as its memory
 * keeps them (their meaning differs per protocol, see each stand-in).
 */
package com.fennenex.stubs.meters;

public final class MeterReading implements Comparable<MeterReading> {

    public final int year, month, day, hour, minute;

    /** Glucose in mg/dL. */
    public final int mgdl;

    /** The meter's marker bits for this reading, 0 for none. */
    public final int marker;

    public MeterReading(int year, int month, int day, int hour, int minute, int mgdl, int marker) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.mgdl = mgdl;
        this.marker = marker;
    }

    /** yyyyMMddHHmm, for ordering and time filters. */
    public long stamp() {
        return (((year * 100L + month) * 100 + day) * 100 + hour) * 100 + minute;
    }

    @Override
    public int compareTo(MeterReading o) {
        return Long.compare(stamp(), o.stamp());
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d %02d:%02d %d mg/dL marker %d", year, month, day, hour, minute, mgdl, marker);
    }
}
