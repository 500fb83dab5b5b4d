/*
 * Sync record of a call or SMS for a phone number, with a cloned date, a fixed count of 1 and an
 * unhandled flag set at construction. The remote contact and source stay mutable through their
 * setters. Subclasses add the call or SMS details and pass the common fields through this
 * constructor.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

/**
 * A sync record for a phone number, with an optional remote contact and a
 * source.
 */
public class SyncRecord {
    private final Date date;
    private final String number;
    private final int count;
    private boolean unhandled;
    private RemoteContact remoteContact;
    private String source;

    /**
     * Constructor.
     *
     * @param number The phone number that this record belongs
     *            to.
     * @param date The date of the record.
     * @param unhandled Initial value of the unhandled flag.
     */
    public SyncRecord(final String number, final Date date, final boolean unhandled) {
        // Source starts as SYSTEM until setSource replaces it, and the remote contact starts as
        // null.
        this.source = "SYSTEM";
        this.number = number;
        // The date is cloned here and again in getDate, so outside code cannot alter it; a null
        // date throws NullPointerException.
        this.date = (Date) date.clone();
        this.unhandled = unhandled;
        this.remoteContact = null;
        this.count = 1;
    }

    public final void setRemoteContact(RemoteContact remoteContact) {
        this.remoteContact = remoteContact;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final Date getDate() {
        return (Date) this.date.clone();
    }

    public final String getNumber() {
        return this.number;
    }

    public final boolean isUnhandled() {
        return this.unhandled;
    }

    public final RemoteContact getRemoteContact() {
        return this.remoteContact;
    }

    public final String getSource() {
        return source;
    }

    public final int getCount() {
        return count;
    }
}
