/*
 * For each cursor row, queues a delete of the raw contact whose id is in the first column. Nothing
 * is executed here; the caller runs the batch after the scan, as deleteAllRawContacts does.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class DeleteRowCallback extends BaseCursorHandler {
    private ContactsSync syncer;
    private OperationBatch batch;

    DeleteRowCallback(ContactsSync contactsSync, OperationBatch inSyncer) {
        super();
        syncer = contactsSync;
        batch = inSyncer;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long rawId = cursor.getLong(0);
        // With caller_is_syncadapter=true, the contacts provider removes the row outright instead
        // of only marking it deleted for a later sync.
        ContentProviderOperation op = ContentProviderOperation.newDelete(Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).build();
        batch.add(op);
        String str = "Removing raw contact with id " + rawId + ".";
    }
}
