/*
 * Reads a raw contact ID from the first column of each row into the parent lookup's rawIdTarget
 * holder.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import org.apache.commons.lang3.StringUtils;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class RawContactIdCursorReader extends BaseCursorHandler {
    private ContactLookupCursor parent;

    RawContactIdCursorReader(final ContactLookupCursor parent) {
        this.parent = parent;
    }

    @Override
    protected void onRow(final Cursor parent) {
        String rawId = parent.getString(0);
        // Empty values leave the holder alone, a later non-empty row overwrites an earlier one,
        // and a non-numeric value throws.
        if (!StringUtils.isEmpty(rawId)) {
            this.parent.rawIdTarget.setValue(Long.valueOf(Long.parseLong(rawId)));
        }
    }
}
