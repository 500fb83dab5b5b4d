/*
 * SyncRecord of an SMS that also carries the message type and body. The number, date and unhandled
 * flag go to SyncRecord, whose constructor clones the date, so the date must not be null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

public final class NumberedSyncRecord extends SyncRecord {

    private final int type;
    private final String body;

    public NumberedSyncRecord(final int type, final String number, final Date date,
            final boolean unhandled, final String body) {
        super(number, date, unhandled);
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
