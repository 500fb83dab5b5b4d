/*
 * Builds ContactsContract queries and in-memory filters for contact lists held as ContentValues.
 * The static methods read raw contacts of one account type. The instance methods enrich a
 * caller-supplied map by sending queries through cursor handlers that write into that map, or
 * reorder and filter lists with predicates that each hold a reference to this instance. Every
 * query result is consumed by CursorQuery.query together with a handler, so the cursor goes
 * straight from the resolver to the handler.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.apache.commons.lang3.StringUtils;
import com.sonyericsson.zwooshi.android.app.backend.api.util.ListFilter;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection.LookupUriValidator;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.common.collect.Collections2;
import com.google.common.base.Predicates;
import com.google.common.base.Predicate;

/**
 * Provides queries that can be used together with different
 * {@link com.sonyericsson.zwooshi.support.cursor.CursorHandler}.
 *
 */
public final class ContactQueries {

    /**
     * Each predicate is built with this instance; only activePredicate is exposed to other
     * classes.
     */
    public final Predicate activePredicate = new ContactActivePredicate(this);

    private final Predicate unflaggedPredicate = new ContactUnflaggedPredicate(this);

    private Predicate sortablePredicate = new ContactSortablePredicate(this);

    private final Predicate starredPredicate = new ContactStarredPredicate(this);

