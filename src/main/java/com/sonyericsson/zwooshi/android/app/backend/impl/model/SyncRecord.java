/*
 * Sync record for a principal, with a cloned date, a fixed version of 1 and an enabled flag set at
 * construction. The remote contact and source stay mutable through their setters. Subclasses add
 * indexes or labels and pass the common fields through this constructor.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

/**
 * A sync record for a principal, with an optional remote contact and a
 * source.
 */
public class SyncRecord {
    private final Date date;
    private final String name;
    private final int version;
    private boolean enabled;
    private RemoteContact remoteContact;
    private String source;

    /**
     * Constructor.
     *
     * @param principalName The name of the principal that this record belongs
     *            to.
     * @param logRecord The date of the record.
     * @param isOriginDevicePrincipal Initial value of the enabled flag.
     */
    public SyncRecord(final String principalName, final Date logRecord, final boolean isOriginDevicePrincipal) {
        // Source starts as SYSTEM until setSource replaces it, and the remote contact starts as
        // null.
        this.source = "SYSTEM";
        this.name = principalName;
        // The date is cloned here and again in getDate, so outside code cannot alter it; a null
        // date throws NullPointerException.
        this.date = (Date) logRecord.clone();
        this.enabled = isOriginDevicePrincipal;
        this.remoteContact = null;
        this.version = 1;
    }

    public final void setRemoteContact(RemoteContact rc) {
        this.remoteContact = rc;
    }

    public final void setSource(String s) {
        this.source = s;
    }

    public final Date getDate() {
        return (Date) this.date.clone();
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final RemoteContact getRemoteContact() {
        return this.remoteContact;
    }

    public final String getSource() {
        return source;
    }

    public final int getVersion() {
        return version;
    }
}
