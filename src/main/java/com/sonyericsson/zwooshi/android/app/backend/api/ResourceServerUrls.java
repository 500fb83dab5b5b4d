/*
 * Reads the plain base URL, the secure base URL and the entry point path from string resources
 * through the given context on every call, with no caching.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Context;

import com.sonyericsson.androidapp.smart.R;

/**
 * ServerUrls from resource file values.
 */
final class ResourceServerUrls implements ServerUrls {

    @Override
    public final String getBaseUrl(Context context) {
        return context.getString(R.string.server_base_URL);
    }

    @Override
    public final String getSecureBaseUrl(Context context) {
        return context.getString(R.string.server_secure_base_URL);
    }

    @Override
    public final String getEntrypointPath(Context context) {
        return context.getString(R.string.server_entrypoint_path);
    }
}
