/*
 * Builds the contact list from the account's scored contacts. Every load path first runs
 * mergeAndFilter, which has the shared filter fill in provider, contact and extra data for the
 * contacts' values and ids, then filter the scored contacts. loadAll and loadAggregated turn the
 * result straight into ContentValues, the latter after the filter's aggregator step, while
 * loadPage first calls aggregate. aggregate adds the scores of contacts found in recent call and
 * SMS logs onto matching contacts, appends unmatched recent contacts, creating them in the sync
 * account when no raw contact exists, and sorts by descending score.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import org.apache.commons.lang3.math.NumberUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.ranking.FixedCutoffPolicy;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects favorites, recent contacts and contacts identified ImmutableMap recent log
 * entries and provides a list of these.
 */
public final class ContactAggregator extends ContactSelectorBase {
    /**
     * The account authority to use for the phone book.
     */
    private final AccountAuthority authority;

    /**
     * Creates a new ContactAggregator.
     *
     * @param ctx The context to get data from.
     * @param uriProvider The set of URIs to use
     * @param authenticationAuthority The account authority to use.
     * @param contentResolver The ContentResolver to use.
     * @param queries The query executor to use
     */
    public ContactAggregator(final Context ctx, final ProviderUris uriProvider, AccountAuthority authenticationAuthority,
            ContentResolver contentResolver, ContactQueries queries) {
        super(ctx, uriProvider, contentResolver, queries);
        this.authority = authenticationAuthority;
    }


