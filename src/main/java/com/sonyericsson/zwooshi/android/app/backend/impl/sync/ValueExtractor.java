/*
 * Maps a sync record to the local id of its remote contact; SyncRunner uses it to collect the ids
 * whose dirty flag is cleared.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.LocalRemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;

final class ValueExtractor implements com.google.a.c.h {

    private SyncRunner runner;

    ValueExtractor(SyncRunner runner) {
        this.runner = runner;
    }

    @Override
    public Object b(Object o) {
        return ((LocalRemoteContact) ((SyncRecord)o)
                .getRemoteContact()).getLocalId();
    }

}
