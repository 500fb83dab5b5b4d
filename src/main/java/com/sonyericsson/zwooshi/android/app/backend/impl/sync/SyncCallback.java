/*
 * Receives each sync payload the server returns and gives back what was kept of the last one.
 * SyncResultStore is the implementation; the contact syncer and the interaction sync feed it, and
 * the aggregation method task reads it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * Sink for sync payloads and source of the last kept sync snapshot.
 */
public interface SyncCallback {

    /**
     * Keeps what is needed of a new sync payload.
     *
     * @param payload the payload the server returned
     */
    void onSyncResult(SyncPayload payload);

    /**
     * @return the snapshot of the last kept payload, or null before any sync
     */
    SyncSnapshot getLastSnapshot();
}
