/*
 * Mirrors remote contacts into the platform raw-contacts table for this app's account type.
 * Inserts, updates and deletes are queued into OperationBatch instances and take effect only when
 * flush is called. updateContacts is the main path: while holding the busy counter it purges
 * rows flagged deleted, then creates or patches each remote contact with its order (SYNC1) and
 * frecency (SYNC3). It then lets cursor callbacks clean raw-contact data, executes the batch,
 * refreshes the JSON cache and widgets, and finally refreshes contact images. The other public
 * methods each fill and run their own batch for one narrower task.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;
import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactParser;
import com.sonyericsson.zwooshi.android.app.backend.impl.ContactProjections;
import com.sonyericsson.zwooshi.android.app.backend.impl.Timer;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactImagesProviderBase;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.PlatformContactsQuery;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedRank;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.ContactWeight;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.IndexedWeights;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

public final class ContactsSync {
    protected final Context context;
    protected final AccountAuthority accountInfo;
    private BusyCounter syncGuard;
    private ProviderUris providerUris;

    public ContactsSync(Context context, AccountAuthority accountInfo, BusyCounter syncGuard, ProviderUris providerUris) {
        this.context = context;
        this.accountInfo = accountInfo;
        this.syncGuard = syncGuard;
        this.providerUris = providerUris;
    }

    /**
     * Each call creates a fresh batch, and operations queued in one batch are not run by another,
     * so a caller must execute the batch it filled.
     */
    private static OperationBatch newSyncer(Context context, BusyCounter syncGuard) {
        return new OperationBatch(context.getContentResolver(), syncGuard);
    }

    /**
     * Passes each raw contact of this account (its id and SYNC1) to RawContactOrderCleaner, which
     * queues its work into the given batch. Callers run this first, so the order values they add
     * afterwards are queued behind it in the same batch.
     */
    private void queryRawContactsWithSync(ContentResolver inResolver, OperationBatch inSyncer) {
        CursorQuery.query(inResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID, RawContacts.SYNC1}, "account_type=?", new String[]{this.accountInfo.getAuthority()}, null), new RawContactOrderCleaner(this, inSyncer));
    }

    /**
     * Queues a delete for every raw contact of this account type, then runs the batch once the
     * cursor is consumed. Unlike updateContacts, it does not take the busy counter itself.
     */
    public final void deleteAllRawContacts() {
        ContentResolver resolver = this.context.getContentResolver();
        OperationBatch delSyncer = newSyncer(this.context, this.syncGuard);
        CursorQuery.query(resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, "account_type=?", new String[]{this.accountInfo.getAuthority()}, null), new DeleteRowCallback(this, delSyncer));
        delSyncer.flush();
    }

    /**
     * index is written to SYNC1 only when it is zero or more, so a negative index leaves that
     * column unset, while frecency is always written to SYNC3. Null phone or email collections are
     * skipped. The builder is handed to ContactChangeListener through lookupContactId instead of
     * being executed here; the caller's batch holds the queued operations.
     */
    public final void createContact(Account account, OperationBatch syncer, RemoteContact contact, int index, float frecency) {
        ContentValues values = new ContentValues();
        if (index >= 0) {
            values.put(RawContacts.SYNC1, Integer.valueOf(index));
        }
        values.put(RawContacts.SYNC3, Float.valueOf(frecency));
        ContactOperationBuilder contactOperationbuilder = new ContactOperationBuilder(contact.getServerId(), account.name, account.type, syncer, values);
        String message = "Creating new contact " + contact;
        contactOperationbuilder.addName(contact.getContactName().getFirstName(), contact.getContactName().getLastName(), contact.getContactName().getMiddleName());
        Collection<NamedCount> phoneNumbers = contact.getPhoneNumbers();
        if (phoneNumbers != null) {
            for (NamedCount namedCount : phoneNumbers) {
                contactOperationbuilder.addHiddenPhone(namedCount.getName(), namedCount.getCount());
            }
        }
        Collection<NamedRank> emails = contact.getEmailAddresses();
        if (emails != null) {
            for (NamedRank namedRank : emails) {
                contactOperationbuilder.addHiddenEmail(namedRank.getName(), namedRank.getRank());
            }
        }
        contactOperationbuilder.addCheckboxSetting("com.sonyericsson.zwooshi.android.hidden_setting", contact.isHidden());
        ContactQueries.lookupContactId(this.context.getContentResolver(), contact, new ContactChangeListener(this, contactOperationbuilder, contact));
    }

    /**
     * index counts positions in the collection. Each position is mapped to an order, and that
     * order also selects the frecency from weights.getWeights(). The busy counter is released in
     * finally, so it is released even when a query or execute throws.
     */
    public final void updateContacts(Account account, Collection<RemoteContact> collection, IndexedWeights weights, String source) {
        try {
            this.syncGuard.acquire();
            ContentResolver resolver = this.context.getContentResolver();
            // Rows the provider marks deleted are purged in their own batch, which runs before the
            // per-contact lookups below.
            OperationBatch delSyncer = newSyncer(this.context, this.syncGuard);
            CursorQuery.query(resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, "account_type=? AND deleted = 1", new String[]{this.accountInfo.getAuthority()}, null), new RawContactDeleter(this, delSyncer));
            delSyncer.flush();
            OperationBatch syncer = newSyncer(this.context, this.syncGuard);
            queryRawContactsWithSync(resolver, syncer);
            int index = 0;
            for (RemoteContact contact : collection) {
                // order comes from weights.getIndexes() and the running index. It is used both as the
                // SYNC1 value and as the index into getWeights(); a contact missing from the
                // ranking, or no ranking at all, gives order -1 and frecency 0.
                int order = weights != null ? ArrayUtils.indexOf(weights.getIndexes(), index) : -1;
                float frecency = order >= 0 ? weights.getWeights()[order] : 0f;
                long rawId = ContactQueries.findRawContactIdByServerId(this.context, resolver, contact.getServerId().longValue());
                // A raw id of 0 sends the contact down the create path; any other value is the
                // existing raw contact that gets patched.
                if (rawId == 0) {
                    createContact(account, syncer, contact, order, frecency);
                } else {
                    Collection<NamedCount> phones = contact.getPhoneNumbers();
                    Collection<NamedRank> emails = contact.getEmailAddresses();
                    // Only remote entries not contained in these lists after the
                    // ContactDataDispatcher scan are added below. If nothing is put into them,
                    // every remote phone and email is queued again.
                    List<NamedCount> existingPhones = new ArrayList();
                    List<NamedRank> existingEmails = new ArrayList();
                    ContactOperationBuilder contactOperationBuilder = new ContactOperationBuilder(rawId, syncer);
                    // The selection limits the scan to this raw contact's hidden email, hidden
                    // phone, structured name and checkbox-setting rows; other data kinds are not
                    // passed to the dispatcher.
                    CursorQuery.query(resolver.query(Data.CONTENT_URI, (String[]) ContactProjections.basicProjection.toArray(new String[ContactProjections.basicProjection.size()]), "raw_contact_id = ? AND mimetype IN ('vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.email', 'vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.hidden.phone', 'vnd.android.cursor.item/name', 'vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting')", new String[]{String.valueOf(rawId)}, null), new ContactDataDispatcher(this, contactOperationBuilder, phones, existingPhones, emails, existingEmails, contact));
                    if (phones != null) {
                        for (NamedCount namedCount : phones) {
                            if (!existingPhones.contains(namedCount)) {
                                contactOperationBuilder.addHiddenPhone(namedCount.getName(), namedCount.getCount());
                            }
                        }
                    }
                    if (emails != null) {
                        for (NamedRank namedRank : emails) {
                            if (!existingEmails.contains(namedRank)) {
                                contactOperationBuilder.addHiddenEmail(namedRank.getName(), namedRank.getRank());
                            }
                        }
                    }
                    Long remoteContactId = contact.getServerId();
                    // Three separate updates are queued for the existing row: the source id as the
                    // decimal server id, SYNC1 only when order is zero or more, and SYNC3 always.
                    // caller_is_syncadapter marks them as sync-adapter writes, which the contacts
                    // provider does not flag as dirty.
                    syncer.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).withValue("sourceid", Long.toString(remoteContactId.longValue())).build());
                    if (order >= 0) {
                        syncer.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).withValue(RawContacts.SYNC1, Integer.valueOf(order)).build());
                    }
                    syncer.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).withValue(RawContacts.SYNC3, Float.valueOf(frecency)).build());
                }
                index++;
            }
            Timer makeRelevantDataVisibleInRawContactsTimer = new Timer("makeRelevantDataVisibleInRawContacts");
            Uri rawContactsUri = RawContacts.CONTENT_URI;
            // Every raw contact of this account goes through RawContactDataCleaner with the same
            // batch, so its operations follow the per-contact ones and all run in the single
            // execute below. The Timer measures only the queuing.
            CursorQuery.query(resolver.query(rawContactsUri, new String[]{"_id", "contact_id"}, "account_type = ?", new String[]{this.accountInfo.getAuthority()}, null), new RawContactDataCleaner(this, resolver, rawContactsUri, syncer));
            makeRelevantDataVisibleInRawContactsTimer.stop();
            syncer.flush();
            ContactJsonCache jsonCache = ZwooshiApplication.getInstance(context).getContactJsonCache();
            // This runs after execute, so ContactDetailsCollector sees the rows this pass just
            // wrote.
            CursorQuery.query(resolver.query(RawContacts.CONTENT_URI, new String[]{"contact_id"}, "account_type = ?", new String[]{this.accountInfo.getAuthority()}, null), new ContactDetailsCollector(this, resolver, jsonCache));
            // A pass with source "contacts_edited" notifies listeners that contacts changed. Any
            // other source, including null, only updates the contacts provider.
            if ("contacts_edited".equals(source)) {
                WidgetHelper.notifyContactsChanged(this.context);
            } else {
                WidgetHelper.updateContactsProvider(this.context);
            }

            // Image refresh is skipped for a null or empty result. Its failures are logged and
            // swallowed, so they cannot abort a sync whose data is already written.
            try {
                Collection<Long> remoteContacts = collectContacts();
                if (remoteContacts != null && !remoteContacts.isEmpty()) {
                    ContactImagesProviderBase.refreshContacts(this.context.getContentResolver(), this.providerUris, remoteContacts);
                }
            } catch (Exception e) {
                Log.e("ZWOOSHI-LOG", "Error when getting images from Facebook.", e);
            }
        } finally {
            this.syncGuard.release();
        }
    }

    /**
     * Finds raw contacts aggregated under parentId that belong to another account type, and passes
     * them to AggregationForcer. The IS NULL branch is needed because a NULL account_type never
     * satisfies "!= ?" in SQL, so rows without an account would otherwise be missed. Exceptions
     * are logged and not rethrown.
     */
    public final void addAggregationExceptions(ContactOperationBuilder contactOperationbuilder, RemoteContact contact, long parentId, AccountAuthority service) {
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            CursorQuery.query(contentResolver.query(RawContacts.CONTENT_URI, new String[]{"_id", "account_type"}, "contact_id = ?  AND (account_type IS NULL OR account_type != ?)", new String[]{String.valueOf(parentId), service.getAuthority()}, null), new AggregationForcer(this, contentResolver, contact, contactOperationbuilder));
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error occurred while attempting to add aggregation exceptions.", e);
        }
    }

    /**
     * inContactId is bound to raw_contact_id, so it selects the hidden-setting checkbox row of
     * that raw contact. HiddenFlagUpdater queues the change, and the batch runs after the scan.
     * Errors are logged without the exception.
     */
    public final void setContactVisibility(Long inContactId, boolean unhide) {
        try {
            OperationBatch syncer = newSyncer(this.context, this.syncGuard);
            Uri uri = Data.CONTENT_URI;
            Context context = this.context;
            ContentResolver resolver = context.getContentResolver();
            String[] selectionArgs = new String[]{String.valueOf(inContactId), "vnd.android.cursor.item/vnd.com.sonyericsson.zwooshi.android.checkbox_setting", "com.sonyericsson.zwooshi.android.hidden_setting"};
            CursorQuery.query(resolver.query(uri, new String[]{"_id"}, "raw_contact_id = ? AND mimetype = ? AND data2 = ?", selectionArgs, null), new HiddenFlagUpdater(this, uri, unhide, syncer, inContactId));
            syncer.flush();
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error when accessing Data Item for  " + inContactId);
        }
    }

    /**
     * For each non-null id, queues an update that sets dirty to 0 only where dirty is currently 1,
     * so already-clean rows match nothing. Null ids are skipped, and execute is still called when
     * nothing was queued.
     */
    public final void clearDirtyFlags(Collection<Long> collection) {
        long rawId;
        OperationBatch syncer = newSyncer(this.context, this.syncGuard);
        for (Long rawContactId : collection) {
            if (rawContactId != null) {
                rawId = rawContactId.longValue();
                Builder update = ContentProviderOperation.newUpdate(Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build());
                update.withSelection("dirty = ?", new String[]{String.valueOf(1)});
                update.withValue("dirty", Integer.valueOf(0));
                ContentProviderOperation operation = update.build();
                if (operation != null) {
                    syncer.add(operation);
                }
            }
        }
        syncer.flush();
    }

    /**
     * order is the position in weights and is incremented even when a contact is not found, so the
     * positions stay aligned with the list. For example, with three weights where the second is
     * missing, the first gets SYNC1 "0" and the third gets "2". The server id is used for the
     * lookup, and widgets are updated after the batch executes.
     */
    public final void updateOrdering(List<ContactWeight> weights) {
        int order = 0;
        OperationBatch syncer = newSyncer(this.context, this.syncGuard);
        queryRawContactsWithSync(this.context.getContentResolver(), syncer);
        for (ContactWeight weight : weights) {
            long serverId = weight.getServerId();
            ContentResolver contentResolver = this.context.getContentResolver();
            long rawContactId = ContactQueries.findRawContactIdByServerId(this.context, contentResolver, serverId);
            if (rawContactId == 0) {
                Log.w("ZWOOSHI-LOG", "Could not find raw contact when trying to update ordering.");
            } else {
                Uri uri = Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawContactId)).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
                syncer.add(ContentProviderOperation.newUpdate(uri).withValue(RawContacts.SYNC1, Integer.toString(order)).build());
                syncer.add(ContentProviderOperation.newUpdate(uri).withValue(RawContacts.SYNC3, Float.toString(weight.getWeight())).build());
            }
            order++;
        }
        syncer.flush();
        WidgetHelper.updateContactsProvider(this.context);
    }

    /**
     * Parses contacts from the app's contacts provider and the platform contacts of the app's
     * account type. It returns the union of the contact ids each AccountProvider's
     * cacheContactPictures gives back for them, with the HashSet removing duplicates; with no
     * providers the result is empty.
     */
    public final Collection<Long> collectContacts() {
        Collection<Contact> contacts = new ArrayList();
        contacts.addAll(ContactParser.parseAll(ZwooshiApplication.getInstance(this.context).getContactsProvider().getContacts()));
        contacts.addAll(ContactParser.parseAll(new PlatformContactsQuery().query(this.context.getContentResolver(), ZwooshiApplication.getInstance(this.context).getPlatform().getAccountAuthority().getAuthority())));
        Collection<AccountProvider> providers = ZwooshiApplication.getInstance(this.context).getAllAccountProviders();
        Collection<Long> contactIds = new HashSet();
        for (AccountProvider provider : providers) {
            contactIds.addAll(provider.cacheContactPictures(contacts));
        }
        return contactIds;
    }
}
