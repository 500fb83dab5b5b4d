/*
 * Immutable holder that pairs the contact changes of a sync with the payload returned for it;
 * SyncRunner reads both parts after the sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * Combines contact changes and log results.
 */
public final class SyncPair {

    private final ContactChanges changes;
    private final SyncPayload result;


    public SyncPair(ContactChanges changes, SyncPayload result) {
        this.changes = changes;
        this.result = result;
    }

    public ContactChanges getChanges() {
        return changes;
    }

    public SyncPayload getResult() {
        return result;
    }

}
