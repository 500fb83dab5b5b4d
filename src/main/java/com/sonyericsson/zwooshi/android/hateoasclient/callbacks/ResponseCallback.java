package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import a.b.a.b.b.b;

/**
 * Callback for {@link b}.
 */
public interface ResponseCallback extends Handleable {

    /**
     * Called when a response is received.
     */
    void onResponse(b response);
}
