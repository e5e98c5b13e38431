package com.fennenex.lib.model;

/**
 * A reading imported from a meter: the item, its date (yyyyMMdd), its time (HHMM) and the
 * 3-character code of the meter that sent it ("301", "332", "338" ...).
 */
public final class EventItem {

    /**
     * The item.
     */
    private final Item item;

    /**
     * The date as yyyyMMdd.
     */
    private final int date;

    /**
     * The time as HHMM.
     */
    private final int time;

    /**
     * The source code of the meter.
     */
    private final String source;

    /**
     * Creates an imported reading.
     * 
     * @param item The item.
     * @param date The date as yyyyMMdd.
     * @param time The time as HHMM.
     * @param source The 3-character meter code.
     */
    public EventItem(Item item, int date, int time, String source) {
        // Nothing is checked here: a null item or source, or an out-of-range date or time, is
        // stored as given.
        this.item = item;
        this.date = date;
        this.time = time;
        this.source = source;
    }

    /**
     * Returns the item.
     * 
     * @return the item.
     */
    public final Item getItem() {
        return this.item;
    }

    /**
     * Returns the date.
     * 
     * @return the date as yyyyMMdd.
     */
    public final int getDate() {
        // As an int, yyyyMMdd sorts by date, so 20240310 < 20240311.
        return this.date;
    }

    /**
     * Returns the time.
     * 
     * @return the time as HHMM.
     */
    public final int getTime() {
        // There are no leading zeros, so 8:15 is 815 and 0:05 is 5.
        return this.time;
    }

    /**
     * Returns the meter code, which becomes the record's tag.
     * 
     * @return the source code.
     */
    public final String getRecordId() {
        return this.source;
    }

    /**
     * Returns the meter code, which becomes the session's version.
     * 
     * @return the source code.
     */
    public final String getSequence() {
        // This returns the same string as getRecordId, so the tag and the version of one import
        // are equal.
        return this.source;
    }
}
