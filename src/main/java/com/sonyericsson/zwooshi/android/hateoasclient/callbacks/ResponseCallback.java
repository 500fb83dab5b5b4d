package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import hateoas.client.core.http.response.HateoasResponse;

/**
 * Callback for {@link HateoasResponse}.
 */
public interface ResponseCallback extends Handleable {

    /**
     * Called when a response is received.
     */
    void onResponse(HateoasResponse response);
}
