package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bundle.
 * 
 */
public final class Bundle2 {

    /**
     * The record.
     */
    private Record record;

    /**
     * The flags.
     */
    private int flags;

    /**
     * The size.
     */
    private int size;

    /**
     * Returns the record.
     * 
     * @return the record.
     */
    public final Record getRecord() {
        return this.record;
    }

    /**
     * Sets the flags.
     * 
     * @param flags
     *            The flags to set.
     */
    public final void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns the size.
     * 
     * @return the size.
     */
    public final int getSize() {
        return this.size;
    }

    /**
     * Sets the record.
     * 
     * @param record
     *            The record to set.
     */
    public final void setRecord(Record record) {
        this.record = record;
    }

    /**
     * Returns the flags.
     * 
     * @return the flags.
     */
    public final int getFlags() {
        return this.flags;
    }

    /**
     * Sets the size.
     * 
     * @param size
     *            The size to set.
     */
    public final void setSize(int size) {
        this.size = size;
    }

    /**
     * Constructs bundle instance from the given data stream.
     * 
     * @param in
     *            The input stream to read bundle instance from.
     * @return bundle The bundle instance.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static Bundle2 read(InputStream in, int version) throws IOException {
        // Layout is a record followed by two 32-bit little-endian ints, flags then size; write
        // emits the same order, so both sides must change together.
        Bundle2 bundle = new Bundle2();
        bundle.record = Record.read(in, version);
        // Bytes arrive least significant first: 0x01,0x02,0x00,0x00 gives 0x0201 = 513. A read
        // past end yields -1, and the mask turns that into 0xFF instead of failing.
        int flags = in.read() & 0xFF;
        flags |= (in.read()  & 0xFF) << 8;
        flags |= (in.read()  & 0xFF) << 16;
        flags |= (in.read()  & 0xFF) << 24;
        bundle.flags = flags;
        int size = in.read() & 0xFF;
        size |= (in.read()  & 0xFF) << 8;
        size |= (in.read()  & 0xFF) << 16;
        size |= (in.read()  & 0xFF) << 24;
        bundle.size = size;
        return bundle;
    }

    /**
     * Writes bundle <code>b</code> to the given output stream <code>o</code>.
     * 
     * @param o
     *            The output stream to write to.
     * @param b
     *            The bundle to write.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void write(OutputStream o, Bundle2 b) throws IOException {
        Record.write(o, b.record);
        // OutputStream.write keeps only the low 8 bits of its int argument, so the shifts alone
        // pick each byte in little-endian order.
        o.write(b.flags);
        o.write(b.flags >> 8);
        o.write(b.flags >> 16);
        o.write(b.flags >> 24);
        o.write(b.size);
        o.write(b.size >> 8);
        o.write(b.size >> 16);
        o.write(b.size >> 24);
    }
}
