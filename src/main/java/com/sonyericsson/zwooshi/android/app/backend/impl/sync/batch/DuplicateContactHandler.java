/*
 * Cursor handler that logs, as a warning, the DATA1 value of every row it is given, labelled as a
 * duplicate contact's phone number.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class DuplicateContactHandler extends BaseCursorHandler {
    
    private RawContactIdByContactLoader loader;

    DuplicateContactHandler(RawContactIdByContactLoader rawContactIdByContactLoader) {
        loader = rawContactIdByContactLoader;
    }
    
    @Override
    protected void onRow(Cursor cursor) {
        // The column is looked up by name on each row, so the cursor must include Data.DATA1.
        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
        Log.w("ZWOOSHI-LOG", "duplicate contact: " + phoneNumber);
    }
}
