/*
 * SyncRecord with a primary and a secondary integer index. The principal name, date and enabled
 * flag go to SyncRecord, which clones the date and so needs it non-null. The constructor takes
 * primaryIndex first and secondaryIndex last, with the shared fields in between.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

/**
 * A sync record with a primary and a secondary index.
 */
public final class PairedSyncRecord extends SyncRecord {
    private final int primaryIndex;
    private final int secondaryIndex;

    public PairedSyncRecord(final int primaryIndex, final String principalName, final Date date,
            final boolean isOriginDevicePrincipal, final int secondaryIndex) {
        super(principalName, date, isOriginDevicePrincipal);
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
    }

    public int getPrimaryIndex() {
        return this.primaryIndex;
    }

    public int getSecondaryIndex() {
        return this.secondaryIndex;
    }
}
