/*
 * Collects call log entries newer than the last synced call date stored in the account, but never
 * older than 90 days, newest id first. The cursor goes to CallLogReader, whose result is the
 * outcome, and setLastSyncedCallDate writes a new date back through the shared session.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.Date;

/**
 * Utility for collecting call records from the call log.
 */
public final class CallLogCollector {

    private Account account;
    protected final SyncContext session;

    public CallLogCollector(SyncContext session, Account account) {
        this.session = session;
        this.account = account;
    }

    public SyncOutcome collectCalls(ContentResolver resolver, SyncResult syncResult) {
        Date lastSyncedCallDate = session.getAccountDate(account, "last_synced_call_date");

        // With no stored date the start is 0, so the 90-day floor decides. The long cast keeps 90
        // days in milliseconds (7776000000) from overflowing int, and a stored date 100 days old
        // is raised to now minus that amount.
        long callLogCursorDate = 0;
        if (lastSyncedCallDate != null) {
            callLogCursorDate = lastSyncedCallDate.getTime();
        }

        // Limit the initial query to a maximum of 90 days back in time
        callLogCursorDate = Math.max(callLogCursorDate, System.currentTimeMillis() - (long)90 * 24 * 60 * 60 * 1000);

        String message = "- Collecting calls newer than " + new Date(callLogCursorDate).toString() + ".";

        // Always collect every call between the last synced date date and today
        Cursor cursor = resolver.query(
                Calls.CONTENT_URI,
                (String[]) CallLogColumns.columns.toArray(new String[CallLogColumns.columns.size()]),
                "[date] > ?",
                new String[] {
                    Long.toString(callLogCursorDate)
                },
                "_ID DESC");

        // The date filter is strict, so a call exactly at the start time is excluded. A null
        // cursor gives an empty outcome instead of null; otherwise moreRecordsToGet is cleared and
        // the reader's result is cast to CallSyncOutcome.
        if (cursor != null) {
            syncResult.moreRecordsToGet = false;
            return (CallSyncOutcome) CursorQuery.query(cursor, new CallLogReader(this, syncResult));
        }

        Log.w("ZWOOSHI-LOG", "Didn't receive any call log cursor.");
        return new EmptySyncOutcome();
    }

    /**
     * Writes under the same account key that collectCalls reads, so the next collection starts
     * after this date.
     */
    protected void setLastSyncedCallDate(Date date) {
        session.setAccountDate(account, "last_synced_call_date", date);
    }

}