    /**
     * Merges incoming contacts with latest call log entries and returns a
     * merged list.
     *
     * @param contacts The scored list of contacts.
     * @return a merged list of contacts.
     */
    private List aggregate(final Collection contacts) {
        // Both the helper and the account manager read the sync account's user data; a missing
        // account leads to the AccountNotFoundException branch below.
        AccountHelper helper = new AccountHelper(this.context, this.authority);
        AccountManager am = AccountManager.get(this.context);
        List result;
        try {
            Account remote = helper.getAccount();
            int intervalMinutes = NumberUtils.toInt(
                    am.getUserData(remote, "com.sonyericsson.zwooshi.account.softsyncinterval"), -1);
            // A soft sync interval of 0 turns the log merge off; any other value, including a
            // negative one, keeps it on.
            boolean isSyncOn = intervalMinutes != 0;
            if (isSyncOn) {
                long lastSync = NumberUtils.toLong(helper.getUserData("last_synced_sms_date"), -1L);

                long lastCall = NumberUtils.toLong(helper.getUserData("last_synced_call_date"), -1L);

                // The later of the SMS and call sync times becomes the cutoff, so SMS 1000 and
                // call 1500 give 1500.
                lastSync = Math.max(lastSync, lastCall);

                RecentContactSelector recentContacts
                        = new RecentContactSelector(this.context, this.uris, this.resolver,
                        this.filter);

                // Only log entries newer than that cutoff are selected: the entry at the cutoff
                // was synced and is counted in the server's scores already.
                List selectedContacts = recentContacts.selectContactsFromLog(20,
                        new FixedCutoffPolicy(new Date(lastSync + 1)));
                // With no recent contacts, the incoming contacts are used as they are, without
                // re-sorting.
                if (selectedContacts.isEmpty()) {
                    result = Lists.newArrayList(contacts);
                } else {
                    Set seen = new HashSet();
                    // For each recent contact, the first incoming contact with the same CONTACT_ID
                    // gets the recent score added, so 1.5 plus 0.7 gives 2.2, and the id goes into
                    // seen. CONTACT_ID must be present in the recent values, or equals is called
                    // on null.
                    for (Object r : selectedContacts) {
                        ScoredContact recentContact = (ScoredContact) r;
                        for (Object c : contacts) {
                            ScoredContact favorite = (ScoredContact) c;
                            Long recentId = (Long) Columns.CONTACT_ID.readFromValues(recentContact.getValues());
                            Long otherId = (Long) Columns.CONTACT_ID.readFromValues(favorite.getValues());
                            if (recentId.equals(otherId)) {
                                favorite.setScore(favorite.getScore()
                                        + recentContact.getScore());
                                seen.add(Columns.CONTACT_ID.readFromValues(recentContact.getValues()));
                                break;
                            }
                        }
                    }
                    // A size difference means some recent contacts matched nothing, for example 3
                    // selected and 2 matched; only then is the sync machinery built.
                    if (selectedContacts.size() != seen.size()) {
                        ZwooshiApplication app = ZwooshiApplication.getInstance(this.context);
                        BusyCounter busyCounter = app.getBusyCounter();
                        ContactsSync contactsSync = new ContactsSync(this.context, this.authority, busyCounter,
                                app.getPlatform().getUris());
                        OperationBatch batcher = new OperationBatch(this.resolver, busyCounter);
                        for (Object r : selectedContacts) {
                            ScoredContact recentContact = (ScoredContact) r;
                            Long recentId = (Long) Columns.CONTACT_ID.readFromValues(recentContact.getValues());
                            // If the contact is not in contact list
                            if (!seen.contains(recentId)) {
                                long rawContactId = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries
                                        .findRawContactIdByContactId(
                                        this.context, this.resolver, recentId);
                                // No raw contact was found for this contact
                                if (rawContactId == 0) {
                                    ContentValues values = recentContact.getValues();
                                    long contactId = (Long) Columns.CONTACT_ID.readFromValues(values);
                                    Uri uri = ContactsContract.Data.CONTENT_URI;
                                    String[] projection = new String[] {
                                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            ContactsContract.CommonDataKinds.Phone.TYPE
                                    };
                                    String selection = "contact_id=? AND mimetype=?";
                                    String[] selectionArgs = new String[] {String.valueOf(contactId),
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
                                    // Phone rows are read from the Data table for this contact id
                                    // and the phone MIME type, and PhoneNumberLoader collects them
                                    // into NamedCount entries.
                                    Cursor cursor = this.resolver.query(uri, projection, selection, selectionArgs, null);
                                    PhoneNumberLoader loader = new PhoneNumberLoader(this, new ArrayList());
                                    Collection phones = (Collection) CursorQuery.query(cursor, loader);
                                    ContactName name = new ContactName((String) Columns.FIRST_NAME.readFromValues(values),
                                            (String) Columns.LAST_NAME.readFromValues(values),
                                            (String) Columns.MIDDLE_NAME.readFromValues(values),
                                            (String) Columns.DISPLAY_NAME.readFromValues(values));
                                    RemoteContact remoteContact = new RemoteContact(null, (String) Columns.CONTACT_LOOKUP_KEY.readFromValues(values),
                                            name, phones, new ArrayList(), false, false);
                                    // createContact adds operations to the batch; nothing is
                                    // written until batcher.flush runs after the loop.
                                    contactsSync.createContact(remote, batcher, remoteContact, -1, 0.0F);
                                }
                                // The recent contact is appended whether or not a raw contact
                                // already existed, so the incoming collection must accept
                                // additions.
                                contacts.add(recentContact);
                            }
                        }
                        // A single flush commits all queued create operations together.
                        batcher.flush();
                    }

                    result = Lists.newArrayList(contacts);
                    // ScoreComparator sorts in descending order, so boosted and appended contacts
                    // take their places ImmutableMap score.
                    Collections.sort(result, new ScoreComparator(this));
                }
            } else {
                result = Lists.newArrayList(contacts);
            }
        } catch (AccountNotFoundException e) {
            // Without an online account the aggregate becomes an empty list, not the filtered
            // contacts.
            Log.w("ContactAggregator", "Could not find any online account.", e);
            result = new ArrayList();
        }
        // ContentValuesSelector strips the scores, so callers get ContentValues in the final
        // order.
        return Lists.transform(result,
                new ContentValuesSelector(this));
    }

    /**
     * Filters the list of scored contacts.
     *
     * @param contacts The list of contacts to make the content values from.
     * @return A collection of content values that represent the selected
     *         contacts.
     */
    private Collection mergeAndFilter(final Collection contacts) {
        // Values are extracted from the scored contacts, and their raw contact ids are derived
        // from those values; both feed the fill steps.
        Collection scores = Collections2.transform(contacts, new ContentValuesExtractor(this));
        ImmutableMap ids = Maps.uniqueIndex(scores,
                new ContactIdMapper(this));
        // The three fill calls run before filterContacts, and filterContacts receives the original
        // scored contacts rather than the extracted values.
        this.filter.fillContactValues(this.resolver,
                this.uris, scores, ids);
        this.filter.readNames(this.resolver, ids);
        this.filter.readHiddenFlags(this.resolver, ids);
        return this.filter.filterValidLookups(contacts, this.resolver);
    }

    /**
     * Loads all results.
     *
     * @return The result set
     */
    protected final List loadAll() {
        // loadAll queries every contact, filters them and maps them to ContentValues without log
        // merging or sorting.
        Collection contacts = mergeAndFilter(
                ContactQueries.queryRawContactsByAccountType(this.resolver, this.authority.getAuthority()));
        return Lists.newArrayList(Collections2.transform(contacts, new ContentValuesMapper(this)));
    }

    /**
     * Loads a page.
     *
     * @param pageSize The size of the page to load.
     * @return The loaded values
     */
    protected final List loadPage(final int pageSize) {
        Collection contacts = mergeAndFilter(
                ContactQueries.queryVisibleContactsByAccountType(this.resolver, this.authority.getAuthority()));
        // Unlike loadAll, the page path uses queryContacts and runs aggregate before
        // selectWithFallback applies the page size.
        return selectWithFallback(pageSize, aggregate(contacts));
    }

    /**
     * Loads all aggregated results.
     *
     * @return The result set
     */
    protected final List loadAggregated() {
        Collection contacts = mergeAndFilter(
                ContactQueries.queryRawContactsByAccountType(this.resolver, this.authority.getAuthority()));
        // The filter's aggregator is applied to the filtered scored contacts before their values
        // are taken.
        contacts = Collections2.filter(contacts, this.filter.activePredicate);
        return Lists.newArrayList(Collections2.transform(contacts, new ContentValuesConverter(this)));
    }
}
