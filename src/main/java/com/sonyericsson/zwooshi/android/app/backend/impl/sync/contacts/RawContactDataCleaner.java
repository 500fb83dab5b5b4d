/*
 * For each raw contact row, either queues deletion of its phone and email rows or hands its hidden
 * phone and email rows to a copier. The choice depends on whether the aggregated contact holds any
 * data row whose account type is null or differs from contactsSync.accountInfo.getAuthority(). If
 * it does, the visible rows are deleted through the shared operation batch. If not, the visible
 * rows are collected and passed, with a ContactOperationBuilder, to HiddenDataCopier, which reads
 * the hidden rows. Each driving row must give the raw contact id in column 0 and the contact id in
 * column 1.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sonyericsson.zwooshi.android.app.backend.impl.ContactProjections;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.support.cursor.BaseCursorHandler;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.HashSet;

/**
 * Cursor handler that either deletes the visible data of a raw contact or copies its hidden data.
 */
final class RawContactDataCleaner
            extends BaseCursorHandler
        {
            /**
             * Supplies the value compared against ACCOUNT_TYPE in the other-accounts check in
             * onRow.
             */
            private ContactsSync contactsSync;

            /**
             * Queried only for the other-accounts check; every later query in onRow goes to
             * ContactsContract.Data.CONTENT_URI instead.
             */
            private Uri dataUri;

            private ContentResolver resolver;

            /**
             * Shared batch that receives the delete in the other-accounts case; it also backs the
             * ContactOperationBuilder used in the copy case.
             */
            private OperationBatch operationBatch;

            /**
             * Constructor.
             * 
             * @param contactsSync The contacts sync, whose account type is used to check if the data
             *            belongs to our account.
             * @param resolver The resolver, used when querying the content providers.
             * @param dataUri The data uri to look at.
             * @param operationBatch The operation batch, used for updating batch operations.
             */
            RawContactDataCleaner(ContactsSync contactsSync, ContentResolver resolver, Uri dataUri,
                OperationBatch operationBatch)
            {
                // Arguments are stored with no null checks, and onRow dereferences all four, so a
                // null argument only fails when the first row is handled.
                this.contactsSync = contactsSync;
                this.resolver = resolver;
                this.dataUri = dataUri;
                this.operationBatch = operationBatch;
            }

            /**
             * Runs up to three queries per row: the other-accounts check, then either the
             * visible-data count or the visible and hidden data reads.
             */
            @Override
            protected final void onRow(Cursor cursor)
            {
                // Relies on the driving query projecting the raw contact id first and the contact
                // id second; a different order makes every later query target the wrong ids.
                long rawContactId = cursor.getLong(0);
                long contactId = cursor.getLong(1);

                // Matches on CONTACT_ID, so it covers every raw contact merged into the same
                // contact, not only this one. The explicit IS NULL test is needed because in SQL a
                // NULL account type compared with != yields NULL rather than true, so such rows
                // would otherwise be missed.
                Cursor haveCount =
                    resolver.query(
                        dataUri,
                        new String[]
                        { ContactsContract.Data._ID },
                        ContactsContract.Data.CONTACT_ID + " = ? AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " != ?)",
                        new String[]
                        { String.valueOf(contactId), contactsSync.accountInfo.getAuthority() }, null);
                // The finally block closes haveCount on both the early return and the copy path,
                // including when a later query throws.
                try
                {

                    // A null cursor is treated like a count of zero, so a failed check falls
                    // through to the copy path. Example: this raw contact is merged with a raw
                    // contact of another account type that has one phone row, so the count is at
                    // least 1 and the delete branch runs.
                    if (haveCount != null && haveCount.getCount() > 0)
                    {
                        //the contact has data from other accounts
                        ContentResolver resolver = this.resolver;
                        // Only local aliases of the fields; the branch queues work only through
                        // batch.
                        OperationBatch batch = operationBatch;

                        /* Delete any remaining visible data (email and phone numbers) for 
                         * this raw contact. */
                        Cursor visibleDataCount = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data._ID }, ContactsContract.Data.RAW_CONTACT_ID
                            + " = ? AND "
                            + ContactsContract.Data.MIMETYPE
                            + " IN ('" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "', '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')",
                            new String[]
                            { Long.toString(rawContactId)}, null);
                        // This inner finally closes visibleDataCount before the return below,
                        // independently of the outer cursor.
                        try
                        {
                            // Queues a delete only when at least one phone or email row exists, so
                            // a raw contact that has already been stripped adds no operation to
                            // the batch.
                            if (visibleDataCount != null && visibleDataCount.getCount() > 0)
                            {
                                String s = "deleteVisibleData: raw contact = " + Long.toString(rawContactId) + " has visible data. Deleting visible data.";

                                // The delete selection repeats the counting query's selection, so
                                // it targets the same rows that were counted. The
                                // caller_is_syncadapter parameter makes the provider treat the
                                // change as coming from a sync adapter instead of marking the raw
                                // contact dirty.
                                batch.add(android.content.ContentProviderOperation.newDelete(
                                    ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter(
                                        ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()).withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " IN ('" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "', '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')",
                                    new String[]
                                    { Long.toString(rawContactId)}).build());
                            }
                        }
                        finally
                        {
                            if (visibleDataCount != null)
                            {
                                visibleDataCount.close();
                            }
                        }
                        // Skips the hidden-data copy entirely; the outer finally still closes
                        // haveCount.
                        return;
                    }

                    /*
                     * Copy hidden data (email and phone numbers) from the zwooshi data as
                     * appropriate.
                     */

                    ContactOperationBuilder operationBuilder = new ContactOperationBuilder(rawContactId, operationBatch);
                    // One selection serves both reads. Its arguments must be ordered as raw
                    // contact id, then two MIME types.
                    final String where =
                        ContactsContract.Data.RAW_CONTACT_ID + " = ?" + " AND " +
                            "(" + ContactsContract.Data.MIMETYPE + " = ? OR " + ContactsContract.Data.MIMETYPE + " = ?)";
                    // Arguments for reading the currently visible email and phone rows of this raw
                    // contact.
                    final String[] visibleWhereArgs = new String[]
                        {
                            Long.toString(rawContactId),
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        };
                    // Same selection, but with this application's hidden email and phone MIME
                    // types, so it reads the hidden copies instead.
                    final String[] hiddenWhereArgs = new String[]
                        {
                            Long.toString(rawContactId),
                            "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.email",
                            "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.phone"
                        };
                    // The visible rows are read first so the copier can compare hidden rows
                    // against them. The result is cast to HashSet, so VisibleDataCollector must
                    // yield one, or a ClassCastException ends the row.
                    HashSet visibleData =
                        (HashSet) CursorQuery.query(resolver.query(ContactsContract.Data.CONTENT_URI,
                            (String[]) ContactProjections.basicProjection.toArray(new String[ContactProjections.basicProjection.size()]),
                            where, visibleWhereArgs, null), new VisibleDataCollector());

                    // The copier's result is discarded; its effects go only through
                    // operationBuilder and the batch behind it.
                    CursorQuery.query(
                        resolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            (String[]) ContactProjections.basicProjection.toArray(new String[ContactProjections.basicProjection.size()]),
                            where, hiddenWhereArgs, null), new HiddenDataCopier(visibleData, operationBuilder));
                }
                finally
                {
                    if (haveCount != null)
                    {
                        haveCount.close();
                    }

                }
            }

        };
