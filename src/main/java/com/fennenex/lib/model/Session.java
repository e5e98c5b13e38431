package com.fennenex.lib.model;

import java.util.Hashtable;

/**
 * Session.
 */
public final class Session {

    /**
     * Enabled status.
     */
    private boolean enabled;

    /**
     * The record table.
     */
    private RecordTable table;

    /**
     * The items, keyed by item number.
     */
    private Hashtable items;

    /**
     * The version of the session.
     */
    private String version;

    /**
     * The revision.
     */
    private int revision;

    /**
     * The modified status.
     */
    private boolean modified;

    /**
     * Constructs a new session using the given record table.
     * 
     * @param table The record table.
     */
    public Session(RecordTable table) {
        // New sessions start enabled and unmodified with version "006".
        this.enabled = true;
        this.table = table;
        this.modified = false;
        this.items = new Hashtable(5);
        this.version = "006";
    }

    /**
     * Returns the items.
     * 
     * @return the items.
     */
    public final Hashtable getItems() {
        return this.items;
    }

    /**
     * Returns the record table.
     * 
     * @return the table.
     */
    public final RecordTable getTable() {
        return this.table;
    }

    /**
     * Sets the revision and the modified status.
     * 
     * @param revision The revision to set.
     */
    public final void setRevision(int revision) {
        // Any revision differing from the table's version marks the session modified; an equal one
        // never clears an earlier mark.
        this.revision = revision;
        if (this.table != null) {
            int tableRevision = this.table.getVersion();
            if (revision != tableRevision) {
                this.modified = true;
            }
        }
    }

    /**
     * Adds an item to the session.
     * 
     * @param item The item to add.
     */
    public final void addItem(Item item) {
        // Items are keyed by number, so adding one with an existing number replaces it; the
        // session is marked modified even then.
        this.items.put(item.getNumber(), item);
        this.modified = true;
    }

    /**
     * @return the modified
     */
    public final boolean isModified() {
        return this.modified;
    }

    /**
     * Returns the revision.
     * 
     * @return the revision.
     */
    public final int getRevision() {
        return this.revision;
    }

    /**
     * @return the version.
     */
    public final String getVersion() {
        return this.version;
    }

    /**
     * Sets the version.
     * 
     * @param version The version to set.
     */
    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the enabled
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Disables the session.
     */
    public final void disable() {
        this.enabled = false;
    }
}
