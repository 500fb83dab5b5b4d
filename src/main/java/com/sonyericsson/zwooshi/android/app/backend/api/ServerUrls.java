package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Context;

/**
 * An interface that supplies the server URLs
 */
public interface ServerUrls {

    /**
     * Get the server base URL.
     *
     * @param context Any context
     *
     * @return The base URL
     */
    String getBaseUrl(Context context);

    /**
     * Get the secure server base URL.
     *
     * @param context Any context
     *
     * @return The secure base URL
     */
    String getSecureBaseUrl(Context context);

    /**
     * Get the entry point path.
     *
     * @param context Any context
     *
     * @return The entry point path
     */
    String getEntrypointPath(Context context);
}
