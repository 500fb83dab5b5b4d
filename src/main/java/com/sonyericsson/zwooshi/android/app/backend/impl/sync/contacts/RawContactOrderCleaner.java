/*
 * Cursor handler over raw contact rows, with the raw id in column 0 and SYNC1 in column 1. For
 * each row whose SYNC1 is not null, it adds one update to a shared OperationBatch; the batch is
 * not flushed here.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

/**
 * Cleans up a RawContact (queues an update, as sync adapter, that sets sync1 to NULL where it is
 * set).
 */
final class RawContactOrderCleaner extends BaseCursorHandler {

    private ContactsSync batch;

    private OperationBatch operations;

    RawContactOrderCleaner(ContactsSync contactsSync, OperationBatch operations) {
        this.batch = contactsSync;
        this.operations = operations;

    }

    @Override
    protected void onRow(Cursor cursor) {
        try {
            long rawId = cursor.getLong(0);
            Uri rawContactUri = Uri.withAppendedPath(RawContacts.CONTENT_URI,
                    String.valueOf(rawId));
            String sync1 = cursor.getString(1);
            if (sync1 != null) {
                ContentProviderOperation clearSync1Op = ContentProviderOperation
                        .newUpdate(
                                rawContactUri.buildUpon().
                                    appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").
                                    build()).
                        withValue(RawContacts.SYNC1, null).
                        build();
                operations.add(clearSync1Op);
            }
        } catch (Exception e) {
            // Any failure on a row is logged and that row skipped, so the walk continues with the
            // next raw contact.
            Log.w("ZWOOSHI-LOG", "Error when removing existing contacts ordering.");
        }
    }
}
