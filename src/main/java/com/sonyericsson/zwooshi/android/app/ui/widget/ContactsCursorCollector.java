/*
 * Collects Contact objects from a contacts cursor until a maximum count is reached. For each row,
 * the columns known to ContactsProvider are copied into ContentValues and parsed into a Contact.
 * The contact is added to the caller's list only when it has an id and a lookup key accepted by StringUtils.isNotBlank.
 * The caller's list is filled in place.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.content.ContentValues;
import android.database.Cursor;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactParser;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.impl.serialization.CursorSerializer;
import com.sonyericsson.zwooshi.android.contacts.Column;
import com.sonyericsson.zwooshi.android.contacts.ContactsProvider;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

final class ContactsCursorCollector extends BaseCursorHandler {

    /**
     * Counts only the contacts actually added, not the rows read.
     */
    private int contactCount = 0;
    private ContactIntents contactIntents;
    private List contacts;
    private int maxContacts;

    ContactsCursorCollector(ContactIntents contactIntents, List contacts, int maxContacts) {
        super();
        this.contactIntents = contactIntents;
        this.contacts = contacts;
        this.maxContacts = maxContacts;
    }

    /**
     * {@inheritDoc}
     * Each row is converted from ContentValues to a POJO and added to the
     * {@link ContactsCursorCollector#contacts} list when it has an id and a lookup key.
     * Stops once the maximum number of contacts has been collected.
     *
     * @see ContactParser
     * @see ContactsCursorCollector#onFinished(Cursor, boolean)
     */
    @Override
    protected final void onRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Columns not in ContactsProvider.columns are ignored, so they never reach ContactParser.
        for (String columnName : cursor.getColumnNames()) {
            Column column = (Column) ContactsProvider.columns.get(columnName);
            if (column != null) {
                CursorSerializer.putValue(values, columnName, column.readFromCursor(cursor));
            }
        }
        Contact contact = ContactParser.parse(values);

        if (contact.getId() != null && StringUtils.isNotBlank(contact.getEntityName())) {
            contacts.add(contact);
            contactCount++;
        }

        // Stops only when enough contacts have been accepted, so the cursor may be read past
        // maxContacts rows when some rows are skipped.
        if (contactCount >= maxContacts) {
            stop();
        }
    }

    @Override
    protected final void onFinished(@SuppressWarnings("unused") Cursor cursor, @SuppressWarnings("unused") boolean error) {
        String tag = "queryContacts: no of contacts from cursor: " + contactCount;
    }
}
