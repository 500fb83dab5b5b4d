/*
 * Serves contact photos as files through a content provider: query turns a request URI into a
 * one-row cursor whose _data column holds the path of a cached image file, and openFile hands out
 * the file for the same URIs. Two disk caches are built lazily, one for plain images and one used
 * when the URI carries filter=circle, and each falls back to a default contact image written once
 * into the cache directory. onCreate must run before either cache or default check is used,
 * because it sets the default file paths that the caches' loaders receive. Clear-cache URIs
 * invalidate cached entries, and the static refreshContacts sends one such request per contact id.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import com.google.common.base.Function;

/**
 * ContactImagesProvider backend: provides the images for a given contact.
 */
public abstract class ContactImagesProviderBase extends ContentProvider {

    /**
     * Match codes returned by getUriMatcher; URI_DEFAULT is shared by both "default" and
     * "default/#", so a contact id after "default" is ignored.
     */
    private static final int URI_CLEAR_CACHE = 1;
    private static final int URI_IMAGE_BY_CONTACT_ID = 3;
    private static final int URI_IMAGE_BY_LOOKUP_KEY = 4;
    private static final int URI_CLEAR_CACHE_BY_ID = 5;
    private static final int URI_DEFAULT = 6;
    private ContactImageFileCache imageCache;
    private ContactImageFileCache filteredImageCache;
    private File defaultImageFile;
    private File defaultFilteredImageFile;
    private UriMatcher uriMatcher;

    /**
     * Built lazily because the authority comes from the application platform through getContext().
     * It is synchronized so that concurrent binder threads build only one matcher. Registration
     * order matters: UriMatcher takes the first child that matches a path segment, so the literal
     * "clear_cache" and "default" must be added before "*", or they would be matched as contact
     * ids.
     */
    private final synchronized UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            ProviderUris uris =
                    ZwooshiApplication.getInstance(getContext()).getPlatform().getUris();
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(uris.getAuthority(), "clear_cache", URI_CLEAR_CACHE);
            // clear_cache/{contactId}
            uriMatcher.addURI(uris.getAuthority(), "clear_cache/#", URI_CLEAR_CACHE_BY_ID);
            // default
            uriMatcher.addURI(uris.getAuthority(), "default", URI_DEFAULT);
            // default/{contactId} also returns the default image
            uriMatcher.addURI(uris.getAuthority(), "default/#", URI_DEFAULT);
            // {contactId}
            uriMatcher.addURI(uris.getAuthority(), "*", URI_IMAGE_BY_CONTACT_ID);
            // {lookupKey}/{contactId}
            uriMatcher.addURI(uris.getAuthority(), "*/#", URI_IMAGE_BY_LOOKUP_KEY);