    /**
     * Returns the visible contacts for the provided <code>accountType</code>,
     * ordered by sort index.
     *
     */
    public static List<ContentValues> queryVisibleContactsByAccountType(
            final ContentResolver resolver, final String accountType) {

        final String[] projection = new String[] {
            BaseColumns._ID,
            RawContacts.CONTACT_ID,
            RawContacts.SYNC1,
            RawContacts.SYNC2,
            RawContacts.SYNC3,
            RawContacts.SOURCE_ID
        };
        // Keeps only raw contacts of the given account type whose SYNC1 is set. The CAST makes
        // sorting numeric, so "10" comes after "9" and not before "2".
        final String selection = RawContacts.ACCOUNT_TYPE
                + " = ? AND " + RawContacts.SYNC1 + " IS NOT NULL";
        final String[] selectionArgs = new String[] {
            accountType
        };
        final String sortOrder = "CAST (" + RawContacts.SYNC1 + " as int)";
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder);
        String logMessage = "queryVisibleContactsByAccountType cursor "
                + (cursor == null ? null : cursor.getCount());
        List<ContentValues> result =
                (List<ContentValues>) CursorQuery.query(cursor, new ContactRowLoader());
        return result;
    }

    /**
     * Returns true if the parsed string expresses a value corresponding to a true boolean (0, 1, "true" and "false" are
     * the only values that make sense for a flag). If the given string is null then the result is also false.
     * @param value parsed string
     * @return true if the parsed string expresses a value corresponding to a true boolean (0, 1, "true" and "false"
     * are the only values that make sense for a flag). If the given string is null then the result is also false.
     */
    public static boolean parseFlag(final String value) {

        // For example, "1", "true" and "TRUE" give true, since Boolean.valueOf ignores case. "0",
        // "yes" and null give false.
        if (value == null) {
            return false;
        }
        if ("1".equals(value)) {
            return true;
        }
        return Boolean.valueOf(value);
    }

    /**
     * Returns the raw contact ids for the provided <code>accountType</code>.
     *
     */
    public static List<ContentValues> queryRawContactsByAccountType(
            final ContentResolver resolver, final String accountType) {

        final String[] projection = new String[] {
            BaseColumns._ID,
            RawContacts.CONTACT_ID,
            RawContacts.SYNC1,
            RawContacts.SYNC2,
            RawContacts.SYNC3,
            RawContacts.SOURCE_ID
        };
        final String[] selectionArgs = new String[] {
            accountType
        };
        // Unlike queryVisibleContactsByAccountType, this applies no SYNC1 filter and no sort
        // order, so every raw contact of the type is returned in the provider's order.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection, "account_type = ?",
                selectionArgs, null);
        return (List<ContentValues>) CursorQuery.query(cursor, new ContactRowLoader());
    }

    public Collection<Long> toContactIds(final Collection<ContentValues> contacts) {

        return Collections2.transform(contacts, new ContactIdFunction(this));
    }

    /**
     * Filters the contacts with a {@link LookupUriValidator}.
     *
     * @param contacts The collection to be filtered.
     * @param resolver Resolver.
     * @return The filtered collection.
     */
    public Collection<ContentValues> filterValidLookups(final Collection<ContentValues> contacts, final
            ContentResolver resolver) {
        // The validator runs queries through the given resolver, and it is wrapped in a
        // ContactFilterPredicate that holds this instance.
        LookupUriValidator predicate = new LookupUriValidator(resolver);
        return Collections2.filter(contacts, new ContactFilterPredicate(this, predicate));
    }

    public List<ContentValues> orderStarredFirst(final int limit, final List<ContentValues> contacts) {

        // The list is capped only when it is strictly longer than limit. With limit 3, a list of 5
        // keeps only its first three entries, whatever they contain, while a list of exactly 3
        // takes the else branch unchanged. In both branches the entries that pass starredPredicate
        // come first, and the list filtered by Predicates.not(starredPredicate) is appended
        // after them.
        if (contacts.size() > limit) {
            // subList is a view of contacts, so the capped list is not a copy.
            List<ContentValues> capped = contacts.subList(0, limit);
            List<ContentValues> starredFirst = ListFilter.filter(capped, starredPredicate);
            List<ContentValues> unstarredLast = ListFilter.filter(capped, Predicates.not(starredPredicate));
            starredFirst.addAll(unstarredLast);
            return starredFirst;
        } else {
            List<ContentValues> starredFirst = ListFilter.filter(contacts, starredPredicate);
            List<ContentValues> unstarredLast = ListFilter.filter(
                    contacts, Predicates.not(starredPredicate));

            starredFirst.addAll(unstarredLast);
            return starredFirst;
        }
    }

    public List<ContentValues> queryStarredContacts(final ContentResolver contentResolver, final ProviderUris
            providerUris) {
        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED
        };
        // Selects contacts whose STARRED column is 1, with no sort order. A fresh ArrayList is
        // given to the loader together with providerUris, and the loader's result is returned.
        String selection = ContactsContract.Contacts.STARRED + " = 1";
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                projection, selection, null, null);
        List<ContentValues> starredContacts =
                (List<ContentValues>) CursorQuery.query(cursor, new ContactValuesListLoader(this,
                        new ArrayList<ContentValues>(), providerUris));

        return starredContacts;
    }

    public List<ContentValues> filterUnflagged(final List<ContentValues> contacts) {

        return ListFilter.filter(contacts, unflaggedPredicate);
    }

    /**
     * Reads the contacts with the IDs of the given contacts into <code>contactsById</code>.
     */
    public void fillContactValues(final ContentResolver resolver, final ProviderUris providerUris,
            final Collection<ContentValues> contacts, final Map<Long, ContentValues> contactsById) {

        // key = contact id, value = raw contact id (the key of contactsById)
        Map<Long, Long> idLookups = new HashMap<Long, Long>(contacts.size());
        for (ContentValues contact : contacts) {
            // The map keeps one entry per contact id. If a contact id appears twice, the later raw
            // contact id replaces the earlier one.
            idLookups.put((Long) Columns.CONTACT_ID.readFromValues(contact), (Long) Columns.RAW_CONTACT_ID.readFromValues(contact));
        }
        /* Building a query with all the IDs. */
        StringBuilder selection = new StringBuilder();
        // The ids are joined into an inline IN list, so ids 3 and 8 give "_id IN (3, 8)".
        selection.append(BaseColumns._ID).append(" IN (").append(StringUtils.join(idLookups.keySet(), ", ")).append(")");

        String[] columns = new String[] {BaseColumns._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.STARRED};

        Cursor cursor = resolver.query(Contacts.CONTENT_URI, columns, selection.toString(), null, null);
        // Results are not returned: ContactValuesFiller writes them into contactsById, using
        // idLookups and providerUris.
        CursorQuery.query(cursor, new ContactValuesFiller(this, idLookups, contactsById, providerUris));
    }

    public void readHiddenFlags(final ContentResolver resolver, final Map<Long, ContentValues> contacts) {

        // The map's keys are used as raw contact ids. Only Data rows whose DATA2 equals the marker
        // string are read, and ContactFlagsReader receives each row's DATA1 value for its raw
        // contact.
        String rawIds = StringUtils.join(contacts.keySet(), ",");

        String selection = Data.RAW_CONTACT_ID + " IN (" + rawIds + ") AND " + Data.DATA2 + " = ?";
        String[] selectionArgs = new String[] {"com.sonyericsson.zwooshi.android.hidden_setting"};
        String[] projection = new String[] {Data.RAW_CONTACT_ID, Data.DATA1};

        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);

        CursorQuery.query(cursor, new ContactFlagsReader(this, contacts));
    }

    public List<ContentValues> filterFlagged(final List<ContentValues> contacts) {

        return ListFilter.filter(contacts, Predicates.not(unflaggedPredicate));
    }

    public void readNames(final ContentResolver resolver, final Map<Long, ContentValues> contacts) {

        // The map's keys are used as raw contact ids, and only StructuredName rows are selected.
        // ContactNameReader receives the given name, family name and middle name for each raw contact
        // and writes them into the map's entries.
        String rawIds = StringUtils.join(contacts.keySet(), ", ");

        String selection = Data.RAW_CONTACT_ID + " IN (" + rawIds + ") AND " + Data.MIMETYPE + " = ?";
        String[] selectionArgs = new String[] {StructuredName.CONTENT_ITEM_TYPE};
        String[] projection = new String[] {
                BaseColumns._ID,
                Data.RAW_CONTACT_ID,
                StructuredName.GIVEN_NAME,
                StructuredName.FAMILY_NAME,
                StructuredName.MIDDLE_NAME
        };
        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);

        CursorQuery.query(cursor, new ContactNameReader(this, contacts));
    }

}
