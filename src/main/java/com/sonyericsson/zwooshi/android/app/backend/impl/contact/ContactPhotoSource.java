/*
 * Resolves a contact URI to an InputStream of its photo. openPhoto first tries openContactPhoto,
 * which builds the display-photo and thumbnail URIs under the contact and passes them to
 * loadPhotoPair. loadPhotoPair prefers the full display photo through an asset file descriptor and
 * otherwise reads the thumbnail column through a cursor. Only when that yields null and the data
 * facade reports mode 3 does it search the app cache directory for the newest matching image file,
 * before trying the contact photo again. Failures to open are absorbed and show up as a null
 * stream.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts.Photo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.status.OnlineStatusPublisher;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import com.google.common.base.Function;

/**
 * This class is responsible for converting a Contact URI into an InputStream
 * that delivers the contact's photo.
 */
public class ContactPhotoSource implements Function {
    /**
     * The context to use.
     */
    protected final Context context;

    /**
     * Creates a new PhotoSource.
     *
     * @param context A context to use to load phone book contacts.
     */
    public ContactPhotoSource(final Context context) {
        this.context = context;
    }

    @Override
    public Object apply(Object key) {
        // b casts its key to Uri, so a key of any other type throws ClassCastException.
        return openPhoto((Uri) key);
    }

    /**
     * Opens a input stream from a Content URI Photo.
     *
     * @param photoUri A Photo Content URI
     * @param photoDisplayUri A Photo Display Content URI
     * @return A pair of a flag telling whether the photo was found and an
     * input stream pointing to the photo data, or <code>null</code>.
     */
    private MutablePair loadPhotoPair(
            final Uri photoUri, final Uri photoDisplayUri) {
        // The display photo is tried first; an IOException or IllegalArgumentException from the
        // resolver is swallowed so the thumbnail query below still runs.
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            AssetFileDescriptor descriptor
                    = contentResolver.openAssetFileDescriptor(photoDisplayUri, "r");

            if (descriptor != null) {
                // The true flag tells openContactPhoto that a stream was found, and the caller
                // then holds that open stream.
                return new MutablePair(true, descriptor.createInputStream());
            }
        } catch (IOException e) {
            // Display photo could not be opened
        } catch (IllegalArgumentException e) {
            // Bad content uri
        }

        ContentResolver contentResolver = this.context.getContentResolver();
        // As a fallback, the thumbnail is read from the PHOTO column of the photo directory URI;
        // the (false, null) pair given to ContactBlobLoader is the starting result for
        // CursorQuery.query.
        Cursor cursor = contentResolver.query(
                photoUri,
                new String[] {
                        ContactsContract.CommonDataKinds.Photo.PHOTO
                },
                null, null, null);

