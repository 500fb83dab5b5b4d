package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Context;

import java.util.Map;

/**
 * Looks up providers of a type.
 */
public interface ProviderLookup {

    /**
     * @param context The context
     * @param type The type of providers to find
     * @return A map of the providers found
     */
    Map findProviders(Context context, Class type);
}
