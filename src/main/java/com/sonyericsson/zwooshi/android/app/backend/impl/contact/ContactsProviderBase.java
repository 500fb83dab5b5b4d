/*
 * Serves cached contact data: each query first requires the caller to hold both READ_CONTACTS and
 * READ_SMS, then looks the request URI up in a ContactsCursorCache and returns a copy of the
 * cached cursor. The cache is built in onCreate with a ContactCursorFunction that holds this
 * provider, and it loads missing entries through that function. The clear_cache URI empties the
 * disk cache instead, and onLowMemory asks the cache to clean up. Static helpers let other code
 * trigger clearing and list the column keys.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor.ContentValuesCursor;
import com.sonyericsson.zwooshi.android.app.backend.impl.serialization.CursorSerializer;
import com.sonyericsson.zwooshi.android.contacts.ContactsProvider;

/**
 * Provides cached contact data.
 *
 */
public abstract class ContactsProviderBase extends ContentProvider {

    static final Integer DEFAULT_MAX_CONTACTS = 12;
    private static final int URI_CLEAR_CACHE = 1;
    static final int URI_CONTACTS = 2;
    private ContactsCursorCache cursorCache;
    private UriMatcher uriMatcher;

    /**
     * Queries the clear-cache URI of the given contacts provider.
     */
    public static void clearCache(final ContentResolver resolver, final ContactsProvider contactsProvider) {
        resolver.query(contactsProvider.getClearCacheUri(), null, null, null, null);
    }

    /**
     * Returns the keys of ContactsProvider.columns as an array, in the iteration order of that
     * map's key set.
     */
    public static final String[] getAllKeys() {
        return (String[]) ContactsProvider.columns.keySet().toArray(new String[0]);
    }

    /**
     * "clear_cache" is added before "*" because UriMatcher takes the first child that matches, so
     * the literal must win over the wildcard.
     */
    final synchronized UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            ContactsProvider contactsProvider =
                    ZwooshiApplication.getInstance(getContext()).getPlatform().getContactsProvider();
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(contactsProvider.getAuthority(), "clear_cache", URI_CLEAR_CACHE);
            uriMatcher.addURI(contactsProvider.getAuthority(), "*", URI_CONTACTS);
        }
        return uriMatcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete is not implemented.");
    }

    @Override
    public String getType(Uri uri) {

        switch (getUriMatcher().match(uri)) {
            case URI_CLEAR_CACHE:
            case URI_CONTACTS:
                return "vnd.android.cursor.dir/vnd.com.sonyericsson.zwooshi.android.contact";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert is not implemented.");
    }

    @Override
    public boolean onCreate() {

        // The cache exists only after onCreate, which is why onLowMemory checks it for null.
        cursorCache = new ContactsCursorCache(getContext(), new ContactCursorFunction(this));
        return true;
    }

    @Override
    public void onLowMemory() {
        if (cursorCache != null) {
            cursorCache.cleanUp();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Context context = getContext();
        // checkCallingOrSelfPermission passes if either the calling process or this process holds
        // the permission, so calls from inside this process pass whenever the app itself holds it.
        if(context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException(
                    "Requires READ_CONTACTS permission to access this content provider.");
        }
        if(context.checkCallingOrSelfPermission(Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException(
                    "Requires READ_SMS permission to access this content provider.");
        }

        Cursor result = null;
        // Every URI other than clear_cache, including one with no match at all, takes the default
        // branch and is used as a cache key.
        switch (getUriMatcher().match(uri)) {
            case URI_CLEAR_CACHE:
                cursorCache.clearDiskCache();
                result = null;
                break;
            default:
                // Returns a copy so the caller can move through or close its cursor without
                // touching the cached instance.
                ContentValuesCursor cachedCursor = (ContentValuesCursor)cursorCache.get(uri);
                // return a copy of the cached cursor
                result = CursorSerializer.copy(cachedCursor);
                // An empty result is dropped from the cache so the next query loads it again
                // instead of serving an empty cursor. This caller still receives the empty copy.
                if (cachedCursor.getCount() == 0) {
                    cursorCache.invalidate(uri);
                }
                break;
            }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete is not implemented.");
    }
}
