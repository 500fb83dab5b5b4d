/*
 * Sorts the data rows of a contact by MIME type into the parent lookup's holders. Phone rows add
 * number and type to the seen set and flag a match with the call number, name rows set the contact
 * name with the owner's raw contact key, and rows of the checkbox setting type set hiddenTarget
 * from their data1 text. When rawContactId is given, that raw contact's own phones are skipped and
 * its name serves only as a fallback.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

final class ContactDataCursorReader extends BaseCursorHandler {
    private Long rawContactId;
    private ContactLookupCursor parent;
    private boolean nameSeen = false;

    ContactDataCursorReader(final ContactLookupCursor parent, final Long rawContactId) {
        this.parent = parent;
        this.rawContactId = rawContactId;
    }

    @Override
    protected void onRow(final Cursor parent) {
        String mimeType = parent.getString(parent.getColumnIndexOrThrow(Data.MIMETYPE));
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {

            // Only include numbers of other raw contacts.
            if (rawContactId == null || parent.getLong(parent.getColumnIndexOrThrow(
                   Phone.RAW_CONTACT_ID)) != rawContactId) {
                // Reached for every phone row when rawContactId is null, otherwise only for rows
                // of other raw contacts.
                String number = parent
                        .getString(parent.getColumnIndexOrThrow(Phone.NUMBER));
                int type = (parent.getInt(parent
                        .getColumnIndexOrThrow(Phone.TYPE)));
                this.parent.phones.add(new NamedCount(number, type));
                // PhoneNumberUtils.compare tolerates formatting differences between the stored
                // number and the call number, and one match is enough to keep the flag true.
                if (PhoneNumberUtils.compare(number, this.parent.owner.callNumber)) {
                    this.parent.phoneTarget.setValue(Boolean.valueOf(true));
                }
            }

        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {

            // The given raw contact's name is only used until a name of another
            // raw contact has been seen.
            if (rawContactId == null || parent.getLong(parent.getColumnIndexOrThrow(
                    StructuredName.RAW_CONTACT_ID)) != rawContactId || !nameSeen) {

                // With rawContactId 5 and name rows from raw contacts 5, 7 and 5 in that order,
                // the first sets the name, the second replaces it and sets nameSeen, and the third
                // is skipped, leaving raw contact 7's name.
                String given  = parent
                        .getString(parent.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
                String family = parent
                        .getString(parent.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
                String middle = parent
                        .getString(parent.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));

                if (rawContactId == null || parent.getLong(parent.getColumnIndexOrThrow(
                        StructuredName.RAW_CONTACT_ID)) != rawContactId) {
                    nameSeen  = true;
                }
                this.parent.nameTarget.setValue(new ContactName(given, family,
                        middle, this.parent.owner.rawContactKey));
            }

        } else if (
                "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting".equals(mimeType)
        ) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
            // any other value stores false.
            this.parent.hiddenTarget.setValue(Boolean.valueOf(Boolean.parseBoolean(
                        parent.getString(parent.getColumnIndexOrThrow(
                                "data1")))));
        }
    }
}
