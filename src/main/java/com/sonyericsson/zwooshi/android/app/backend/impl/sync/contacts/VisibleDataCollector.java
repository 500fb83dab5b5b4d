/*
 * Cursor handler that walks contact data rows and gathers a set of keys, one per visible phone
 * number or email address, each made of mime type, value and type joined by '|'. HiddenDataCopier
 * builds keys the same way to tell which hidden entries are already visible.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.HashSet;

final class VisibleDataCollector extends CursorHandler<HashSet> {

    private int mimeTypeColumn;

    private int phoneData1Column;

    private int phoneData2Column;

    private int emailData1Column;

    private int emailData2Column;

    /**
     * Rows of other mime types add nothing, and equal keys collapse, so duplicate visible entries
     * count once.
     */
    private final HashSet visibleKeys = new HashSet();

    VisibleDataCollector() {
        super(null);
    }

    @Override
    protected void onRow(Cursor cursor) {
        String mimeType = cursor.getString(mimeTypeColumn);
        if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            visibleKeys.add(mimeType + "|"
                    + cursor.getString(phoneData1Column) + "|"
                    + cursor.getString(phoneData2Column));
        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            visibleKeys.add(mimeType + "|"
                    + cursor.getString(emailData1Column) + "|"
                    + cursor.getString(emailData2Column));
        }
    }

    @Override
    protected void onFinished(Cursor cursor, boolean completed) {
        // The set is returned whether or not the walk completed, so a stopped walk yields the keys
        // seen so far.
        setResult(visibleKeys);
    }

    @Override
    protected void onStart(Cursor cursor) {
        // Indexes are resolved once per cursor by column name and reused by onRow on every row.
        mimeTypeColumn = cursor.getColumnIndex(Data.MIMETYPE);
        phoneData1Column = cursor.getColumnIndex(Phone.NUMBER);
        phoneData2Column = cursor.getColumnIndex(Phone.TYPE);
        emailData1Column = cursor.getColumnIndex(Email.DATA);
        emailData2Column = cursor.getColumnIndex(Email.TYPE);
    }
}
