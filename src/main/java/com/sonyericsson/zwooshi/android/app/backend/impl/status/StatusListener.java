package com.sonyericsson.zwooshi.android.app.backend.impl.status;

/**
 * Listener that is told to publish the current status.
 */
public interface StatusListener {

    /**
     * Status changed callback.
     */
    void onStatusChanged();
}
