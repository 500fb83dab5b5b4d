/*
 * Builds, from raw contact rows, a map from contact id to a TreeMap of raw contact ids whose value
 * is 1. onStart finds the _id, contact_id and account_type columns and reads the app's configured
 * account type once. onRow then makes sure each contact it sees has an inner map, and records a
 * row depending on StringUtils.equals applied to the two account types.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

import java.util.Map;
import java.util.TreeMap;

final class RawContactIndexLoader extends CursorHandler {
    private Context context;
    private int idColumn;
    private int contactIdColumn;
    private int accountTypeColumn;
    private String accountType;

    RawContactIndexLoader(Map result, Context context) {
        super(result);
        this.context = context;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long contactId = cursor.getLong(contactIdColumn);
        Map contactResult = (Map) ((Map) getResult()).get(contactId);

        // Contacts that the caller seeded with null get their inner map on their first row;
        // contacts with no rows keep null.
        if (contactResult == null) {
            contactResult = new TreeMap();
            ((Map) getResult()).put(contactId, contactResult);
        }

        // Raw contacts from other accounts are flagged with 1
        if (!StringUtils.equals(accountType, cursor.getString(accountTypeColumn))) {
            contactResult.put(cursor.getLong(idColumn), 1L);
        }
    }

    @Override
    protected final void onStart(Cursor cursor) {
        idColumn = cursor.getColumnIndexOrThrow("_id");
        contactIdColumn = cursor.getColumnIndexOrThrow("contact_id");
        accountTypeColumn = cursor.getColumnIndexOrThrow("account_type");
        accountType = ZwooshiApplication.getInstance(context).getPlatform().getAccountAuthority().getAuthority();
    }
}
