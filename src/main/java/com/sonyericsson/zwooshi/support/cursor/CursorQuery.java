/*
 * Drives a CursorHandler over a cursor and always closes the cursor afterward.
 */
package com.sonyericsson.zwooshi.support.cursor;

import android.database.Cursor;

/**
 * Executor for {@link CursorHandler}s. The query will execute the logic
 * of the CursorHandler and then close() the Cursor once done. The
 * CursorHandler result will be the result of the query.
 */
public final class CursorQuery {

    /**
     * Runs the query.
     *
     * @param cursor the cursor to run the query on.
     * @param handler the handler that handles the result set.
     * @return the final handler result.
     */
    public static Object query(Cursor cursor, CursorHandler handler) {
        // A null cursor calls no handler methods, and the handler's initial result is returned.
        if (cursor != null) {
            try {
                handler.onStart(cursor);
                boolean hasRows = cursor.moveToFirst();
                // A stop in onStart ends the pass before the first row.
                if (hasRows && !handler.stopped) {
                    do {
                        handler.onRow(cursor);
                    } while (!handler.stopped && cursor.moveToNext());
                }
                // Reached after a full pass or a stop; skipped if onStart or onRow throws, though
                // the cursor is still closed.
                handler.onFinished(cursor, hasRows);
            } finally {
                cursor.close();
            }
        }

        return handler.result;
    }
}