        return (MutablePair) CursorQuery.query(cursor, new ContactBlobLoader(this,
                new MutablePair(false, null)));
    }

    private InputStream loadFacebookPhoto(Uri uri) {
        InputStream input = null;
        try {
            String cid = uri.getLastPathSegment();
            // The file filter is built from the "srcimage-cid" prefix plus the URI's last path
            // segment and "-fb", so a last segment of 42 gives "srcimage-cid42-fb".
            File result = findCachedFile(new PrefixFileFilter("srcimage-cid" + cid + "-fb"));
            if (result != null) {
                input = new FileInputStream(result);
            }
            if (input != null) {
                return input;
            }
        } catch (FileNotFoundException e) {
            // Not cached; fall back to the contact photo
            String message = "Facebook image not cached for contact '"
                + uri.getLastPathSegment() + ".";
        }
        // Reached when no cached file matched or it could not be opened; the contact photo is
        // tried again and may still be null.
        input = openContactPhoto(uri);
        return input;
    }

    /**
     * Searches through the cache folder for files matching a file name filter,
     * returns the newest of these.
     *
     * @param filter The filter to use to find entries.
     * @return The newest non-empty file matching the specified filter, or
     * <code>null</code> if there is none.
     */
    protected final File findCachedFile(final FilenameFilter filter) {
        File result = null;
        final File cache = this.context.getCacheDir();
        // listFiles applies the filter to the cache directory, and its array is then read
        // directly.
        File[] list = cache.listFiles(filter);
        long lastChange = 0;
        if (list.length == 0) {
            result = null;
        } else if (list.length == 1) {
            result = list[0].length() > 0 ? list[0] : null;
        } else {
            // With several matches, only non-empty files compete and the strictly newest
            // modification time wins, so on equal times the first listed file stays. For example,
            // times 100 (empty), 200 and 150 pick the 200 file, and if every match is empty the
            // result stays null.
            for (File f : list) {
                if (f.length() > 0) {
                    long changed = f.lastModified();
                    if (changed > lastChange) {
                        lastChange = changed;
                        result = f;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens a content URI.
     *
     * @param key The URI to open
     * @return An input stream for the resource, or <code>null</code> if not
     * able to access the resource.
     */
    public InputStream openPhoto(final Uri key) {
        InputStream photoStream = openContactPhoto(key);
        if (photoStream == null
                && ZwooshiApplication.getInstance(this.context).getDataFacade().getCount() == OnlineStatusPublisher.ONLINE_CONNECTED) {
            return loadFacebookPhoto(key);
        }
        return photoStream;
    }

    /**
     * Opens a phone book contact photo's input stream.
     *
     * @param contentUri The content URI using which to access the photo..
     * @return An input stream providing access to the photo, or
     * <code>null</code> if no photo for the contact was found, or if it was not
     * possible to access it.
     */
    protected final InputStream openContactPhoto(final Uri contentUri) {

        // A lookup URI is rewritten to the contact directory using its last path segment, so
        // .../contacts/lookup/KEY/42 gives .../contacts/42/photo and
        // .../contacts/42/display_photo. Any other URI simply has the two directories appended.
        boolean isLookupUri = contentUri.toString().startsWith(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString());
        Uri photoUri;
        Uri photoDisplayUri;
        if (isLookupUri) {
            String id = contentUri.getLastPathSegment();
            photoUri = Uri.withAppendedPath(
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id),
                    Photo.CONTENT_DIRECTORY);
            photoDisplayUri = Uri.withAppendedPath(
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id),
                    Photo.DISPLAY_PHOTO);
        } else {
            photoUri = Uri.withAppendedPath(contentUri, Photo.CONTENT_DIRECTORY);
            photoDisplayUri = Uri.withAppendedPath(contentUri, Photo.DISPLAY_PHOTO);
        }

        InputStream photoStream;
        MutablePair photo = loadPhotoPair(photoUri, photoDisplayUri);
        // The left field carries the found flag and the right field the stream, as built in loadPhotoPair.
        if ((Boolean) photo.left) {
            photoStream = (InputStream) photo.right;
        } else {
            photoStream = null;
            // For a lookup URI whose first attempt failed, lookupContact resolves the current
            // contact. If it returns a URI and StringUtils.equals reports false for the two last path segments,
            // the photo is loaded once more under the resolved id, and its stream is returned
            // whatever its flag.
            if (isLookupUri) {
                ContentResolver contentResolver = this.context.getContentResolver();
                Uri actualContact = ContactsContract.Contacts.lookupContact(
                        contentResolver, contentUri);

                if (actualContact != null
                        && !StringUtils.equals(contentUri.getLastPathSegment(),
                                actualContact.getLastPathSegment())) {
                    photo = loadPhotoPair(
                            Uri.withAppendedPath(
                                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                            actualContact.getLastPathSegment()),
                                    Photo.CONTENT_DIRECTORY),
                            Uri.withAppendedPath(
                                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                            actualContact.getLastPathSegment()),
                                    Photo.DISPLAY_PHOTO));
                    return (InputStream) photo.right;
                }
            }
        }
        // A null here means no photo was found and no retry returned a stream.
        return photoStream;
    }
}
