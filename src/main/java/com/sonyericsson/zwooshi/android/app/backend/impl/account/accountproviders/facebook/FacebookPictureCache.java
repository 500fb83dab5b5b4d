/*
 * Maintains PNG copies of contacts' Facebook profile pictures in the application cache directory,
 * each named from "srcimage-cid", the contact ID, "-fb-", the Facebook source ID and optionally
 * the data version. cacheContactPictures first sweeps files older than two weeks, then for each
 * MatchedContact either refreshes the modification time of an existing file or downloads, crops to
 * a square and writes a new one, removing other files of that contact. Modification times act as
 * the cache age, so touching a file keeps it through later sweeps. deleteOldPictures removes every
 * cached picture.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.BaseClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * Caches and removes Facebook profile pictures of contacts in the cache directory of the
 * application.
 */
public final class FacebookPictureCache {

    private final Context context;

    /**
     * Constructor.
     * 
     * @param aContext
     *            The context of the caller.
     */
    public FacebookPictureCache(Context aContext) {
        context = aContext;
    }

    /**
     * Downloads and decodes a picture as a bitmap.
     * 
     * @param url
     *            the URL to download from.
     * @param client
     *            the HTTP client to use in the download.
     * @return the downloaded {@link Bitmap} or <code>null</code>.
     */
    private static Bitmap downloadBitmap(String url, HttpClient client) {
        InputStream inputStream = null;
        Bitmap downloaded = null;

        try {
            // Any failure here, including a bad URL or network error, is caught below and yields
            // null instead of propagating.
            HttpResponse response = client.execute(new HttpGet(url));
            if (response != null && response.getEntity() != null) {
                inputStream = response.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IOUtils.copy(inputStream, baos);
                // Releases the entity once its bytes have been read into the buffer, before
                // decoding, which needs only the byte array.
                response.getEntity().consumeContent();
                // decodeByteArray returns null for bytes that are not a decodable image, which the
                // caller logs as a failed download.
                downloaded =
                        BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
            }
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error loading image from '" + url + "'.", e);
        } finally {
            // Runs on every path; inputStream is still null if execute threw or the response had
            // no entity.
            IOUtils.closeQuietly(inputStream);
        }

        return downloaded;
    }

    /**
     * Removes all cached pictures.
     * 
     * @param context The Context of the call.
     */
    public static void deleteOldPictures(Context context) {
        // Every file has a modification time below Long.MAX_VALUE, so every file accepted by the
        // filter is deleted.
        deleteCachedPicturesOlderThan(context, Long.MAX_VALUE);
    }

