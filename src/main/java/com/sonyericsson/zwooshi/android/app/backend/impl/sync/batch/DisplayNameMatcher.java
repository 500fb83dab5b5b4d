/*
 * Returns the id of the first row whose display name passes StringUtils.equals against the remote contact's
 * full name, and stops there; the result stays null when no row matches.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import org.apache.commons.lang3.StringUtils;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

final class DisplayNameMatcher extends CursorHandler {
    private int idColumn;
    private RemoteContact remoteContact;
    private int nameColumn;

    DisplayNameMatcher(RemoteContact remoteContact) {
        super(null);
        this.remoteContact = remoteContact;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        String displayName = cursor.getString(nameColumn);

        if (StringUtils.equals(displayName, remoteContact.getContactName().getFullName())) {
            setResult(cursor.getLong(idColumn));
            stop();
        }
    }

    /**
     * Columns are looked up by name once per cursor because the phone lookup query uses a null
     * projection; onRow relies on this having run first.
     */
    @Override
    protected final void onStart(Cursor cursor) {
        nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        idColumn = cursor.getColumnIndex(Contacts._ID);
    }
}
