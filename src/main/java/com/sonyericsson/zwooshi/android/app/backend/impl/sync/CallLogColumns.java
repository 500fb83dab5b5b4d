/*
 * Lists the call log columns read during sync (id, number, date, type, new flag, cached name and
 * duration), which CallLogCollector turns into its query projection.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.google.common.collect.ImmutableList;

/**
 * The phone call log database columns that are used when syncing.
 */
public interface CallLogColumns {
    ImmutableList columns = ImmutableList.of(
            CallLog.Calls._ID,
            Calls.NUMBER,
            Calls.DATE,
            Calls.TYPE,
            Calls.NEW,
            Calls.CACHED_NAME,
            Calls.DURATION);
}
