/*
 * Sets the result to column 0 of each row as a string; the last row wins, and an empty cursor
 * keeps the initial value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class StringColumnLoader extends CursorHandler {
    StringColumnLoader(String initialResult) {
        super(initialResult);
    }

    @Override
    protected final void onRow(Cursor cursor) {
        String string = cursor.getString(0);
        setResult(string);
    }
}
