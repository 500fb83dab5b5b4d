/*
 * Accepts sync records that have a remote contact; SyncRunner applies it before extracting local
 * ids, so records without one are skipped.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;
import com.google.common.base.Predicate;

final class HasValuePredicate implements Predicate {

    private SyncRunner runner;

    HasValuePredicate(SyncRunner runner) {
        this.runner = runner;
    }

    @Override
    public boolean apply(Object o) {
        return ((SyncRecord)o).getRemoteContact() != null;
    }

}
