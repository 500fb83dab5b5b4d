/*
 * SyncRecord that also carries an integer number and a label. The principal name, date and enabled
 * flag go to SyncRecord, whose constructor clones the date, so the date must not be null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

import java.util.Date;

public final class NumberedSyncRecord extends SyncRecord {

    private final int number;
    private final String label;

    public NumberedSyncRecord(final int number, final String principalName, final Date date,
            final boolean isOriginDevicePrincipal, final String label) {
        super(principalName, date, isOriginDevicePrincipal);
        this.number = number;
        this.label = label;
    }

    public int getNumber() {
        return this.number;
    }

    public String getLabel() {
        return this.label;
    }
}
