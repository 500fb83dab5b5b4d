/*
 * The SMS counterpart of CallLogCollector. It collects the received and sent messages newer than
 * the last synced SMS date stored in the account, but never older than 90 days, newest id first,
 * as NumberedSyncRecords (type 1 received or 2 sent, address, date, unread as "unhandled", body)
 * with the device contact of each address attached. Messages the session's throttler reports as
 * duplicates are left out. setLastSyncedSmsDate writes a new date back through the session.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.throttle.Throttler;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NumberedSyncRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for collecting SMS records from the SMS store.
 */
public final class SmsSyncer {

    private final SyncContext session;
    private final Account account;

    /**
     * @param session the sync session
     * @param account the account whose last synced SMS date is used
     */
    public SmsSyncer(SyncContext session, Account account) {
        this.session = session;
        this.account = account;
    }

    /**
     * Collects the SMS to sync.
     *
     * @param resolver the resolver of the SMS store
     * @param syncResult the sync result whose entry count is raised
     * @return the collected records; empty when there is no SMS cursor
     */
    public SyncOutcome collectSms(ContentResolver resolver, SyncResult syncResult) {
        Date lastSyncedSmsDate = session.getAccountDate(account, "last_synced_sms_date");
        long smsCursorDate = 0;
        if (lastSyncedSmsDate != null) {
            smsCursorDate = lastSyncedSmsDate.getTime();
        }
        smsCursorDate = Math.max(smsCursorDate, System.currentTimeMillis() - (long) 90 * 24 * 60 * 60 * 1000);

        Cursor cursor = resolver.query(Uri.parse("content://sms"),
                (String[]) InteractionColumns.PROJECTION.toArray(new String[InteractionColumns.PROJECTION.size()]),
                "date > ? AND type IN (?, ?)",
                new String[] {
                    Long.toString(smsCursorDate), "1", "2"
                },
                "_id DESC");
        if (cursor == null) {
            Log.w("ZWOOSHI-LOG", "Didn't receive any SMS cursor.");
            return new EmptySyncOutcome();
        }

        SyncOutcome outcome = new SyncOutcome();
        Map contacts = new HashMap();
        Throttler throttler = session.getThrottler();
        try {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
                String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                if (throttler != null && body != null && throttler.isDuplicate(body, date)) {
                    continue;
                }
                NumberedSyncRecord sms = new NumberedSyncRecord(type, address, date,
                        type == 1 && cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0, body);
                session.attachContact(resolver, address, null, contacts, sms);
                outcome.add(sms);
                syncResult.stats.numEntries++;
            }
        } finally {
            cursor.close();
        }
        return outcome;
    }

    /**
     * Writes under the same account key that collectSms reads, so the next collection starts
     * after this date.
     *
     * @param date the date of the newest synced SMS
     */
    void setLastSyncedSmsDate(Date date) {
        session.setAccountDate(account, "last_synced_sms_date", date);
    }

}