            // same thing with query parameters
            uriMatcher.addURI(uris.getAuthority(), "*?*", URI_IMAGE_BY_CONTACT_ID);
            uriMatcher.addURI(uris.getAuthority(), "*/#?*", URI_IMAGE_BY_LOOKUP_KEY);
        }
        return uriMatcher;
    }

    /**
     * Lazily created and shared by every request. The loader receives defaultImageFile, so this
     * must not be called before onCreate has set that field.
     */
    private synchronized ContactImageFileCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ContactImageFileCache(getContext(), "contactimage-",
                    new ContactImageLoader(getContext(), defaultImageFile, createFetcher(), "contactimage-"));
        }
        return imageCache;
    }

    /**
     * Same as getImageCache, but the loader is a CircularContactImageFilter and file names use the
     * "contactimage-filtered-" prefix, so filtered and plain images never share a cache file.
     */
    private synchronized ContactImageFileCache getFilteredImageCache() {
        if (filteredImageCache == null) {
            filteredImageCache = new ContactImageFileCache(getContext(), "contactimage-filtered-",
                    new CircularContactImageFilter(getContext(), defaultFilteredImageFile, createFetcher(),
                            "contactimage-filtered-"));
        }
        return filteredImageCache;
    }

    /**
     * Writes the default image to the persistent storage of {@link #defaultImageFile} if it hasn't been already.
     * @return true if the default file exists after the call. False if creating the file was unsuccessful.
     */
    private boolean ensureDefaultImage() {
        // A zero-length file counts as missing, so an empty file left behind by an earlier failed
        // write is written again on the next call. For example, if the file exists with length 0,
        // needsCreation is true.
        boolean fileExists = defaultImageFile.exists();
        boolean fileIsEmpty = defaultImageFile.length() == 0;
        boolean needsCreation = !fileExists || fileIsEmpty;
        if (needsCreation) {
            try {
                Bitmap bitmap =
                        ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.defaultcontact_shared))
                        .getBitmap();
                FileOutputStream defaultFile = new FileOutputStream(defaultImageFile);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect. On failure the
                    // method returns false, and the finally block still closes the stream.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, defaultFile);
                    if (compressed) {
                        defaultFile.flush();
                    } else {
                        Log.e("ContactImagesProvider", "Could not write to default image file.");
                        return false;
                    }
                } finally {
                    IOUtils.closeQuietly(defaultFile);
                }
            } catch (IOException e) {
                Log.e("ContactImagesProvider", "Could not write to default image file.", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the default filtered image to the persistent storage of {@link #defaultFilteredImageFile}
     * if it hasn't been already.
     * @return true if the default file exists after the call. False if creating the file was unsuccessful.
     */
    private boolean ensureDefaultFilteredImage() {
        boolean fileExists = defaultFilteredImageFile.exists();
        boolean fileIsEmpty = defaultFilteredImageFile.length() == 0;
        boolean needsCreation = !fileExists || fileIsEmpty;
        if (needsCreation) {
            // The bitmap is decoded outside the try, so only an IOException from writing the file
            // turns into a false result.
            Bitmap bitmap =
                    ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.defaultcontact_shared))
                    .getBitmap();
            try {
                CircularContactImageFilter.writeBitmapToFile(bitmap, defaultFilteredImageFile);
            } catch (IOException e) {
                Log.e("ContactImagesProvider", "Could not write to default filtered image file.", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Overridable hook for the fetcher used by each cache's loader. It is called once per cache
     * creation, so the plain cache and the filtered cache each get their own instance.
     */
    protected Function createFetcher() {
        return new ContactPhotoSource(getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete is not implemented.");
    }

    @Override
    public String getType(Uri uri) {

        // Every recognised code, including the clear-cache ones, reports the same directory MIME
        // type. Only unmatched URIs throw.
        switch (getUriMatcher().match(uri)) {
            case URI_CLEAR_CACHE:
            case URI_IMAGE_BY_CONTACT_ID:
            case URI_IMAGE_BY_LOOKUP_KEY:
            case URI_CLEAR_CACHE_BY_ID:
            case URI_DEFAULT:
                return "vnd.android.cursor.dir/vnd.com.sonyericsson.zwooshi.android.contactimage";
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
        // Only the paths are computed here. The files themselves are written lazily by
        // ensureDefaultImage and ensureDefaultFilteredImage on the first query that needs them.
        defaultImageFile =
                new File(getContext().getCacheDir() + File.separator + "contactimage-defaultcontact");
        defaultFilteredImageFile =
                new File(getContext().getCacheDir() + File.separator + "contactimage-filtered-defaultcontact");
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFileHelper runs this provider's own query and opens the path found in its _data
        // column, so cache lookup and the fall-back to the default image both apply here. The file
        // is always opened read-only, whatever mode was requested, and an empty cursor makes
        // openFileHelper throw FileNotFoundException.
        switch (getUriMatcher().match(uri)) {
            case URI_IMAGE_BY_CONTACT_ID:
            case URI_IMAGE_BY_LOOKUP_KEY:
            case URI_DEFAULT:
                return openFileHelper(uri, "r");
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for the clear-cache codes, so callers of those URIs receive no cursor.
        MatrixCursor result = null;
        switch (getUriMatcher().match(uri)) {
            case URI_CLEAR_CACHE:
                getImageCache().clearDiskCache();
                getFilteredImageCache().clearDiskCache();
                break;
            case URI_CLEAR_CACHE_BY_ID: {
                // clear_cache/{contactId}
                String contactId = uri.getLastPathSegment();
                String logMessage =
                    "Contact Images provider got request for clearing cache for id " + contactId + ".";
                // The key has the form Contacts.CONTENT_URI/{id}, the same form the single-segment
                // image branch builds, so the invalidation reaches that cached entry. The contact's
                // lookup URI, which the two-segment branch builds, is invalidated as well.
                final Uri contactUri = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(contactId).build();
                getImageCache().invalidate(contactUri);
                getFilteredImageCache().invalidate(contactUri);
                final Uri lookupUri = ContactsContract.Contacts.getLookupUri(getContext().getContentResolver(), contactUri);
                if (lookupUri != null) {
                    getImageCache().invalidate(lookupUri);
                    getFilteredImageCache().invalidate(lookupUri);
                }
                break;
            }
            case URI_DEFAULT: {
                // If the default file cannot be written, the break below returns this cursor with
                // no rows instead of null.
                result = new MatrixCursor(new String[]{"_id", "_data", "photo_type"}, 1);
                File defaultFile;
                if ("circle".equals(uri.getQueryParameter("filter"))) {
                    if (!ensureDefaultFilteredImage()) {
                        break;
                    }
                    defaultFile = defaultFilteredImageFile;
                } else {
                    if (!ensureDefaultImage()) {
                        break;
                    }
                    defaultFile = defaultImageFile;
                }
                result.addRow(new Object[]{0, defaultFile.getAbsolutePath(), 0});
                break;
            }
            // defaultFile stays null when the default image cannot be written, but the cache is
            // still consulted.
            case URI_IMAGE_BY_LOOKUP_KEY:
            case URI_IMAGE_BY_CONTACT_ID: {
                ContactImageFileCache cache = null;
                File defaultFile = null;
                if ("circle".equals(uri.getQueryParameter("filter"))) {
                    if (ensureDefaultFilteredImage()) {
                        defaultFile = defaultFilteredImageFile;
                    }
                    cache = getFilteredImageCache();
                } else {
                    if (ensureDefaultImage()) {
                        defaultFile = defaultImageFile;
                    }
                    cache = getImageCache();
                }
                File contactImage = null;
                // {lookupKey}/{contactId}
                final Uri contactUri2;
                // Two segments are read as {lookupKey}/{contactId}: the key is URL-decoded and
                // combined with the parsed id into a lookup URI. One segment is read as a contact
                // id appended to Contacts.CONTENT_URI.
                if (uri.getPathSegments().size() == 2) {
                    contactUri2 = ContactsContract.Contacts.getLookupUri(NumberUtils.toLong(uri.getPathSegments().get(1)),
                            Uri.decode(uri.getPathSegments().get(0)));
                }
                // {contactId}
                else {
                    contactUri2 = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(uri.getPathSegments().get(0)).build();
                }
                if (contactUri2 == null) {
                    contactImage = null;
                } else {
                    // If the cache returns a file other than the default that is no longer on
                    // disk, for example after the cache directory was emptied, the entry is
                    // invalidated and loaded once more.
                    contactImage = (File) cache.get(contactUri2);
                    if (contactImage != defaultFile && !contactImage.exists()) {
                        cache.invalidate(contactUri2);
                        contactImage = (File) cache.get(contactUri2);
                    }
                }
                // Falls back to the default when no usable contact image exists. The result may
                // still be null if the default could not be created.
                if (contactImage == null || !contactImage.exists()) {
                    contactImage = defaultFile;
                }
                result = new MatrixCursor(new String[]{"_id", "_data", "photo_type"}, 1);
                // Compares by reference: photo_type is 0 only when the very defaultFile object is
                // served, and 1 for a contact's own image.
                int type = contactImage == defaultFile ? 0 : 1;
                // With neither a contact image nor a default, the cursor is returned with no rows.
                if (contactImage != null) {
                    result.addRow(new Object[]{0, contactImage.getAbsolutePath(), type});
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete is not implemented.");
    }

    /**
     * Clears contact images and thumbnails for the given set of contact IDs from the specified resolver.
     * Note: this will not clear the 'default' contact images.
     *
     * @param resolver resolver corresponding to the {@link android.content.ContentProvider} that clears the images.
     * @param providerUris URIs of the contact images provider.
     * @param contactIds IDs of the contacts that have to be cleared.
     */
    public static void refreshContacts(final ContentResolver resolver, final ProviderUris providerUris,
            final Collection<Long> contactIds) {
        // Sends one query per id, with the id appended as the last path segment. For example, ids
        // {7, 42} produce two queries, clearCacheUri/7 and clearCacheUri/42. The cursors returned
        // are discarded.
        for (Long contactId : contactIds) {
            resolver.query(providerUris.clearCacheUri().buildUpon()
                    .appendPath(Long.toString(contactId)).build(), null, null, null, null);
        }
    }
}
