package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Pair list.
 */
public final class PairList {

    /**
     * The entries vector.
     */
    private Vector entries;

    /**
     * The name.
     */
    private String name;

    /**
     * Constructs a new pair list.
     */
    public PairList() {
        this.entries = new Vector();
    }

    /**
     * Returns the number of pairs.
     * 
     * @return the number of pairs.
     */
    public final int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Returns the pair in the given position.
     * 
     * @param position
     *            The position of the pair to obtain.
     * @return The pair.
     */
    public final StringPair getEntry(int position) {
        return (StringPair) this.entries.elementAt(position);
    }

    /**
     * Adds a pair to the pair list.
     * 
     * @param pair
     *            The pair to add.
     */
    public final void addEntry(StringPair pair) {
        this.entries.add(pair);
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            The name to set.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name.
     * 
     * @return the name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Constructs list instance from the given data stream.
     * 
     * @param in
     *            The input stream to read list instance from.
     * @return The list instance.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static PairList read(InputStream in, int version) throws IOException {
        PairList list = new PairList();
        // The entry count comes before the name in the stream, matching write, but the entries
        // follow the name.
        int n = DataIO.readInt(in);
        list.name = DataIO.readString(in);
        // A negative count reads no entries.
        for (int i = 0; i < n; i++) {
            list.addEntry(StringPair.read(in, version));
        }
        return list;
    }

    /**
     * Writes list <code>list</code> to the given output stream <code>o</code>.
     * 
     * @param o
     *            The output stream to write to.
     * @param list
     *            The list to write.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void write(OutputStream o, PairList list) throws IOException {
        // Count, name, then each pair: read expects this exact order.
        DataIO.writeInt(o, list.entries.size());
        DataIO.writeString(o, list.name);
        for (int i = 0; i < list.entries.size(); i++) {
            StringPair.write(o, list.getEntry(i));
        }
    }
}
