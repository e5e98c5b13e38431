package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table of records.
 */
public final class RecordTable {

    // //////////////
    // Attributes
    // //////////////

    /**
     * The records as a hashtable, keyed by record number.
     */
    private Hashtable records;

    /**
     * The version.
     */
    private int version;

    /**
     * The count.
     */
    private int count;

    /**
     * The limit.
     */
    private int limit;

    /**
     * The title.
     */
    private String title;

    // //////////////
    // Constructor
    // //////////////

    /**
     * Constructs a new record table.
     */
    public RecordTable() {
        // Records are keyed by their number, so two records with the same number cannot both be
        // held; the later put replaces the earlier.
        this.records = new Hashtable(10);
    }

    // /////////
    // Methods
    // /////////

    /**
     * Sets the count.
     * 
     * @param count
     *            The count to set.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the limit.
     * 
     * @param limit
     *            The limit to set.
     */
    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns the version.
     * 
     * @return the version.
     */
    public final int getVersion() {
        return this.version;
    }

    /**
     * Returns the count.
     * 
     * @return the count.
     */
    public final int getCount() {
        return this.count;
    }

    public final int getDate() {
        return this.count;
    }

    public final int getTime() {
        return this.version;
    }

    /**
     * Returns the limit.
     * 
     * @return the limit.
     */
    public final int getLimit() {
        return this.limit;
    }

    /**
     * Returns true if and only if the table is empty.
     * 
     * @param table
     *            The record table.
     * @return true if table is empty.
     */
    public static boolean isEmpty(RecordTable table) {
        return table.records.size() == 0;
    }