    /**
     * Deletes cached pictures last modified prior to a specified time.
     *
     * @param context The context of the call.
     * @param aTime The time before which cached pictures will be deleted.
     */
    private static void deleteCachedPicturesOlderThan(Context context, long aTime) {
        String message = "Deleting cached Facebook pictures older than "
                + new Date(aTime).toString() + ".";
        String prefix = "srcimage-cid";
        PrefixFileFilter filter = new PrefixFileFilter(prefix);
        for (File file : context.getCacheDir().listFiles((FilenameFilter) filter)) {
            // Strictly older only; a file modified exactly at aTime survives.
            if (file.lastModified() < aTime) {
                String fileMessage = "Deleting cached Facebook picture " + file.getAbsolutePath();
                if (!file.delete()) {
                    Log.w("ZWOOSHI-LOG", "Could not delete image cache file "
                            + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Delete other files for the same contact to avoid wasting cache space. This can happen if the
     * data version of the picture changes.
     * 
     * @param aContactId The ID of the contact.
     * @param keepFile The file that should be kept.
     */
    private void deleteSurplusPictures(Long aContactId, File keepFile) {
        // The filter string ends with the contact ID and "-fb-", so it selects every cached
        // picture of this contact, for instance all versions after the data version changes.
        PrefixFileFilter filter = new PrefixFileFilter("srcimage-cid" + aContactId + "-fb-");
        for (File file : context.getCacheDir().listFiles((FilenameFilter) filter)) {
            if (!keepFile.equals(file)) {
                String message = "Deleting surplus Facebook picture " + file.getAbsolutePath();
                if (!file.delete()) {
                    Log.w("ZWOOSHI-LOG", "Could not delete image cache file "
                            + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Caches the picture for a contact.
     *
     * @param matchedContact The {@link Contact} and their {@link FriendPicture}.
     * @param httpClient The client to use for accessing the Facebook server.
     * @return <code>false</code> if there is no picture, the cached picture is still in place or
     *         the download failed, otherwise <code>true</code>.
     */
    private boolean cacheContactPicture(MatchedContact matchedContact, HttpClient httpClient) {
        boolean cached = false;

        Contact contact = matchedContact.contact;
        FriendPicture facebookProfile = matchedContact.picture;

        if (facebookProfile == null) {
            Log.w("ZWOOSHI-LOG", "Could not find any facebook contact.");
        } else {
            // Example: contact 42, source ID "123", data version "7" gives
            // cacheDir/srcimage-cid42-fb-123-7.
            long contactId = contact.getId();
            FacebookPhotoSource photoSource =
                    new FacebookPhotoSource(facebookProfile.id, facebookProfile.pictureHash);
            File cacheFile;
            if (StringUtils.isBlank(photoSource.getSourceId())) {
                cacheFile = null;
            } else {
                String path = context.getCacheDir().getAbsolutePath() + File.separator
                        + "srcimage-cid" + contactId + "-fb-" + photoSource.getSourceId();
                // The data version, if any, is appended to the file name.
                String fileName = !StringUtils.isBlank(photoSource.getDataVersion())
                        ? path + "-" + photoSource.getDataVersion() : path;
                cacheFile = new File(fileName);
            }
            if (cacheFile != null) {
                // A zero-length file counts as missing and is downloaded again. An existing file
                // is only touched so the two-week sweep keeps it, and cached stays false, so its
                // contact ID is not reported.
                if (cacheFile.exists() && cacheFile.length() != 0) {
                    if (!cacheFile.setLastModified(System.currentTimeMillis())) {
                        Log.w("ZWOOSHI-LOG", "Got error when updating modified date of cache file "
                                + cacheFile.getAbsolutePath() + ".");
                    }
                } else {
                    // The Graph picture URL for the profile ID, asking for the large size.
                    String imageUrl =
                            "http://graph.facebook.com/" + facebookProfile.id + "/picture?type="
                                    + "large";
                    Bitmap bitmap = downloadBitmap(imageUrl, httpClient);

                    // Log errors
                    if (bitmap == null) {
                        Log.w("ZWOOSHI-LOG", "Downloaded image from Facebook is null. URL is '"
                                + imageUrl + "'.");
                    } else {

                        // Crops a non-square picture to a horizontally centered square that is
                        // placed towards the top of the picture.
                        if (bitmap.getHeight() != bitmap.getWidth()) {
                            // Example: 100 wide and 200 high gives size 100, y = max(0, 200 × 0.33
                            // − 50) = 16, x = 0, so the square starts a third of the way down
                            // minus half its size. For 200 wide and 100 high, y stays 0 and x =
                            // (200 − 100) / 2 = 50.
                            int size = Math.min(bitmap.getHeight(), bitmap.getWidth());
                            float y = 0;
                            float gapTop = 0.33f;
                            if (bitmap.getHeight() > size) {
                                y = Math.max(0, bitmap.getHeight() * gapTop - size / 2f);
                            }
                            bitmap =
                                    Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                                            (int) y, size, size);
                        }

                        // Write Bitmap to the file.
                        String message = "Caching Facebook image '" + imageUrl + "' as '"
                                + cacheFile.getAbsolutePath() + "'.";
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(cacheFile);
                            // PNG is lossless, so the quality argument 0 has no effect on the
                            // result.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
                            fileOutputStream.flush();
                            // Runs only after a write without exception, so older files of the
                            // contact are removed only once the new file exists.
                            deleteSurplusPictures(contact.getId(), cacheFile);
                        } catch (FileNotFoundException e) {
                            Log.e("ZWOOSHI-LOG", "File not found when writing facebook picture to "
                                    + "file.", e);
                        } catch (IOException e) {
                            Log.e("ZWOOSHI-LOG", "Problem writing facebook picture to file.", e);
                        } finally {
                            IOUtils.closeQuietly(fileOutputStream);
                        }
                        // Set once the write was attempted, whether or not it succeeded, since
                        // write errors are only logged.
                        cached = true;
                    }
                }
            } else {
                Log.w("ZWOOSHI-LOG", "Could not create cache file for some reason, "
                        + "so not caching image for contact " + contact);
                // No picture is cached on this path, so the contact ID is not added to the result.
                cached = false;
            }
        }

        return cached;
    }

    /**
     * Tries to cache a picture for each {@link Contact} and {@link FriendPicture}.
     *
     * @param contacts The contact and matching picture keys.
     * @return The IDs of the contacts for which {@link #cacheContactPicture} returned
     *         <code>true</code>.
     */
    public final Collection cacheContactPictures(Collection contacts) {
        // The sweep runs only when there is work to do. 86400 × 14 × 1000 = 1,209,600,000 ms, so
        // files not touched for two weeks are deleted.
        if (!contacts.isEmpty()) {
            // Two weeks in milliseconds.
            long ageLimit = 86400L * 14 * 1000;
            deleteCachedPicturesOlderThan(context, System.currentTimeMillis() - ageLimit);
        }

        Collection cached = new HashSet();
        if (!contacts.isEmpty()) {
            String providerKey = "life.contacts";
            // One client with 30000 ms timeouts is shared by all downloads in this call.
            AbstractHttpClient client =
                    BaseClientFactory.createDefaultHttpClient(providerKey, null, 30000,
                            30000, 6);
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                MatchedContact matchedContact = (MatchedContact) iterator.next();
                
                // Null entries are skipped; only contacts for which cacheContactPicture returns
                // true contribute their ID.
                if (matchedContact != null && cacheContactPicture(matchedContact, client)) {
                    cached.add(matchedContact.contact.getId());
                }
            }
        }

        return cached;
    }
}
