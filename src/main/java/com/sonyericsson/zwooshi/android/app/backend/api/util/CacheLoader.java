/*
 * Load step that TwoLevelCache hands to its memoryCache builder. For a key it tries the fresh disk
 * copy first. Only on a null result does it call the cache's valueLoader and pass the value to
 * storeOnDisk.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.util;

import com.google.common.base.Function;

final class CacheLoader
        implements
        Function<Object, Object>
{
    private TwoLevelCache cache;

    CacheLoader(final TwoLevelCache pTwoLevelCache)
    {
        cache = pTwoLevelCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object apply(final Object pS)
    {
        Object aLoadedValue = cache.loadIfFresh(pS);

        if (aLoadedValue == null)
        {
            aLoadedValue = cache.valueLoader.apply(pS);

            cache.storeOnDisk(pS, aLoadedValue);
        }

        return aLoadedValue;
    }
}
