package com.sonyericsson.zwooshi.android.app.backend.impl.account;

/**
 * Listener that listens to link click events.
 */
public interface LinkClickListener {

    /**
     * On link clicked callback.
     */
    void onLinkClicked();
}
