/*
 * Reconciles a per-contact JSON cache with the device contacts provider and reports which contact
 * ids changed. updateUnsyncedContacts is the entry point. It loads the cached JSON for every
 * account raw contact id, then runs the sibling and deletion pass (online mode only), then the
 * display-name, image and starred-contact passes, in that order, each adding ids to one shared
 * altered set. In sync mode 3, name and sibling changes also go back to the provider through an
 * OperationBatch that marks the raw contacts dirty. cacheStarredContacts seeds
 * cachedStarredContacts, which the starred pass then grows and shrinks.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import org.apache.commons.lang3.StringUtils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactName;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.ContactParser;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactQueries;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactOperationBuilder;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.OperationBatch;
import com.sonyericsson.zwooshi.android.contacts.Columns;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the cached contact JSON up to date with the contacts on the device.
 */
public final class ContactsSyncManager {
    /**
     * Account contact rows (ContentValues) last seen. They are seeded once by cacheStarredContacts
     * and then kept in step by addNewStarredContacts and removeStaleStarredContacts. The set is
     * wrapped with Collections.synchronizedSet, and compound updates also lock on it.
     */
    private Set cachedStarredContacts;
    /**
     * Package-visible so RawContactNameUpdater can reach the content resolver through its owner.
     */
    final Context context;
    /**
     * Per-contact JSON store. Each pass writes only the one key it changed through updateJson;
     * invalidate is called for deleted contacts, and cleanUp after any change.
     */
    private final ContactJsonCache contactStorage;

    public ContactsSyncManager(Context applicationContext, ContactJsonCache contactJsonCache) {
        this.cachedStarredContacts = Collections.synchronizedSet(new HashSet());
        this.context = applicationContext;
        this.contactStorage = contactJsonCache;
    }

