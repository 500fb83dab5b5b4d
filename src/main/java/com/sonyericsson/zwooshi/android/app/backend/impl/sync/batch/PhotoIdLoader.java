/*
 * Sets the result to column 0 of each row as a long; the last row wins, and an empty cursor keeps
 * the initial value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class PhotoIdLoader extends CursorHandler {
    PhotoIdLoader(Long initialResult) {
        super(initialResult);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long result = cursor.getLong(0);
        setResult(result);
    }
}
