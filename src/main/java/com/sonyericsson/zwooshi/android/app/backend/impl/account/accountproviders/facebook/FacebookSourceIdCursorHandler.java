/*
 * Reads the first three columns of a contact data row in the order account_type, sourceid,
 * data_version, the projection ContactsPhotoResolver queries with. It sets a FacebookPhotoSource
 * as its result only when StringUtils.startsWith accepts the account type against "com.facebook"; otherwise no
 * result is set, and the resolver adds no match for that contact.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import org.apache.commons.lang3.StringUtils;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

/**
 * Reads the Facebook source ID and data version from a row of contact photo data.
 */
final class FacebookSourceIdCursorHandler extends CursorHandler {

    private ContactsPhotoResolver resolver;

    FacebookSourceIdCursorHandler(ContactsPhotoResolver contactsPhotoResolver) {
        super(null);
        this.resolver = contactsPhotoResolver;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        String accountType = cursor.getString(0);
        if (StringUtils.startsWith(accountType, "com.facebook")) {
            String sourceid = cursor.getString(1);
            // The integer version is turned into its decimal string, so the data version is never
            // null here.
            int dataVersion = cursor.getInt(2);
            setResult(new FacebookPhotoSource(sourceid, Integer.toString(dataVersion)));
        }

    }

}
