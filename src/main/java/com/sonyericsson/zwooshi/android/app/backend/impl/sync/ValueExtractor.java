/*
 * Maps a sync record to the local id of its remote contact; SyncRunner uses it to collect the ids
 * whose dirty flag is cleared.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.LocalRemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;
import com.google.common.base.Function;

final class ValueExtractor implements Function {

    private SyncRunner runner;

    ValueExtractor(SyncRunner runner) {
        this.runner = runner;
    }

    @Override
    public Object apply(Object o) {
        return ((LocalRemoteContact) ((SyncRecord)o)
                .getRemoteContact()).getLocalId();
    }

}
