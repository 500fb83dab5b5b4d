/*
 * Stores column 0 of each row as a long result; the last row read wins, and an empty cursor leaves
 * the initial value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class DataVersionLoader extends CursorHandler {
    DataVersionLoader(Long initialResult) {
        super(initialResult);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long result = cursor.getLong(0);
        setResult(result);
    }
}
