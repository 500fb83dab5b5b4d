/*
 * Backs a two-level cache with files only. The in-memory level is skipped, a read returns the
 * cache file itself, and a write deletes the file at the given path. Each Uri key maps to a file
 * in the app cache directory, named by the cache name followed by the key's last path segment.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.contact;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.util.TwoLevelCache;

import java.io.File;
import java.util.List;
import com.google.common.base.Function;

/**
 * Caches contact image files.
 *
 */
final class ContactImageFileCache extends TwoLevelCache {

    /**
     * The constructor.
     * @param context The context.
     * @param cacheName The cache name.
     * @param contactImageFunction The function that loads the cached values.
     */
    ContactImageFileCache(final Context context, final String cacheName,
            final Function contactImageFunction) {
        super(context, cacheName, contactImageFunction, 15, 60);
    }

    /**
     * This method does nothing, so no value ever reaches the memory level and every lookup goes
     * through getCacheFile and the disk methods.
     */
    @Override
    protected void storeOnDisk(final Object key, final Object value) {
        /* Only file caching in this case. */
    }

    @Override
    protected Object readFromDisk(final Object key, final File file) {
        return file;
    }

    @Override
    protected void deleteFromDisk(final Object key, final File value) {
        if (!value.delete()) {
            Log.w("ZWOOSHI-LOG", "Could not delete cache file " +  value.getAbsolutePath()
                    + ".");
        }
    }

    @Override
    protected File getCacheFile(final Object key) {
        final File result;

        final Uri uri = (Uri)key;
        if (uri == null) {
            result = null;
        } else {
            final List<String> segments = uri.getPathSegments();
            final String name = segments.get(segments.size() - 1);
            // There is no separator between cacheName and name, so cacheName acts as a file name
            // prefix: cacheName "img_" and a Uri ending in /photo/42 give <cacheDir>/img_42. A
            // non-null key must have at least one path segment, or the lookup at index -1 throws.
            result = new File(context.getCacheDir() + File.separator + cacheName + name);
        }
        return result;
    }
}
