/*
 * Two-level cache of contact cursors keyed by request Uri, built on TwoLevelCache with the
 * "contactscursor-" prefix. Each disk file holds the key's string form followed by the serialized
 * cursor. File names use only Uri.hashCode(), so every read compares the stored string with the
 * key and rejects a file written for a different Uri. storeOnDisk writes an
 * entry's disk file, and deleteFromDisk deletes the file when it belongs to the key or cannot be
 * read.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.util.TwoLevelCache;
import com.sonyericsson.zwooshi.android.app.backend.impl.Timer;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor.ContentValuesCursor;
import com.sonyericsson.zwooshi.android.app.backend.impl.serialization.CursorSerializer;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.google.common.base.Function;

/**
 * Cursor-type caching with memory and file storage support.
 */
final class ContactsCursorCache extends TwoLevelCache {

    /**
     * Passes the prefix, the loader and the values 15 and 10 to TwoLevelCache, which decides what
     * they mean.
     */
    ContactsCursorCache(final Context context, final Function valueLoader) {
        super(context, "contactscursor-", valueLoader, 15, 10);
    }

    /**
     * Returns null both when the stored key differs, leaving that file in place, and after any
     * read error, when the file is deleted so a corrupt file is not read again.
     */
    private static ContentValuesCursor readFromDisk(final Uri key, final File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    Object uri = ois.readObject();
                    if (key.toString().equals(uri)) {
                        return CursorSerializer.readFrom(ois);
                    }
                } finally {
                    IOUtils.closeQuietly(ois);
                }
            } finally {
                IOUtils.closeQuietly(fis);
            }
        } catch(Exception e) {
            // in error case, continue - we won't use the cache
            String message = "Error while reading cache file. Trying to delete the file, then treating as cache miss. Delete file success: ";
            message += file.delete();
        }
        return null;
    }

    /**
     * The name is the cache directory plus cacheName plus the key's hashCode. For example, a
     * hashCode of -123 gives "contactscursor--123". Two Uris with equal hash codes map to the same
     * file.
     */
    private File getCacheFile(final Uri key) {
        File file = new File(context.getCacheDir() + File.separator
                + cacheName + Long.toString(key.hashCode()));
        return file;
    }

    @Override
    protected final File getCacheFile(final Object param) {
        return getCacheFile((Uri)param);
    }

    @Override
    protected final Object readFromDisk(final Object param, final File file) {
        return readFromDisk((Uri)param, file);
    }

    @Override
    protected final void storeOnDisk(final Object param, final Object value) {
        Uri key = (Uri)param;
        ContentValuesCursor cursor = (ContentValuesCursor)value;
        // stop() sits in the finally block, so the timer ends even when writing throws.
        Timer timer = new Timer(cacheName + ": Second level write for uri: " + key);
        try {
            File cacheFile = getCacheFile(key);
            try {
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    try {
                        // The key string is written first so that readers can check it before
                        // deserializing the cursor.
                        oos.writeObject(key.toString());
                        CursorSerializer.writeTo(cursor, oos);
                    } finally {
                        IOUtils.closeQuietly(oos);
                    }
                } finally {
                    IOUtils.closeQuietly(fos);
                }
            } catch(IOException e) {
                // in error case, do not cache
                String message = "Error while storing cache file. Trying to delete the file, then ignoring. Delete file success: ";
                // A failed write may leave a truncated file, so it is deleted, and later reads
                // find no entry rather than a broken one.
                message += cacheFile.delete();
                Log.w("ZWOOSHI-LOG", message, e);
            }
        } finally {
            timer.stop();
        }
    }

    @Override
    protected final void deleteFromDisk(final Object param, final File file) {
        Uri key = (Uri)param;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    Object uri = ois.readObject();
                    // Deletes the file only when it belongs to this key. An entry for a different
                    // Uri with the same hash code is left intact.
                    if (key.toString().equals(uri)) {
                        if (!file.delete()) {
                            String message = "Could not delete cache file " + file.getAbsolutePath() + ".";
                            Log.w("ZWOOSHI-LOG", message);
                        }
                    }
                } finally {
                    IOUtils.closeQuietly(ois);
                }
            } finally {
                IOUtils.closeQuietly(fis);
            }
        } catch(Exception e) { /* unreadable file, attempt to delete it */
            // Any failure, including a missing file, leads to an attempt to delete the file. If
            // the delete fails, only a warning is logged.
            if (!file.delete()) {
                String message = "Could not delete cache file " + file.getAbsolutePath() + ".";
                Log.w("ZWOOSHI-LOG", message);
            }
        }
    }
}
