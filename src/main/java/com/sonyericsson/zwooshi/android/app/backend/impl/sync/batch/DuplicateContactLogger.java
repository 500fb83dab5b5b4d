/*
 * Logs, as a warning, the data1 value of each cursor row; RawContactIdsByContactLoader runs it
 * over the structured-name data rows of a contact with several raw contacts.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;
import android.util.Log;

import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class DuplicateContactLogger extends BaseCursorHandler {
    private RawContactIdsByContactLoader loader;

    DuplicateContactLogger(RawContactIdsByContactLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        Log.w("ZWOOSHI-LOG", "duplicate contact: " + cursor.getString(cursor.getColumnIndex("data1")));
    }
}
