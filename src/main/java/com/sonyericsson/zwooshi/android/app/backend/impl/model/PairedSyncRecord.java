/*
 * SyncRecord of a call with its call type and duration. The number, date and unhandled
 * flag go to SyncRecord, which clones the date and so needs it non-null. The constructor takes
 * type first and duration last, with the shared fields in between.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

/**
 * A sync record of a call, with its type and duration.
 */
public final class PairedSyncRecord extends SyncRecord {
    private final int type;
    private final int duration;

    public PairedSyncRecord(final int type, final String number, final Date date,
            final boolean unhandled, final int duration) {
        super(number, date, unhandled);
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return this.type;
    }

    public int getDuration() {
        return this.duration;
    }
}
