/*
 * Turns the rows of the call log query (CallLogColumns) into PairedSyncRecords: the call type,
 * the number, the date, the new flag as "unhandled" and the duration in seconds. Each record gets
 * the device contact of its number attached through the collector's session. The result is a
 * CallSyncOutcome, empty for an empty cursor.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.content.SyncResult;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.PairedSyncRecord;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class CallLogReader extends CursorHandler {
    private final CallLogCollector collector;
    private final SyncResult syncResult;
    /**
     * Contacts already looked up, by number.
     */
    private final Map contacts = new HashMap();

    CallLogReader(CallLogCollector collector, SyncResult syncResult) {
        super(new CallSyncOutcome());
        this.collector = collector;
        this.syncResult = syncResult;
    }

    @Override
    protected void onRow(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndexOrThrow(Calls.NUMBER));
        PairedSyncRecord call = new PairedSyncRecord(
                cursor.getInt(cursor.getColumnIndexOrThrow(Calls.TYPE)),
                number,
                new Date(cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DATE))),
                cursor.getInt(cursor.getColumnIndexOrThrow(Calls.NEW)) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow(Calls.DURATION)));
        collector.session.attachContact(collector.session.getContext().getContentResolver(), number,
                cursor.getString(cursor.getColumnIndexOrThrow(Calls.CACHED_NAME)), contacts, call);
        ((CallSyncOutcome) getResult()).add(call);
        syncResult.stats.numEntries++;
    }
}
