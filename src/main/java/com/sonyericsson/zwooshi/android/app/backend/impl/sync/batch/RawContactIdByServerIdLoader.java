/*
 * Takes the raw contact id from the first row and stops at once, logging a warning when the cursor
 * holds more than one row; an empty cursor leaves the default.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;
import android.util.Log;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class RawContactIdByServerIdLoader extends CursorHandler {
    private long serverId;

    RawContactIdByServerIdLoader(Long defaultResult, long serverId) {
        super(defaultResult);
        this.serverId = serverId;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        if (cursor.getCount() > 1) {
            Log.w("ZWOOSHI-LOG",
                    "lookupRawContactIdUsingServerId found Contact with more than one RawContact" + " for serverId=" + serverId);
        }

        long result = cursor.getLong(0);
        setResult(result);
        stop();
    }
}
