/*
 * Cursor handler over raw contacts carrying _id and account_type. For each raw contact, it reads
 * the data1 column of its phone rows through the raw contact's entity URI and runs
 * PhoneMatchCallback over them. When that reports a match, an aggregation exception for the raw
 * contact id is queued on the ContactOperationBuilder; the log text names the remote contact.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

final class AggregationForcer extends BaseCursorHandler {

    AggregationForcer(ContactsSync contactssync, ContentResolver contentresolver, RemoteContact remotecontact, ContactOperationBuilder contactoperationbuilder) {
        owner = contactssync;
        resolver = contentresolver;
        zwooshiInfo = remotecontact;
        rawContactQueue = contactoperationbuilder;
    }

    @Override
    protected final void onRow(Cursor cursor) {
        long rawContactId = cursor.getLong(idColumn);
        String accountType = cursor.getString(accountTypeColumn);
        Uri rawContactUri = Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, Long.toString(rawContactId));
        Uri entityUri = Uri.withAppendedPath(rawContactUri, "entity");
        String columns[] = new String[1];
        columns[0] = "data1";
        String selectionText = (new StringBuilder()).append("mimetype").append(" = ?").toString();
        String args[] = new String[1];
        args[0] = "vnd.android.cursor.item/phone_v2";
        String sortOrder = null;
        // The mimetype is passed as a selection argument, not built into the selection string.
        Cursor phoneCursor = resolver.query(entityUri, columns, selectionText, args, sortOrder);
        boolean defaultResult = false;
        // The callback is built with false as its initial result, and the value CursorQuery.query
        // returns is read as the Boolean match outcome.
        PhoneMatchCallback phonematchcallback = new PhoneMatchCallback(this, defaultResult);
        Object result = CursorQuery.query(phoneCursor, phonematchcallback);
        boolean hasPhoneMatch = ((Boolean)result).booleanValue();
        if (hasPhoneMatch) {
            StringBuilder stringbuilder = new StringBuilder().append("Forcing rawContact ").append(rawContactId).append(" from \"").append(accountType).append("\" to aggregate with zwooshi raw contact ");
            String remoteName = zwooshiInfo.getContactName().getFullName();
            String message = stringbuilder.append(remoteName).toString();
            rawContactQueue.addAggregationException(rawContactId);
        }
    }

    @Override
    protected final void onStart(Cursor cursor) {
        // Column indexes are looked up once so onRow can read each row by index.
        idColumn = cursor.getColumnIndexOrThrow("_id");
        accountTypeColumn = cursor.getColumnIndexOrThrow("account_type");
    }

    final RemoteContact zwooshiInfo;
    private ContactsSync owner;
    private ContentResolver resolver;
    private ContactOperationBuilder rawContactQueue;
    private int accountTypeColumn;
    private int idColumn;
}
