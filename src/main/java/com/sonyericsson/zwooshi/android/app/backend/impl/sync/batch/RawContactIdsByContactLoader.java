/*
 * Builds a map from contact id to raw contact id, keeping the first raw contact seen for each
 * contact. Raw contacts of a contact already in the map go to multiRawContacts instead. After the
 * cursor ends, onFinished logs each such contact and runs DuplicateContactLogger over the
 * structured-name data rows of every collected raw contact. The first raw contact of a duplicated
 * contact is not among those collected, so its name is not logged.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.google.common.collect.ArrayListMultimap;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import com.google.common.collect.Multimap;

final class RawContactIdsByContactLoader extends CursorHandler {
    /**
     * Created on the first duplicate only, so it stays null, and onFinished does nothing, when
     * every contact has a single raw contact.
     */
    private Multimap multiRawContacts;
    private ContentResolver resolver;

    RawContactIdsByContactLoader(Map result, ContentResolver resolver) {
        super(result);
        this.resolver = resolver;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        Long rawContactId = cursor.getLong(0);
        Long contactId = cursor.getLong(1);

        // Example: rows (10, 1), (11, 1), (12, 2) give the result {1: 10, 2: 12}, and 11 goes to
        // multiRawContacts under contact 1.
        if (((Map) getResult()).containsKey(contactId)) {
            if (multiRawContacts == null) {
                multiRawContacts = ArrayListMultimap.create();
            }

            multiRawContacts.put(contactId, rawContactId);
        } else {
            ((Map) getResult()).put(contactId, rawContactId);
        }
    }

    @Override
    protected final void onFinished(Cursor cursor, boolean stopped) {
        if (multiRawContacts != null) {
            String selection = Data.RAW_CONTACT_ID + " = ?" + " AND " + Data.MIMETYPE + " = ?";
            Iterator multiRawContactsItr = multiRawContacts.asMap().entrySet().iterator();

            while (multiRawContactsItr.hasNext()) {
                Map.Entry entry = (Map.Entry) multiRawContactsItr.next();
                Log.w("ZWOOSHI-LOG",
                        "lookupRawContactIdsUsingContactIds found Contact with more than one RawContact for"
                        + " contactId=" + ((Long) entry.getKey()).longValue());
                Collection rawContactIds = (Collection) entry.getValue();
                Iterator rawContactIdsItr = rawContactIds.iterator();

                while (rawContactIdsItr.hasNext()) {
                    String[] selectionArgs = new String[] {
                    Long.toString(((Long) rawContactIdsItr.next()).longValue()), StructuredName.CONTENT_ITEM_TYPE };
                    Cursor dataCursor = resolver.query(Data.CONTENT_URI, null, selection, selectionArgs,
                            null);
                    CursorQuery.query(dataCursor, new DuplicateContactLogger(this));
                }
            }
        }
    }
}
