/*
 * Cursor handler that removes each returned contact _id from the collection it was given, so
 * afterwards the collection holds only the ids the query did not return; ContactsSyncManager
 * treats that remainder as contacts gone from the device.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Collection;

final class ContactIdFilterCursor extends BaseCursorHandler {

    ContactIdFilterCursor(ContactsSyncManager contactssyncmanager, Collection collection) {
        owner = contactssyncmanager;
        remainingIds = collection;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long contactId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        remainingIds.remove(Long.valueOf(contactId));
    }

    private ContactsSyncManager owner;
    private Collection remainingIds;
}
