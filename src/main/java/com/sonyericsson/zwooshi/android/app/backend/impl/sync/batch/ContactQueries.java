/*
 * Static lookups against the platform contacts provider for sync. Each method runs one
 * ContentResolver query and passes the cursor, with a handler from this package, to
 * CursorQuery.query, then casts the result that call returns. The handler's initial value is what
 * callers get for an empty cursor. All raw contact queries except getRawContactsByContactIds are
 * limited to the app's account type through accountTypeClause. lookupContactId reports through a
 * ContactIdListener instead of returning a value.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import org.apache.commons.lang3.StringUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.NamedCount;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ContactQueries {
    /**
     * Returns the raw contact id from the first row for this contact in the app's account, or 0
     * when there is none; several matches also make the handler log their name data.
     */
    public static long findRawContactIdByContactId(Context context, ContentResolver resolver, long contactId) {
        String selection = accountTypeClause(context) + " AND contact_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(contactId) };
        
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
                new String[] { "_id" }, selection, selectionArgs, null);
        
        return (Long) CursorQuery.query(cursor, new RawContactIdByContactLoader(0L, contactId, resolver));
    }
    
    /**
     * Returns the contact's display name, or an empty string when the contact is not found.
     */
    public static String getDisplayName(ContentResolver resolver, long id) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        Cursor cursor = resolver.query(uri, new String[] { Contacts.DISPLAY_NAME }, null, null, null);
        
        return (String) CursorQuery.query(cursor, new StringColumnLoader(""));
    }
    
    /**
     * Collects into a list, in row order, the Long that CursorValueReader reads from each row of
     * the platform's contacts URI, queried with no projection or filter.
     */
    public static Collection getAccountRawContactIds(Context context) {
        return  (Collection) CursorQuery.query(context.getContentResolver()
                .query(ZwooshiApplication.getInstance(context).getPlatform().getContactsProvider().getAllUri(),
                        null, null, null, null),
                new IdCollector(new ArrayList()));
    }
    
    /**
     * Maps contact id to ContactName for the given ids; ids with no contact row are absent from
     * the map.
     */
    public static Map getDisplayNamesByIds(ContentResolver resolver, Collection ids) {
        String in = StringUtils.join(ids, ",");
        String selection = "_id IN (" + in + ")";
        
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] { "_id", "display_name" },
                selection, null, null);
        
        Map result = new HashMap();
        result = (Map) CursorQuery.query(cursor, new DisplayNameMapLoader(result));
        return result;
    }
    
    /**
     * Maps each contact id to the first raw contact id returned for it in the app's account; extra
     * raw contacts of the same contact are only logged.
     */
    public static Map getRawContactIdsByContactIds(Context context, ContentResolver resolver,
            Collection contactIds) {
        String inClause = StringUtils.join(contactIds, ",");
        String selection = accountTypeClause(context) + " AND contact_id IN (" + inClause + ")";
        
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {
                "_id", Data.CONTACT_ID }, selection, null, null);
        
        Map result = new HashMap();
        result = (Map) CursorQuery.query(cursor, new RawContactIdsByContactLoader(result, resolver));
        return result;
    }
    
    /**
     * Not limited to the app's account type, so RawContactIndexLoader sees the raw contacts of all
     * accounts and decides per row which to record.
     */
    public static Map getRawContactsByContactIds(Context context, Collection contactIds) {
        String inClause = StringUtils.join(contactIds, ",");
        String selection = Data.CONTACT_ID + " IN (" + inClause + ")";
        
        Map result = new HashMap();
        Iterator contactIdsItr = contactIds.iterator();
        
        // Seeding every id with null lets callers pick out ids that have no raw contacts; example:
        // ids 5 and 9 with rows only for 5 give {5: inner map, 9: null}.
        while (contactIdsItr.hasNext()) {
            Long contactId = (Long) contactIdsItr.next();
            result.put(contactId, null);
        }
        
        Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { "_id", Data.CONTACT_ID, RawContacts.ACCOUNT_TYPE }, selection, null, null);
        
        return (Map) CursorQuery.query(cursor, new RawContactIndexLoader(result, context));
    }
    
    /**
     * Finds the local contact that matches a remote contact and passes its id to the listener; the
     * listener is not called when nothing matches.
     */
    public static void lookupContactId(ContentResolver resolver, RemoteContact remoteContact,
            ContactIdListener contactIdListener) {
        Long contactId = null;
        
        // Lookup-key step: the key is resolved to a current lookup URI, and ClosestNameMatcher
        // chooses among its contacts. Any exception here is only logged, which leaves contactId
        // null so the phone fallback still runs.
        try {
            String remoteLookupKey = remoteContact.getEntityName();
            
            if (!StringUtils.isEmpty(remoteLookupKey)) {
                Uri uri = Contacts.getLookupUri(resolver,
                        Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, remoteLookupKey));
                
                if (uri != null) {
                    String[] projection = new String[] { "_id", "display_name" };
                    Cursor cursor = resolver.query(uri, projection, null, null, null);
                    contactId = (Long) CursorQuery.query(cursor, new ClosestNameMatcher(resolver, remoteContact));
                }
            }
            
        } catch (Exception exception) {
            Log.w("ZWOOSHI-LOG", "Error occured while attempting to find the contact id.", exception);
        }
        
        // Fall back to matching by phone number
        if (contactId == null) {
            // Numbers are tried in the remote contact's order, and the first display-name match
            // ends the loop; exceptions in this loop are not caught.
            Iterator phoneNumbersItr = remoteContact.getPhoneNumbers().iterator();
            
            while (phoneNumbersItr.hasNext()) {
                NamedCount phoneNumberCount = (NamedCount) phoneNumbersItr.next();
                Uri phoneLookupUri =
                        Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumberCount.getName()));
                Cursor phoneLookupCursor = resolver.query(phoneLookupUri, null, null, null, null);
                contactId = (Long) CursorQuery.query(phoneLookupCursor, new DisplayNameMatcher(remoteContact));
                
                if (contactId != null) {
                    break;
                }
            }
        }
        if (contactId != null) {
            contactIdListener.onContactIdFound(contactId);
        }
    }

    /**
     * Returns the raw contact id whose sourceid is serverId in the app's account, or 0 when there
     * is none; duplicates log a warning and the first row wins.
     */
    public static long findRawContactIdByServerId(Context context, ContentResolver resolver, long serverId) {
        String selection = accountTypeClause(context) + " AND sourceid=?";
        String[] selectionArgs = new String[] { String.valueOf(serverId) };
        
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]
                { "_id" }, selection, selectionArgs, null);
        
        return (Long) CursorQuery.query(cursor, new RawContactIdByServerIdLoader(0L, serverId));
    }
    
    /**
     * Builds the account_type equality clause, with the configured account type placed inline in
     * quotes.
     */
    private static String accountTypeClause(Context context) {
        ZwooshiApplication zwooshiApp = ZwooshiApplication.getInstance(context);
        String accountType = zwooshiApp.getPlatform().getAccountAuthority().getAuthority();
        return RawContacts.ACCOUNT_TYPE + "=" + "'" + accountType + "'";
    }
    
    /**
     * Maps contact id to JSON holding the photo row's _id and data_version. The _id = photo_id
     * condition keeps only rows that are themselves a contact's photo, so contacts without a photo
     * are absent.
     */
    public static Map getPhotoIdsByContactIds(ContentResolver resolver,
            Collection contactIds) {
        String inClause = StringUtils.join(contactIds, ",");
        String selection = Data.CONTACT_ID + " IN (" + inClause + ") AND " + Data._ID + " = " + Data.PHOTO_ID;
        
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {
                Data.CONTACT_ID, Data.PHOTO_ID, Data.DATA_VERSION }, selection, null, null);
        
        Map result = new HashMap();
        result = (Map) CursorQuery.query(cursor, new PhotoDataMapLoader(result));
        return result;
    }
    
    /**
     * Needs two queries because the contact row gives only photo_id, while data_version lives on
     * that data row. Returns null when the contact is missing or has no photo, since both cases
     * leave photo id 0; a missing data row gives version 0.
     */
    public static JSONObject getPhotoDataJson(ContentResolver resolver, long contactId) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        Map photoData = null;
        Cursor cursor = resolver.query(uri, new String[] { Data.PHOTO_ID }, null, null, null);
        
        long photoId = (Long) CursorQuery.query(cursor, new PhotoIdLoader(0L));
        
        if (photoId > 0) {
            uri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
            cursor = resolver.query(uri, new String[] { Data.DATA_VERSION }, null, null, null);
            long dataVersion = (Long) CursorQuery.query(cursor, new DataVersionLoader(0L));
            photoData = new HashMap();
            photoData.put(Data._ID, photoId);
            photoData.put(Data.DATA_VERSION, dataVersion);

            return new JSONObject(photoData);
        }

        return null;
    }
}
