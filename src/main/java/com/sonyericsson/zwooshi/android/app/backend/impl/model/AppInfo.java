/*
 * Immutable pair of app version and device model; RegistrationTask fills it from versionName, or
 * unknown, and Build.MODEL.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

/**
 * Version of the app and the device model.
 */
public final class AppInfo {
    private final String version;
    private final String model;

    public AppInfo(final String version, final String model) {
        this.version = version;
        this.model = model;
    }

    public String getVersion() {
        return this.version;
    }

    public String getModel() {
        return this.model;
    }

}
