/*
 * SyncRecord of an SMS that also carries the message type and body. The principal name, date and enabled
 * flag go to SyncRecord, whose constructor clones the date, so the date must not be null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

public final class NumberedSyncRecord extends SyncRecord {

    private final int type;
    private final String body;

    public NumberedSyncRecord(final int type, final String principalName, final Date date,
            final boolean isOriginDevicePrincipal, final String body) {
        super(principalName, date, isOriginDevicePrincipal);
        this.type = type;
        this.body = body;
    }

    public int getType() {
        return this.type;
    }

    public String getBody() {
        return this.body;
    }
}