    /**
     * Returns true if and only if at least one record in given <code>list</code>
     * is contained in the table. Returns true as well if the list is null.
     * 
     * @param table
     *            The record table.
     * @param list
     *            The keys.
     * @return true if any key is contained.
     */
    public static boolean containsAny(RecordTable table, Vector list) {
        // A null list counts as contained, so callers treat no filter as a match; an empty list
        // gives false.
        boolean contained = true;
        if (list != null) {
            contained = false;
            for (int i = 0; i < list.size(); i++) {
                // Elements of the list must be Integer or the cast throws ClassCastException.
                Integer key = (Integer) list.get(i);
                if (getRecord(table, key) != null) {
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }

    /**
     * Returns an enumeration of the records in the table.
     * 
     * @param table
     *            The record table.
     * @return all records
     */
    public static Enumeration elements(RecordTable table) {
        return table.records.elements();
    }

    /**
     * Returns the record with the given key.
     * 
     * @param table
     *            The record table.
     * @param key
     *            The key.
     * @return the record.
     */
    public static Record getRecord(RecordTable table, Integer key) {
        return (Record) table.records.get(key);
    }

    /**
     * Removes a record from the table
     * 
     * @param table
     *            The record table.
     * @param record
     *            The record to remove.
     */
    public static void removeRecord(RecordTable table, Record record) {
        // Removal is by the record's number, so any record with that number is removed, not only
        // this instance.
        table.records.remove(Integer.valueOf(record.getNumber()));
    }

    /**
     * Puts the given record into the record table.
     * 
     * @param table
     *            The record table.
     * @param record
     *            The record.
     */
    public static void putRecord(RecordTable table, Record record) {
        // The int number is autoboxed to Integer, matching the Integer keys used by getRecord.
        table.records.put(record.getNumber(), record);
    }

    /**
     * Returns the record of type 1.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType1(RecordTable table) {
        return getRecord(table, Integer.valueOf(1));
    }

    /**
     * Returns the record of type 2.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType2(RecordTable table) {
        return getRecord(table, Integer.valueOf(2));
    }

    /**
     * Returns the record of type 3.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType3(RecordTable table) {
        return getRecord(table, Integer.valueOf(3));
    }

    /**
     * Returns the record of type 4.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType4(RecordTable table) {
        return getRecord(table, Integer.valueOf(4));
    }

    /**
     * Returns the record of type 5.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType5(RecordTable table) {
        return getRecord(table, Integer.valueOf(5));
    }

    /**
     * Returns the record of type 6.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType6(RecordTable table) {
        return getRecord(table, Integer.valueOf(6));
    }

    /**
     * Returns the record of type 7.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType7(RecordTable table) {
        return getRecord(table, Integer.valueOf(7));
    }

    /**
     * Returns the record of type 8.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType8(RecordTable table) {
        return getRecord(table, Integer.valueOf(8));
    }

    /**
     * Returns the record of type 9.
     * 
     * @param table
     *            The record table.
     * @return the record.
     */
    public static Record getRecordType9(RecordTable table) {
        return getRecord(table, Integer.valueOf(9));
    }

    /**
     * Sets the version.
     * 
     * @param version
     *            The version to set.
     */
    public final void setVersion(int version) {
        this.version = version;
    }

    /**
     * Sets the title.
     * 
     * @param title
     *            The title to set.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title.
     * 
     * @return the title.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Reads a record table from the given data stream.
     * 
     * @param in
     *            The input stream.
     * @return the read record table.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static RecordTable read(InputStream in, int version) throws IOException {
        RecordTable table = new RecordTable();
        // Header is three or four 32-bit little-endian ints: count, version, an optional limit,
        // then the record count.
        int v = in.read() & 0xFF;
        v |= (in.read() & 0xFF) << 8;
        v |= (in.read() & 0xFF) << 16;
        v |= (in.read() & 0xFF) << 24;

        table.count = v;

        v = in.read() & 0xFF;
        v |= (in.read() & 0xFF) << 8;
        v |= (in.read() & 0xFF) << 16;
        v |= (in.read() & 0xFF) << 24;

        table.version = v;
        // Streams of version 1 or lower have no limit field, so limit defaults to the stored
        // version value.
        table.limit = v;

        // The version parameter is the format version of the stream, not the version field just
        // read.
        if (version > 1) {
            v = in.read() & 0xFF;
            v |= (in.read() & 0xFF) << 8;
            v |= (in.read() & 0xFF) << 16;
            v |= (in.read() & 0xFF) << 24;
            table.limit = v;
        }

        v = in.read() & 0xFF;
        v |= (in.read() & 0xFF) << 8;
        v |= (in.read() & 0xFF) << 16;
        v |= (in.read() & 0xFF) << 24;

        // A negative record count reads nothing. Records with duplicate numbers collapse into one
        // entry.
        for (int i = 0; i < v; i++) {
            Record r = Record.read(in, version);
            putRecord(table, r);
        }

        return table;
    }

    /**
     * Writes the given record table to the given data stream.
     * 
     * @param out
     *            The output stream.
     * @param table
     *            The record table to write.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void write(OutputStream out, RecordTable table) throws IOException {
        // The limit is always written, so output matches the layout read when version is greater
        // than 1.
        int a = table.count;
        out.write((byte) a);
        out.write((byte) (a >> 8));
        out.write((byte) (a >> 16));
        out.write((byte) (a >> 24));

        a = table.version;
        out.write((byte) a);
        out.write((byte) (a >> 8));
        out.write((byte) (a >> 16));
        out.write((byte) (a >> 24));

        a = table.limit;
        out.write((byte) a);
        out.write((byte) (a >> 8));
        out.write((byte) (a >> 16));
        out.write((byte) (a >> 24));

        Hashtable t = table.records;
        // The count written is the number of distinct records held, not the count field.
        a = t.size();
        out.write((byte) a);
        out.write((byte) (a >> 8));
        out.write((byte) (a >> 16));
        out.write((byte) (a >> 24));

        // Hashtable enumeration order is unspecified, so record order in the stream may differ
        // from the read order.
        Enumeration e = t.elements();
        while (e.hasMoreElements()) {
            Record rec = (Record) e.nextElement();
            Record.write(out, rec);
        }
    }
}
