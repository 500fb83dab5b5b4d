/*
 * The outcome of a collection that had nothing to read, such as a missing call log cursor: no
 * records and no date.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * A sync outcome without records.
 */
public final class EmptySyncOutcome extends SyncOutcome {
}
