package com.fennenex.lib.model;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Record.
 */
public final class Record extends Item {

    /**
     * The key.
     */
    private String key;

    /**
     * The code.
     */
    private String code;

    /**
     * The tag.
     */
    private String tag;

    /**
     * Constructs a new record.
     */
    private Record() {
    }

    /**
     * Returns a new record instance.
     * 
     * @return The record.
     */
    public static Record create() {
        return new Record();
    }

    /**
     * Returns a new record instance with a generated key.
     * 
     * @return The record.
     */
    public static Record createWithNewKey() {
        Record rec = new Record();
        rec.key = KeyGenerator.generate();
        return rec;
    }

    /**
     * Sets the key.
     * 
     * @param key The key to set.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets the code.
     * 
     * @param code The code to set.
     */
    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the key.
     * 
     * @return the key.
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * Sets the tag.
     * 
     * @param tag The tag to set.
     */
    public final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the code.
     * 
     * @return the code.
     */
    public final String getCode() {
        return this.code;
    }

    /**
     * Returns the tag.
     * 
     * @return the tag.
     */
    public final String getTag() {
        return this.tag;
    }

    public final String getValue() {
        return getText();
    }

    public final void setValue(String value) {
        setText(value);
    }

    public final String getFileName() {
        return getText();
    }

    public final int getType() {
        return getNumber();
    }

    public final void setType(int type) {
        setNumber(type);
    }

    public final void setType(byte flag) {
        setFlag(flag);
    }

    /**
     * Constructs record instance from the given data stream.
     * 
     * @param in The input stream to read record instance from.
     * @return rec The record instance.
     * @throws IOException if an I/O error occurs.
     */
    public static Record read(InputStream in, int version) throws IOException {
        Record rec = new Record();
        // A version of 0 or less reads nothing and returns a record with all fields null or zero.
        if (version > 0) {
            // Fixed layout: 22-byte key, 12-byte code, 32-bit little-endian number, 3-byte tag,
            // one flag byte, then a length-prefixed text.
            byte[] a = new byte[22];
            int r = 0;
            // Loops because a single read may return fewer bytes than requested.
            while (r < 22) {
                int k = in.read(a, r, 22 - r);
                if (k < 0) {
                    throw new EOFException();
                }
                r += k;
            }
            rec.key = new String(a);

            // the code reuses the key buffer
            r = 0;
            while (r < 12) {
                int k = in.read(a, r, 12 - r);
                if (k < 0) {
                    throw new EOFException();
                }
                r += k;
            }
            rec.code = new String(a, 0, 12);

            rec.number = in.read() & 0xFF;
            rec.number |= (in.read() & 0xFF) << 8;
            rec.number |= (in.read() & 0xFF) << 16;
            rec.number |= (in.read() & 0xFF) << 24;

            // These single reads do not detect end of stream; -1 is stored as byte 0xFF.
            a[0] = (byte) in.read();
            a[1] = (byte) in.read();
            a[2] = (byte) in.read();
            rec.tag = new String(a, 0, 3);

            rec.flag = (byte) in.read();

            int n = in.read() & 0xFF;
            n |= (in.read() & 0xFF) << 8;
            n |= (in.read() & 0xFF) << 16;
            n |= (in.read() & 0xFF) << 24;
            // A negative length is rejected before allocating.
            if (n < 0) {
                throw new IOException("Invalid text length: " + n);
            }
            a = readBytes(in, n);
            rec.text = new String(a, 0, n);
        }

        return rec;
    }

    /**
     * Reads exactly <code>n</code> bytes from the given input stream.
     * 
     * @param in The input stream.
     * @param n The number of bytes to read.
     * @return the bytes read.
     * @throws IOException if an I/O error occurs or the stream ends early.
     */
    private static byte[] readBytes(InputStream in, int n) throws IOException {
        int chunkSize = Math.min(n, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = n;
        while (remaining > 0) {
            int k = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (k < 0) {
                throw new EOFException();
            }
            buf.write(chunk, 0, k);
            remaining -= k;
        }
        return buf.toByteArray();
    }

    /**
     * Writes record <code>rec</code> to the given output stream
     * <code>o</code>.
     * 
     * @param o The output stream to write to.
     * @param rec The record to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void write(OutputStream o, Record rec) throws IOException {
        // Key, code and tag are written with no length prefix, so their encoded lengths must be
        // 22, 12 and 3 bytes or the stream no longer lines up with read; null fields throw
        // NullPointerException.
        o.write(rec.key.toString().getBytes());
        o.write(rec.code.getBytes());
        o.write((byte) rec.number);
        o.write((byte) (rec.number >> 8));
        o.write((byte) (rec.number >> 16));
        o.write((byte) (rec.number >> 24));
        o.write(rec.tag.getBytes());
        o.write(rec.flag);
        // The prefix is the encoded byte count, which can exceed the character count.
        int n = rec.text.getBytes().length;
        o.write((byte) n);
        o.write((byte) (n >> 8));
        o.write((byte) (n >> 16));
        o.write((byte) (n >> 24));
        o.write(rec.text.getBytes());
    }
}
