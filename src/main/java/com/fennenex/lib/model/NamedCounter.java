package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named counter.
 */
public final class NamedCounter {

    /**
     * The id.
     */
    private int id;

    /**
     * The name.
     */
    private String name;

    /**
     * The current count.
     */
    private int count;

    /**
     * Constructs a new counter.
     */
    public NamedCounter() {
        this.count = 0;
    }

    /**
     * Sets the name.
     * 
     * @param name The name to set.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to set.
     */
    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the id.
     * 
     * @return the id.
     */
    public final int getId() {
        return this.id;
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
     * Returns the current count.
     * 
     * @return the count.
     */
    public final int getCount() {
        return this.count;
    }

    /**
     * Increments the counter.
     */
    public final void increment() {
        this.count++;
    }

    /**
     * Constructs instance from the given data stream.
     * 
     * @param in The input stream to read instance from.
     * @return The instance.
     * @throws IOException if an I/O error occurs.
     */
    public static NamedCounter read(InputStream in, int version) throws IOException {
        NamedCounter nc = new NamedCounter();
        // Version 2 or higher reads nothing, leaving id 0 and name null.
        if (version < 2) {
            nc.id = DataIO.readInt(in);
            nc.name = DataIO.readString(in);
        }
        return nc;
    }

    /**
     * Writes counter <code>nc</code> to the given output stream
     * <code>o</code>.
     * 
     * @param o The output stream to write to.
     * @param nc The instance to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void write(OutputStream o, NamedCounter nc) throws IOException {
        // The count is not written, so a read counter always starts at zero.
        DataIO.writeInt(o, nc.id);
        DataIO.writeString(o, nc.name);
    }
}
