/*
 * Adds the Long that CursorValueReader reads from each row to the result collection, keeping row
 * order and duplicates; an empty cursor leaves the collection unchanged.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;

import com.sonyericsson.zwooshi.android.contacts.CursorValueReader;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Collection;

final class IdCollector extends CursorHandler {
    IdCollector(Collection result) {
        super(result);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long id = ((Long) CursorValueReader.read(cursor)).longValue();
        ((Collection) getResult()).add(id);
    }
}
