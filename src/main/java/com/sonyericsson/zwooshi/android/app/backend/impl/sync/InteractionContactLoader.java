/*
 * Builds a LocalRemoteContact for a contact found for a call log number. When the inherited
 * best-match lookup finishes with a contact URI, it queries that contact's ID, display name and
 * starred flag, lets a ContactLookupCursor fill a set of value holders, and turns them into a
 * contact that is stored in the results map under the given key and also added to the sync record.
 * The call number and raw contact key are package-visible because ContactDataCursorReader reads
 * them through its owner.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.BestMatchContactCursor;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.LocalRemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.SyncRecord;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.HashSet;
import java.util.Map;

final class InteractionContactLoader extends BestMatchContactCursor {
    final SyncContext session;
    final String callNumber;
    final String rawContactKey;
    private String key;

    private Map results;

    private SyncRecord record;
    final ContentResolver resolver;

    InteractionContactLoader(final SyncContext session, final String contactUri,
            final ContentResolver resolver, final String callNumber, final String rawContactKey,
            final Map results, final String key, final SyncRecord record) {
        super(contactUri);
        this.session = session;
        this.resolver = resolver;
        this.callNumber = callNumber;
        this.rawContactKey = rawContactKey;
        this.results = results;
        this.key = key;
        this.record = record;
    }

    @Override
    protected void onFinished(final Cursor parent, final boolean success) {
        // An unsuccessful lookup or a missing URI adds nothing to the results or the record.
        if (success && contactUri != null) {

            // Each holder starts with the value kept when the lookup does not set it: the display
            // name, no phone match, raw ID -1, not starred and false for the last flag.
            HashSet phones = new HashSet();
            MutableObject names = new MutableObject(new ContactName(displayName));
            MutableObject phoneMatch = new MutableObject(Boolean.valueOf(false));
            MutableObject rawIdTarget = new MutableObject(Long.valueOf(-1));
            MutableObject starTarget = new MutableObject(Boolean.valueOf(false));
            MutableObject hiddenTarget = new MutableObject(Boolean.valueOf(false));
            Cursor contactCursor = resolver.query(contactUri, new String[] {
                    BaseColumns._ID,
                    Contacts.DISPLAY_NAME,
                    Contacts.STARRED
            }, null, null, null);

            Long contactId = (Long)CursorQuery.query(
                    contactCursor, new ContactLookupCursor(
                            this, names, starTarget, phones, phoneMatch, hiddenTarget, rawIdTarget));
            ContactName name = (ContactName) names.getValue();
            // A contact whose numbers do not match the call number is still stored; the mismatch
            // is only logged together with all numbers seen.
            if (!((Boolean)phoneMatch.getValue()).booleanValue()) {
                Log.w("ZWOOSHI-LOG",
                        "Got a contact for an interaction with no matching phone numbers. "
                        + "Number in call log: " + callNumber + " Contact: " + name.getFullName()
                        + "\n Numbers: " + StringUtils.join(phones, ", "));
            }
            LocalRemoteContact contact = new LocalRemoteContact(
                    contactId,
                    (Long) rawIdTarget.getValue(), lookupKey,
                    (ContactName) names.getValue(), phones, (Boolean) starTarget.getValue(),
                    (Boolean) hiddenTarget.getValue());
            results.put(key, contact);
            record.setRemoteContact(contact);

        }
    }
}
