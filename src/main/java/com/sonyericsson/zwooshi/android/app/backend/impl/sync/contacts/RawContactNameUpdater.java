/*
 * Cursor handler for name Data rows carrying _id and name_raw_contact_id, driven by
 * ContactsSyncManager when names change in sync mode 3. For each row, it queries the
 * structured-name Data rows of the raw contact that supplies the contact's name, using the full
 * projection. It hands them to
 * NameRowCallback together with the URI of the current Data row. rawContactQueue wraps the
 * OperationBatch that updateContactNames executes after queuing dirty marks.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.ContactProjections;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

final class RawContactNameUpdater extends BaseCursorHandler {

    RawContactNameUpdater(ContactsSyncManager contactssyncmanager, ContactOperationBuilder contactoperationbuilder) {
        owner = contactssyncmanager;
        rawContactQueue = contactoperationbuilder;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long nameRawContactId = cursor.getLong(nameRawContactIdColumn);
        long dataId = cursor.getLong(idColumn);
        Uri dataUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
        Uri queryUri = ContactsContract.Data.CONTENT_URI;
        StringBuilder stringbuilder = new StringBuilder();
        Long rawContactId = Long.valueOf(nameRawContactId);
        // The mimetype filter limits the query to structured-name rows of that one raw contact.
        String selection = stringbuilder.append("raw_contact_id IN (").append(rawContactId).append(") AND ").append("mimetype").append(" = ").append("'vnd.android.cursor.item/name'").toString();
        String projection[] = (String[])ContactProjections.fullProjection.toArray(new String[ContactProjections.fullProjection.size()]);
        Cursor nameCursor = owner.context.getContentResolver().query(queryUri, projection, selection, null, null);
        NameRowCallback namerowcallback = new NameRowCallback(this, dataUri);
        CursorQuery.query(nameCursor, namerowcallback);
    }

    @Override
    protected final void onStart(Cursor cursor) {
        // Column indexes are resolved here so onRow can read each row by index.
        idColumn = cursor.getColumnIndexOrThrow("_id");
        nameRawContactIdColumn = cursor.getColumnIndexOrThrow("name_raw_contact_id");
    }

    private int idColumn;
    private int nameRawContactIdColumn;
    private ContactsSyncManager owner;
    final ContactOperationBuilder rawContactQueue;
}
