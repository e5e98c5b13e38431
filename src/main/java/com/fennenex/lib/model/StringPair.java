package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * String pair.
 */
public final class StringPair {

    /**
     * The first string.
     */
    private String first;

    /**
     * The second string.
     */
    private String second;

    /**
     * Returns the first string of the pair.
     * 
     * @return the first string.
     */
    public final String getName() {
        return this.first;
    }

    /**
     * Sets the first string of the pair.
     * 
     * @param first
     *            The first to set.
     */
    public final void setFirst(String first) {
        this.first = first;
    }

    /**
     * Returns the second string of the pair.
     * 
     * @return the second string.
     */
    public final String getValue() {
        return this.second;
    }

    /**
     * Sets the second string of the pair.
     * 
     * @param second
     *            The second to set.
     */
    public final void setSecond(String second) {
        this.second = second;
    }

    /**
     * Constructs pair instance from the given data stream.
     * 
     * @param in
     *            The input stream to read pair instance from.
     * @return pair The pair instance.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static StringPair read(InputStream in, int version) throws IOException {
        // Streams with version 2 or higher carry no pair data, so the pair comes back with both
        // strings null and nothing is consumed.
        StringPair pair = new StringPair();
        if (version < 2) {
            pair.first = DataIO.readString(in);
            pair.second = DataIO.readString(in);
        }
        return pair;
    }

    /**
     * Writes pair <code>p</code> to the given output stream <code>o</code>.
     * 
     * @param o
     *            The output stream to write to.
     * @param p
     *            The pair to write.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void write(OutputStream o, StringPair p) throws IOException {
        // Both strings are always written, whatever the version; null is written as length 0.
        DataIO.writeString(o, p.first);
        DataIO.writeString(o, p.second);
    }
}
