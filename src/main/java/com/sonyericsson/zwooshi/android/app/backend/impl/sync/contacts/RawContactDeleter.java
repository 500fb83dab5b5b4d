/*
 * Queues one delete operation per cursor row for the raw contact whose id is in column 0, adding
 * each operation to the shared operation batch. The deletes are marked as coming from a sync
 * adapter, and syncTask is stored but not read.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

/**
 * Cursor handler that adds a delete operation for the raw contact of each row.
 */
final class RawContactDeleter
            extends BaseCursorHandler
        {
            private ContactsSync syncTask;

            private OperationBatch operationBatch;

            /**
             * Constructor.
             * 
             * @param syncTask The sync task.
             * @param operationBatch The operation batch the delete operations are added to.
             */
            RawContactDeleter(ContactsSync syncTask, OperationBatch operationBatch)
            {
                this.syncTask = syncTask;
                this.operationBatch = operationBatch;
            }

            @Override
            protected final void onRow(Cursor cursor)
            {
                // Column 0 must hold the raw contact id; the delete targets whatever id appears
                // there.
                long id = cursor.getLong(0);
                Uri rawContactUri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(id));
                // With caller_is_syncadapter set, the provider removes the raw contact row
                // outright instead of only flagging it as deleted for a later sync.
                rawContactUri = rawContactUri.buildUpon()
                    .appendQueryParameter(
                        ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
                // No selection is needed because the id in the URI already limits the delete to
                // one raw contact.
                ContentProviderOperation operation = ContentProviderOperation.newDelete(rawContactUri).build();
                operationBatch.add(operation);
                String s = "Deleting raw contact with id " + id + ".";
            }

        };