    /**
     * Compares each contact's current full name from the provider with the display_name stored in
     * its cached JSON, writes changed names to the cache and adds those ids to alteredContactIds.
     * contactJsonCache maps contact id to the cached JSON string and is only read here.
     */
    private void updateContactNames(Map contactJsonCache, Collection alteredContactIds) {
        Map contactNames = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getDisplayNamesByIds(context.getContentResolver(), contactJsonCache.keySet());
        // The filtered map is a lazy Guava view, but its predicate reads the JSON strings in
        // contactJsonCache rather than contactStorage. Writing new names below therefore does not
        // shrink it before keySet is used again.
        Map contactsWithUnsyncedNames = Maps.filterEntries(contactNames, new DisplayNameChangedPredicate(this, contactJsonCache));
        if (!contactsWithUnsyncedNames.isEmpty()) {
            String message = "updateContactNames contactsWithUnsyncedNames " + contactsWithUnsyncedNames;
            Iterator iterContacts = contactsWithUnsyncedNames.entrySet().iterator();
            do {
                if (!iterContacts.hasNext())
                    break;
                Map.Entry nameEntry = (Map.Entry)iterContacts.next();
                contactStorage.updateJson((Long)nameEntry.getKey(), Collections.singletonMap("display_name", ((ContactName)nameEntry.getValue()).getFullName()));
            } while (true);
            alteredContactIds.addAll(contactsWithUnsyncedNames.keySet());
            ZwooshiApplication application = ZwooshiApplication.getInstance(context);
            // In sync mode 3 the new names also go to the provider: name-row updates and dirty
            // flags for the same raw contacts are queued into one OperationBatch and applied
            // together by execute.
            if (application.getDataFacade().getCount() == 3) {
                OperationBatch operationBatch = new OperationBatch(context.getContentResolver(), application.getBusyCounter());
                ContactOperationBuilder queue = new ContactOperationBuilder(operationBatch);
                String rawContactIdsString = StringUtils.join(com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getRawContactIdsByContactIds(context, context.getContentResolver(), contactsWithUnsyncedNames.keySet()).values(), ",");
                String selection = (new StringBuilder()).append("raw_contact_id IN (").append(rawContactIdsString).append(") AND mimetype = ?").toString();
                // Selects the name Data rows of the changed contacts' raw contacts, with each row's
                // id and the raw contact that supplies the contact's name; RawContactNameUpdater
                // works through them.
                Cursor c = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, new String[] {
                    "_id", "name_raw_contact_id"
                }, selection, new String[] {"vnd.android.cursor.item/name"}, null);
                CursorQuery.query(c, new RawContactNameUpdater(this, queue));
                // Dirty marks are queued after the name updates and before execute, so both are in
                // the batch before anything reaches the provider.
                markRawContactsDirty(context.getContentResolver(), contactsWithUnsyncedNames.keySet(), operationBatch);
                operationBatch.flush();
            }
        }
    }

    /**
     * Finds contacts whose current photo JSON differs from the stored image_data, plus contacts
     * that still have stored image_data but no photo entry at all. It stores the new value (null
     * for the latter) and adds their ids to alteredContactIds.
     */
    private void updateContactImages(Map contactJsonCache, Collection alteredContactIds) {
        Map contactPhotos = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getPhotoIdsByContactIds(context.getContentResolver(), contactJsonCache.keySet());
        Map contactsWithUnsyncedImages = Maps.filterEntries(contactPhotos, new ImageDataChangedPredicate(this, contactJsonCache));
        // A size mismatch means some cached contacts have no photo entry. For example, cache ids
        // {1,2,3} with photos for {1,2} leaves 3 to check; if its JSON still holds image_data, 3
        // is queued with null so the stored image is cleared.
        if (contactPhotos.size() != contactJsonCache.size()) {
            for (Iterator iter = Collections2.filter(contactJsonCache.entrySet(), new HasImageDataPredicate(this)).iterator(); iter.hasNext();) {
                Map.Entry contactEntry = (Map.Entry)iter.next();
                if (!contactPhotos.containsKey(contactEntry.getKey()))
                    contactsWithUnsyncedImages.put(contactEntry.getKey(), null);
            }

        }
        if (!contactsWithUnsyncedImages.isEmpty()) {
            String message = "updateContactImages contactsWithUnsyncedImages " + contactsWithUnsyncedImages;
            storeImageData(contactsWithUnsyncedImages);
            alteredContactIds.addAll(contactsWithUnsyncedImages.keySet());
        }
    }

    /**
     * Writes each value under image_data; Collections.singletonMap accepts null, which is how a
     * vanished photo is stored.
     */
    private void storeImageData(Map contactsWithUnsyncedImages) {
        for (Iterator iterContacts = contactsWithUnsyncedImages.entrySet().iterator(); iterContacts.hasNext();) {
            Map.Entry imageEntry = (Map.Entry)iterContacts.next();
            Map image = Collections.singletonMap("image_data", imageEntry.getValue());
            contactStorage.updateJson((Long)imageEntry.getKey(), image);
        }

    }

    /**
     * Rewrites each contact's siblings array from the map of contact id to sibling map, one {_id,
     * version} object per sibling key.
     */
    private void updateSiblingData(Map contactsWithUnsyncedSiblings) {
        String message = (new StringBuilder()).append("Update JSON with new sibling data: ").append(contactsWithUnsyncedSiblings).toString();
        for (Iterator iterContactSiblings = contactsWithUnsyncedSiblings.entrySet().iterator(); iterContactSiblings.hasNext();) {
            Map.Entry contactEntry = (Map.Entry)iterContactSiblings.next();
            long contactId = ((Long)contactEntry.getKey()).longValue();
            Map newContactJson = new HashMap();
            JSONArray jsonSiblings = new JSONArray();
            Map siblings = (Map)contactEntry.getValue();
            // A null sibling map, as for a contact with no raw contacts, leaves the array empty.
            if (siblings != null) {
                for (Iterator iterSiblings = siblings.entrySet().iterator(); iterSiblings.hasNext();) {
                    Map.Entry siblingEntry = (Map.Entry)iterSiblings.next();
                    Long siblingId = (Long)siblingEntry.getKey();
                    Map sibling = new HashMap();
                    sibling.put("_id", siblingId);
                    // Version is always 1, matching ParseSiblingsFunction, which maps every parsed
                    // sibling id to 1 when reading the array back.
                    sibling.put("version", Long.valueOf(1L));
                    jsonSiblings.put(new JSONObject(sibling));
                }

            }
            newContactJson.put("siblings", jsonSiblings);
            contactStorage.updateJson(Long.valueOf(contactId), newContactJson);
        }

    }

    /**
     * Adds each provider row to cachedStarredContacts and records its id, but only when that id is
     * not among the ids queryContactIds derives from the cached rows; returns true if anything was
     * added.
     */
    private boolean addNewStarredContacts(Collection starredContacts, ContactQueries queries, Collection updatedStarredIds) {
        Collection dbIds = queries.toContactIds(cachedStarredContacts);
        boolean isStarred = false;
        for (Iterator iterValues = starredContacts.iterator(); iterValues.hasNext();) {
            ContentValues value = (ContentValues)iterValues.next();
            Long contactId = (Long)Columns.CONTACT_ID.readFromValues(value);
            if (!dbIds.contains(contactId))
                synchronized (cachedStarredContacts) {
                    updatedStarredIds.add(contactId);
                    cachedStarredContacts.add(value);
                    isStarred = true;
                }
        }

        return isStarred;
    }

    /**
     * Mirror of addNewStarredContacts: drops every cached row whose contact id is no longer among
     * the ids of the current provider rows, recording each id; returns true if anything was
     * removed.
     */
    private boolean removeStaleStarredContacts(Collection starredContacts, ContactQueries queries, Collection updatedStarredIds) {
        Collection dbIds = queries.toContactIds(starredContacts);
        Collection removedStarredContacts = new HashSet();
        boolean removedStarredContact = false;
        // Iterates a HashSet copy so cachedStarredContacts can be changed inside the loop without
        // disturbing the iterator.
        removedStarredContacts.addAll(cachedStarredContacts);
        for (Iterator iterContentValues = removedStarredContacts.iterator(); iterContentValues.hasNext();) {
            ContentValues value = (ContentValues)iterContentValues.next();
            Long contactId = (Long)Columns.CONTACT_ID.readFromValues(value);
            if (!dbIds.contains(contactId))
                synchronized (cachedStarredContacts) {
                    updatedStarredIds.add(contactId);
                    cachedStarredContacts.remove(value);
                    removedStarredContact = true;
                }
        }

        return removedStarredContact;
    }

    /**
     * Reloads the account contacts for the platform account id and reconciles
     * cachedStarredContacts against them, adding the ids of added or removed rows to the caller's
     * altered set.
     */
    private void updateStarredContacts(Collection updatedStarredIds) {
        ContentResolver contentResolver = context.getContentResolver();
        ContactQueries contactQueries = new ContactQueries();
        List starredContacts = contactQueries.queryStarredContacts(contentResolver, ZwooshiApplication.getInstance(context).getPlatform().getUris());
        boolean hasChanges = false;
        // The non-short-circuit |= keeps the remove pass running even when the add pass already
        // found changes.
        hasChanges |= addNewStarredContacts(starredContacts, contactQueries, updatedStarredIds);
        hasChanges |= removeStaleStarredContacts(starredContacts, contactQueries, updatedStarredIds);
        if (hasChanges)
            collectAccountContacts(starredContacts);
    }

    /**
     * Queues, without executing, an update that sets dirty = 1 on each raw contact of the given
     * contact ids; the caller runs the batch.
     */
    private void markRawContactsDirty(ContentResolver contentResolver, Collection contactsWithUnsyncedNames, OperationBatch batch) {
        String message = (new StringBuilder()).append("markRawContactDirtyForSync contactIds: ").append(contactsWithUnsyncedNames).toString();
        Map rawContacts = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getRawContactIdsByContactIds(context, contentResolver, contactsWithUnsyncedNames);
        ContentValues contentValues;
        android.net.Uri uriRawContact;
        // The for-loop update clause adds the operation after the body has built the values and
        // URI for the current raw contact id.
        for (Iterator iterator = rawContacts.values().iterator(); iterator.hasNext(); batch.add(ContentProviderOperation.newUpdate(uriRawContact).withValues(contentValues).build())) {
            long rawContactId = ((Long)iterator.next()).longValue();
            contentValues = new ContentValues();
            contentValues.put("dirty", Integer.valueOf(1));
            uriRawContact = ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI, rawContactId);
        }

    }

    /**
     * In sync mode 3 with a non-empty row list, parses the rows and returns the union of what
     * every account provider's cacheContactPictures keeps from them. Otherwise it returns null.
     * Callers here discard the result.
     */
    private Collection collectAccountContacts(List starredContacts) {
        Object unsyncedContactIdsOnline = null;
        Collection parsedContacts = null;
        if (ZwooshiApplication.getInstance(context).getDataFacade().getCount() == 3)
            if (!starredContacts.isEmpty()) {
                parsedContacts = ContactParser.parseAll(starredContacts);
                Collection providerList = ZwooshiApplication.getInstance(context).getAllAccountProviders();
                unsyncedContactIdsOnline = new HashSet();
                for (Iterator iterator = providerList.iterator(); iterator.hasNext();) {
                    AccountProvider provider = (AccountProvider)iterator.next();
                    ((Collection) (unsyncedContactIdsOnline)).addAll(
                            provider.cacheContactPictures(parsedContacts));
                }

            }
        return ((Collection) (unsyncedContactIdsOnline));
    }

    /**
     * Maps every id returned by getAccountRawContactIds to its cached JSON string from
     * contactStorage; these keys are the ids every later pass works on.
     */
    private Map getContactJsonData() {
        Map jsonData = new HashMap();
        Collection contactIds = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getAccountRawContactIds(context);
        String message = "getContactJsonData contactIds " + contactIds;
        String json;
        long contactId;
        for (Iterator iterator = contactIds.iterator(); iterator.hasNext(); jsonData.put(Long.valueOf(contactId), json)) {
            contactId = ((Long)iterator.next()).longValue();
            json = (String)contactStorage.get(Long.valueOf(contactId));
        }

        return jsonData;
    }

    public final void cacheStarredContacts() {
        ContentResolver contentResolver = context.getContentResolver();
        List starredValues = (new ContactQueries()).queryStarredContacts(contentResolver, ZwooshiApplication.getInstance(context).getPlatform().getUris());
        collectAccountContacts(starredValues);
        // Seeding only an empty set keeps a second call from re-adding rows that the add and
        // remove passes already manage.
        if (cachedStarredContacts.size() <= 0)
            synchronized (cachedStarredContacts) {
                cachedStarredContacts.addAll(starredValues);
            }
        String message = (new StringBuilder()).append("addStarredContactsToCache.cachedStarredContacts, size: ").append(cachedStarredContacts.size()).toString();
    }

    /**
     * Runs every reconciliation pass once and returns the ids whose cached JSON changed or whose
     * contact was found removed; the set is empty when nothing changed.
     */
    public final Collection updateUnsyncedContacts() {
        Collection alteredContactIds;
        // sync mode 3 is the online sync
        if (ZwooshiApplication.getInstance(context).getDataFacade().getCount() == 3) {
            Map contactJsonCache = getContactJsonData();
            String jsonDataMessage = (new StringBuilder()).append("updateUnsyncedContactsOnline jsonData ").append(contactJsonCache).toString();
            alteredContactIds = new HashSet();
            Collection deletedContactsIds = new HashSet();
            Set contactIds = contactJsonCache.keySet();
            // transformValues is lazy, so a contact's JSON is parsed each time
            // ChangedDataPredicate looks up its siblings; a parse failure surfaces there as a
            // RuntimeException.
            Map contactSiblings = Maps.transformValues(contactJsonCache, new ParseSiblingsFunction(this));
            Map contactRawContactIds = com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch.ContactQueries.getRawContactsByContactIds(context, contactIds);
            Predicate predicate = new NullValuePredicate(this);
            // Contacts that getRawContactsByContactIds maps to null are treated as removed from
            // the device.
            deletedContactsIds.addAll(Maps.filterEntries(contactRawContactIds, predicate).keySet());
            predicate = new ChangedDataPredicate(this, contactSiblings);
            // ChangedDataPredicate also accepts null values, so removed contacts pass here too and
            // get an empty siblings array before being invalidated below.
            Map rawContactsWithUnsyncedSiblings = Maps.filterEntries(contactRawContactIds, predicate);
            if (!rawContactsWithUnsyncedSiblings.isEmpty()) {
                updateSiblingData(rawContactsWithUnsyncedSiblings);
                alteredContactIds.addAll(rawContactsWithUnsyncedSiblings.keySet());
                OperationBatch operationBatch = new OperationBatch(context.getContentResolver(), ZwooshiApplication.getInstance(context).getBusyCounter());
                markRawContactsDirty(context.getContentResolver(), rawContactsWithUnsyncedSiblings.keySet(), operationBatch);
                operationBatch.flush();
            }
            // Removed ids leave contactJsonCache before the name and image passes, so those passes
            // neither query nor write them.
            for (Iterator iterator = deletedContactsIds.iterator(); iterator.hasNext();) {
                Long contactId = (Long)iterator.next();
                String removedMessage = (new StringBuilder()).append("Removing contact which has been removed from the device: ").append(contactId).toString();
                contactStorage.invalidate(contactId);
                contactJsonCache.remove(contactId);
                alteredContactIds.add(contactId);
            }

            updateContactNames(contactJsonCache, alteredContactIds);
            updateContactImages(contactJsonCache, alteredContactIds);
            updateStarredContacts(alteredContactIds);
            if (!alteredContactIds.isEmpty())
                contactStorage.cleanUp();
        } else {
            // The offline branch has no sibling or deletion pass; removed contacts are looked for
            // only when the name, image and starred passes changed nothing.
            Map contactJsonCache = getContactJsonData();
            String jsonDataMessage = (new StringBuilder()).append("updateUnsyncedContactsOffline ").append(contactJsonCache).toString();
            alteredContactIds = new HashSet();
            updateContactNames(contactJsonCache, alteredContactIds);
            updateContactImages(contactJsonCache, alteredContactIds);
            updateStarredContacts(alteredContactIds);
            if (alteredContactIds.isEmpty()) {
                String contactIds = StringUtils.join(contactJsonCache.keySet(), ",");
                Cursor cursor = context.getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI, new String[] {
                    "_id"
                }, (new StringBuilder()).append("_id in (").append(contactIds).append(")").toString(), null, null);
                boolean isContactsRemoved = false;
                // A count mismatch means some cached ids are gone. For example, cached {5,7,9}
                // with rows for 5 and 9 gives 2 != 3; ContactIdFilterCursor strips 5 and 9 from
                // the copy, and 7 is reported as altered.
                if (cursor.getCount() != contactJsonCache.size()) {
                    isContactsRemoved = true;
                    Collection remainingIds = new ArrayList(contactJsonCache.keySet());
                    CursorQuery.query(cursor, new ContactIdFilterCursor(this, remainingIds));
                    // If every cached id was still found despite the mismatch, nothing is added
                    // and the flag is cleared.
                    if (!remainingIds.isEmpty())
                        alteredContactIds.addAll(remainingIds);
                    else
                    	isContactsRemoved = false;
                } else {
                    cursor.close();
                }
                if (isContactsRemoved) {
                    String removedMessage = (new StringBuilder()).append("updateUnsyncedContactsOffline isContactsRemoved ").append(isContactsRemoved).toString();
                }
            }
            if (!alteredContactIds.isEmpty()) {
                contactStorage.cleanUp();
                String alteredMessage = (new StringBuilder()).append("updateUnsyncedContactsOffline alteredContactIds ").append(alteredContactIds).toString();
            }
        }
        return alteredContactIds;
    }
}
