package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Callback for {@link HttpUriRequest}.
 */
public interface RequestCallback extends Handleable {

    /**
     * Called with a request that is to be sent to the server.
     */
    void onRequest(HttpUriRequest request);
}
