/*
 * Resolves a contact to one raw contact id, taken from the first row, or the constructor default
 * when the cursor is empty. With a single row it stops right after reading that row. With several
 * rows it keeps reading and collects every id, the first one included. onFinished then queries
 * each collected raw contact's name data and passes it to DuplicateContactHandler for logging.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RawContactIdByContactLoader extends CursorHandler {
    private long contactId;
    private ContentResolver resolver;
    private List rawContactIds;

    RawContactIdByContactLoader(Long defaultResult, long contactId, ContentResolver resolver) {
        super(defaultResult);
        this.contactId = contactId;
        this.resolver = resolver;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        // Only the first row sets the result, so later duplicates never change the returned id.
        if (cursor.getPosition() == 0) {
            long result = cursor.getLong(0);
            setResult(result);
        }

        // getCount is the size of the whole cursor, so every row takes the same branch; example: 3
        // rows collect all three ids, while 1 row stops after that row.
        if (cursor.getCount() > 1) {
            if (rawContactIds == null) {
                rawContactIds = new ArrayList();
            }

            rawContactIds.add(cursor.getLong(0));
        } else {
            stop();
        }
    }

    @Override
    protected final void onFinished(Cursor cursor, boolean stopped) {
        if (rawContactIds != null) {
            Log.w("ZWOOSHI-LOG", "lookupRawContactIdUsingContactId found Contact with more than one RawContact" + " for"
                    + " contactId=" + contactId);
            String dataSelection = Data.RAW_CONTACT_ID + " = ?" + " AND " + Data.MIMETYPE + " = ?";

            Iterator rawContactIdsItr = rawContactIds.iterator();

            while (rawContactIdsItr.hasNext()) {
                Cursor dataCursor = resolver.query(Data.CONTENT_URI, null, dataSelection, new String[] {
                        Long.toString(((Long) rawContactIdsItr.next()).longValue()),
                        "vnd.android.cursor.item/name" }, null);

                CursorQuery.query(dataCursor, new DuplicateContactHandler(this));
            }
        }
    }
}
