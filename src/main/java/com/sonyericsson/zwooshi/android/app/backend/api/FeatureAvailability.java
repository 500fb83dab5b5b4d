package com.sonyericsson.zwooshi.android.app.backend.api;

import android.content.Context;

/**
 * Identify whether a particular feature is available or not.
 */
public interface FeatureAvailability {

    /**
     * @param context Any context
     *
     * @return true if this feature is available on this device
     */
    boolean isAvailable(Context context);
}
