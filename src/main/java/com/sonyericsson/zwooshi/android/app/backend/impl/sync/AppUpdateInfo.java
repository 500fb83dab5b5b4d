/*
 * Immutable pair of an update URL and a version; only the URL has a getter, and the sync adapter
 * reads it for the update hint.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

/**
 * A struct that contains information about a recommended update of the app.
 */
public final class AppUpdateInfo {

    private final String url;
    private final String version;

    public AppUpdateInfo(String url, String version) {
        this.url = url;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

}
