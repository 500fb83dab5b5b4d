/*
 * Puts column 0 as the id and column 1, wrapped in ContactName, into the result map, matching the
 * _id, display_name projection; a repeated id keeps the last row's name.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Map;

final class DisplayNameMapLoader extends CursorHandler {
    DisplayNameMapLoader(Map result) {
        super(result);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        String name = cursor.getString(1);
        long id = cursor.getLong(0);
        ContactName contactName = new ContactName(name);
        ((Map) getResult()).put(id, contactName);
    }
}
