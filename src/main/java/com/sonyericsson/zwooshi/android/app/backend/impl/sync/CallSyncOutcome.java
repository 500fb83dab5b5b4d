/*
 * The calls collected from the call log by CallLogReader, as PairedSyncRecords (call type,
 * number, date, new flag, duration).
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * The sync records of the collected calls.
 */
public final class CallSyncOutcome extends SyncOutcome {
}
