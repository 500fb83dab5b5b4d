/*
 * Cursor handler over one contact's data rows that turns each row into provider operations through
 * the shared builder. Name rows are rewritten from their own columns. Hidden phone and email rows
 * are kept only if they appear in the given hidden collections and are deleted otherwise. Checkbox
 * setting rows are updated when they differ from the remote hidden flag. The matched lists are
 * filled as a side effect, so they end up holding the hidden entries found on the device.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedRank;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import java.util.Collection;
import java.util.List;

/**
 * Dispatches individual rows in a contact data cursor to name updates, deletions of hidden data
 * and checkbox setting updates.
 */
final class ContactDataDispatcher extends BaseCursorHandler {

    private ContactsSync contactsSync;

    private ContactOperationBuilder writer;
    
    private Collection hiddenPhones;
    /**
     * Caller-owned list shared across rows; an entry means a row with that number and type has
     * already been kept.
     */
    private List matchedPhones;

    private Collection hiddenEmails;
    private List matchedEmails;

    private RemoteContact remoteContact;

    /**
     * New cursor handler, that dispatches rows to updates on the contact data.
     * @param contactsSync that share state with.
     * @param contactOpBuilder to write out to the provider.
     * @param hiddenPhones hidden phone numbers to keep; others are deleted.
     * @param matchedRemotePhones collects the hidden phone numbers already matched.
     * @param hiddenEmails hidden email addresses to keep; others are deleted.
     * @param matchedRemoteEmails collects the hidden email addresses matched.
     * @param remoteContact holding the hidden setting to compare the checkbox setting with.
     */
    ContactDataDispatcher(
            ContactsSync contactsSync, ContactOperationBuilder contactOpBuilder,
            Collection hiddenPhones, List matchedRemotePhones,
            Collection hiddenEmails, List matchedRemoteEmails,
            RemoteContact remoteContact) {
        this.contactsSync = contactsSync;
        this.writer = contactOpBuilder;

        this.hiddenPhones = hiddenPhones;
        this.matchedPhones = matchedRemotePhones;

        this.hiddenEmails = hiddenEmails;
        this.matchedEmails = matchedRemoteEmails;

        this.remoteContact = remoteContact;
    }

    @Override
    protected void onRow(Cursor cursor) {
        // Columns by position: 0 the data id, 2 the mime type, 3 and 4 the value and type for
        // hidden rows; name rows read 4, 5 and 7.
        long dataId = cursor.getLong(0);

        String mimeType = cursor.getString(2);
        Uri dataUri = ContentUris.withAppendedId(Data.CONTENT_URI,
                dataId);

        if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
            String sourceDisplayName = cursor.getString(5);
            String firstName = cursor.getString(4);
            String lastName = cursor.getString(7);
            writer.updateName(dataUri, firstName, lastName, sourceDisplayName);

        } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.phone")) {
            int phoneData2 = cursor.getInt(4);
            String phoneData1 = cursor.getString(3);
            NamedCount localPhone = new NamedCount(phoneData1, phoneData2);
            // A null collection means nothing to compare with, so hidden phone rows are left alone
            // rather than deleted.
            if (hiddenPhones == null) {
                return;
            }
            if (hiddenPhones.contains(localPhone)) {
                // The first row for a number and type is kept and recorded; with two rows holding
                // 555 of type 2, the second is deleted.
                if (matchedPhones.contains(localPhone)) {
                    // Already matched by an earlier row, so this one is a duplicate.
                    writer.delete(dataUri);
                } else {
                    matchedPhones.add(localPhone);
                    return;
                }
            } else {
                // Not among the hidden phone numbers to keep, delete it.
                writer.delete(dataUri);
            }

        } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.email")) {
            int emailData2 = cursor.getInt(4);
            String emailData1 = cursor.getString(3);
            NamedRank localEmail = new NamedRank(emailData1, emailData2);
            // Same null rule as for phones.
            if (hiddenEmails == null) {
                return;
            }
            if (hiddenEmails.contains(localEmail)) {
                // Unlike phones, duplicates are not deleted: each matching row is kept and
                // appended, so the list can hold the same address more than once.
                matchedEmails.add(localEmail);
            } else {
                // Not among the hidden email addresses to keep, delete it.
                writer.delete(dataUri);
            }

        } else if (mimeType.equals("vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting")) {
            int i = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            String checked = cursor.getString(i);
            // parseBoolean yields false for null or any text other than true, ignoring case;
            // remoteContact must be non-null whenever such a row appears.
            boolean checkedOnDevice = Boolean.parseBoolean(checked);
            writer.updateCheckboxIfChanged(checkedOnDevice, remoteContact.isHidden(), dataUri);
        }
    }
}
