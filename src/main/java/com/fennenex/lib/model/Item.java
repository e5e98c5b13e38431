package com.fennenex.lib.model;

/**
 * Base class for items.
 */
public class Item {

    /**
     * The number.
     */
    protected int number;

    /**
     * The text.
     */
    protected String text;

    /**
     * The flag.
     */
    protected byte flag;

    /**
     * Returns the number.
     * 
     * @return the number.
     */
    public final int getNumber() {
        return this.number;
    }

    /**
     * Sets the flag.
     * 
     * @param flag The flag to set.
     */
    public final void setFlag(byte flag) {
        this.flag = flag;
    }

    /**
     * Sets the number.
     * 
     * @param number The number to set.
     */
    public final void setNumber(int number) {
        this.number = number;
    }

    /**
     * Sets the text.
     * 
     * @param text The text to set.
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the text.
     * 
     * @return the text.
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Returns the flag.
     * 
     * @return the flag.
     */
    public final byte getFlag() {
        return this.flag;
    }
}
