/*
 * Cursor handler that queues one update setting DATA1 of a contact's data row to the text true or
 * false, then refreshes dependents. Only the first row is used: its _id is appended to the given
 * uri, the update is added to the caller's OperationBatch, and the walk stops. The batch is not
 * flushed here.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class HiddenFlagUpdater extends BaseCursorHandler {

    private ContactsSync batch;

    private Uri uri;

    private boolean hidden;

    private OperationBatch operations;

    private Long contactId;

    HiddenFlagUpdater(ContactsSync contactsSync, Uri uri, boolean hidden, OperationBatch operations, Long contactId) {
        batch = contactsSync;
        this.uri = uri;
        this.hidden = hidden;
        this.operations = operations;
        this.contactId = contactId;
    }

    @Override
    protected void onRow(Cursor cursor) {
        // getColumnIndexOrThrow fails if the cursor has no _id column.
        String dataId = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        ContentProviderOperation operation = ContentProviderOperation.newUpdate(
                uri.buildUpon().
                    appendPath(dataId).
                    build()).
                withValue(ContactsContract.Data.DATA1, Boolean.valueOf(hidden).toString()).
                build();
        operations.add(operation);
        Log.w("ZWOOSHI-LOG", operation.toString());
        stop();
    }

    @Override
    protected void onFinished(Cursor cursor, boolean holds) {
        // A false flag is reported as the data item not being found for contactId.
        if (!holds) {
            Log.w("ZWOOSHI-LOG", "Could not save hidden info. Data Item not found for  " + contactId);
        }
        
        // Widgets, the sync service and the update broadcast are triggered whatever the outcome,
        // even when nothing was queued.
        WidgetHelper.updateContactsProvider(batch.context);

        ZwooshiApplication.getInstance(batch.context).startSyncService();

        ZwooshiApplication.getInstance(batch.context).broadcastUpdate();
    }
}
