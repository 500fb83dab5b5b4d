/*
 * Base for caches that put an in-memory layer in front of files in the app's cache directory. get
 * goes to memoryCache, whose builder receives a CacheLoader. That loader reads a fresh disk file
 * through loadIfFresh, otherwise asks valueLoader, and then calls storeOnDisk. Subclasses supply
 * file naming and disk reading, writing and deleting.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.util;

import org.apache.commons.io.filefilter.PrefixFileFilter;

import android.content.Context;
import android.util.Log;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.base.Function;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.TimeUnit;

public abstract class TwoLevelCache
{
    protected final LoadingCache memoryCache;
    protected final Context context;
    protected final String cacheName;
    protected final Function valueLoader;

    private int expiryMinutes;
    private int maxEntries;

    public TwoLevelCache(final Context pContext,
                         final String pCacheName,
                         final Function pNewValueCallback,
                         final int pExpiryMinutes,
                         final int pMaxEntries)
    {
        if (pNewValueCallback == null)
        {
            throw new NullPointerException("newValueCallback must not be null.");
        }

        context = pContext;
        cacheName = pCacheName;
        valueLoader = pNewValueCallback;
        expiryMinutes = pExpiryMinutes;
        maxEntries = pMaxEntries;

        // Expiry is given in seconds: 30 minutes becomes 1800. The 60L keeps the product a long.
        memoryCache = CacheBuilder.newBuilder()
            .expireAfterWrite(expiryMinutes * 60L, TimeUnit.SECONDS)
            .maximumSize(maxEntries)
            .build(com.google.common.cache.CacheLoader.from(new CacheLoader(this)));
    }

    protected abstract File getCacheFile(final Object pKey);

    protected abstract Object readFromDisk(final Object pKey, final File pDiskFile);

    public final void clearDiskCache()
    {
        final String aDesc = "Clearing second level " + cacheName + " cache.";

        final PrefixFileFilter aCacheFileFilter = new PrefixFileFilter(cacheName);

        // Only files that the PrefixFileFilter built from cacheName accepts are deleted; a failed delete is
        // logged and the loop goes on.
        final File[] aCacheFileCollection = context.getCacheDir().listFiles((FilenameFilter) aCacheFileFilter);

        for (final File file : aCacheFileCollection)
        {
            if (!file.delete())
            {
                Log.w("ZWOOSHI-LOG", "Error when deleting cache file " + file.getAbsolutePath() + ".");
            }
        }

        cleanUp();
    }
    
    protected abstract void storeOnDisk(Object pKey, Object pValue);

    @SuppressWarnings("unchecked")
    public final Object get(final Object pKey)
    {
        return memoryCache.getUnchecked(pKey);
    }

    public final void cleanUp()
    {
        memoryCache.invalidateAll();
        memoryCache.cleanUp();
    }

    protected abstract void deleteFromDisk(Object pKey, File pDiskFile);

    public final void invalidate(final Object pKey)
    {
        memoryCache.invalidate(pKey);

        final File aDiskFile = getCacheFile(pKey);

        // The disk file is handed to deleteFromDisk only when it exists; a null or missing file is
        // left absent.
        if (aDiskFile != null && aDiskFile.exists())
        {
            deleteFromDisk(pKey, aDiskFile);
        }
    }

    protected final Object loadIfFresh(final Object pKey)
    {
        Object aValue = null;

        final File aDiskFile = getCacheFile(pKey);

        // getCacheFile must not return null here, since exists is called on its result
        // unconditionally.
        if (aDiskFile.exists())
        {
            // With expiryMinutes 30 the limit is 1,800,000 ms before now. An older file is deleted
            // and the call returns null, which makes CacheLoader fall back to valueLoader.
            final long aLimitDate = System.currentTimeMillis() - expiryMinutes * 1000L * 60L;

            if (aDiskFile.lastModified() < aLimitDate)
            {
                final String aDesc = "Cache file too old (cache expires in " + expiryMinutes +
                        " minutes). Deleting the file, then treating as cache miss.";

                if (!aDiskFile.delete())
                {
                    Log.w("ZWOOSHI-LOG", "Could not delete cache file " + aDiskFile.getAbsolutePath());
                }
            }
            else
            {
                aValue = readFromDisk(pKey, aDiskFile);
            }
        }

        return aValue;
    }
}
