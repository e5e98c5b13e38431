package com.fennenex.lib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Structure element.
 * 
 */
public final class Element {

    // //////////////
    // Attributes
    // //////////////

    /**
     * The index.
     */
    private int index;

    /**
     * The level of this element.
     */
    private int level;

    /**
     * The title of the element.
     */
    private String title;

    /**
     * The subtitle.
     */
    private String subtitle;

    /**
     * The caption of the element.
     */
    private String caption;

    /**
     * The count of the element.
     */
    private int count;

    /**
     * The left coordinate of the element.
     */
    private float left;

    /**
     * The top coordinate of the element.
     */
    private float top;

    /**
     * The order.
     */
    private int order;

    /**
     * The right coordinate of the element.
     */
    private float right;

    /**
     * The bottom coordinate of the element.
     */
    private float bottom;

    /**
     * The note.
     */
    private String note;

    /**
     * The items.
     */
    private Vector items;

    /**
     * The kind.
     */
    private byte kind;

    // //////////////
    // Constants
    // //////////////

    /**
     * The value NONE.
     */
    public static int NONE = -1;

    /**
     * The value FALSE: the index of no, the second of a yes/no field's choices.
     */
    public static int FALSE = 1;

    /**
     * The value TRUE: the index of yes, the first of a yes/no field's choices.
     */
    public static int TRUE = 0;

    /**
     * The text for TRUE.
     */
    public static String TRUE_TEXT = "1";

    /**
     * The text for FALSE.
     */
    public static String FALSE_TEXT = "0";

    /**
     * Mode 0.
     */
    public static int MODE_0 = 0;

    /**
     * Mode 1.
     */
    public static int MODE_1 = 1;

    /**
     * Mode 2.
     */
    public static int MODE_2 = 2;

    /**
     * Mode 3.
     */
    public static int MODE_3 = 3;

    // //////////////
    // Constructor
    // //////////////

    /**
     * Constructs a new element.
     */
    public Element() {
        // Every element starts with kind 1; no setter changes it.
        this.kind = 1;
    }

    // /////////
    // Methods
    // /////////

    /**
     * Returns the index.
     * 
     * @return the index.
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Returns the level.
     * 
     * @return the level.
     */
    public final int getLevel() {
        return this.level;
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
     * Returns the subtitle.
     * 
     * @return the subtitle.
     */
    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Returns the items.
     * 
     * @return the items.
     */
    public final Vector getItems() {
        return this.items;
    }

    /**
     * Adds an item to the items.
     * 
     * @param item The item to add.
     */
    public final void addItem(String item) {
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.add(item);
    }

    /**
     * Sets the level of the element.
     * 
     * @param level The level to set.
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the index.
     * 
     * @param index The index to set.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the left
     */
    public final float getMinValue() {
        return this.left;
    }

    /**
     * @return the top
     */
    public final float getMaxValue() {
        return this.top;
    }

    /**
     * Sets the left.
     * 
     * @param left The left to set.
     */
    public final void setLeft(float left) {
        this.left = left;
    }

    /**
     * Sets the top.
     * 
     * @param top The top to set.
     */
    public final void setTop(float top) {
        this.top = top;
    }

    /**
     * Sets the right.
     * 
     * @param right The right to set.
     */
    public final void setRight(float right) {
        this.right = right;
    }

    /**
     * Sets the bottom.
     * 
     * @param bottom The bottom to set.
     */
    public final void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * Returns the kind.
     * 
     * @return the kind.
     */
    public final byte getKind() {
        return this.kind;
    }

    /**
     * Sets the title.
     * 
     * @param title The title to set.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the subtitle.
     * 
     * @param subtitle The subtitle to set.
     */
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Sets the note.
     * 
     * @param note The note to set.
     */
    public final void setNote(String note) {
        this.note = note;
    }

    /**
     * Sets the count.
     * 
     * @param count The count to set.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the caption.
     * 
     * @param caption The caption to set.
     */
    public final void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Sets the order.
     * 
     * @param order The order to set.
     */
    public final void setOrder(int order) {
        this.order = order;
    }

    /**
     * Constructs element from the given data stream.
     * 
     * @param i The input stream.
     * @return element The element.
     * @throws IOException if an I/O error occurs.
     */
    public static Element read(InputStream i, int version) throws IOException {
        Element element = new Element();
        // Only streams below version 2 carry element data; otherwise every field keeps its
        // default.
        if (version < 2) {
            // Field order must stay the same as in write, since the format has no tags.
            element.index = DataIO.readInt(i);
            element.level = DataIO.readInt(i);
            element.title = DataIO.readString(i);
            element.subtitle = DataIO.readString(i);
            element.caption = DataIO.readString(i);
            element.count = (int) DataIO.readInt(i);
            // Coordinates are stored as raw float bits in 32-bit little-endian ints.
            element.left = Float.intBitsToFloat(DataIO.readInt(i));
            element.top = Float.intBitsToFloat(DataIO.readInt(i));
            element.right = Float.intBitsToFloat(DataIO.readInt(i));
            element.bottom = Float.intBitsToFloat(DataIO.readInt(i));
            element.note = DataIO.readString(i);

            int n = (int) DataIO.readInt(i);
            // A negative count is rejected rather than treated as empty.
            if (n < 0) {
                throw new IOException("Invalid item count: " + n);
            }
            Vector v = new Vector();
            for (int j = 0; j < n; j++) {
                v.add(DataIO.readString(i));
            }
            // An empty item list is stored as null, matching addItem, which creates the vector
            // lazily.
            element.items = (v.size() == 0) ? null : v;
        }
        return element;
    }

    /**
     * Writes element <code>element</code> to the given output stream
     * <code>o</code>.
     * 
     * @param o The output stream to write to.
     * @param element The element to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void write(OutputStream o, Element element)
            throws IOException {
        DataIO.writeInt(o, element.index);
        DataIO.writeInt(o, element.level);
        DataIO.writeString(o, element.title);
        DataIO.writeString(o, element.subtitle);
        DataIO.writeString(o, element.caption);
        DataIO.writeInt(o, element.count);
        DataIO.writeFloat(o, element.left);
        DataIO.writeFloat(o, element.top);
        DataIO.writeFloat(o, element.right);
        DataIO.writeFloat(o, element.bottom);
        DataIO.writeString(o, element.note);
        Vector items = element.items;
        // Null items are written as count 0, so null and empty read back alike as null.
        if (items == null) {
            int n = 0;
            DataIO.writeInt(o, n);
        } else {
            int n = items.size();
            DataIO.writeInt(o, n);
            // The cast assumes every item is a String, which addItem ensures; other content throws
            // ClassCastException.
            for (String entry : (Vector<String>) items) {
                DataIO.writeString(o, entry);
            }
        }
    }
}
