package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.ErrorHandlingLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import hateoas.client.core.http.response.HateoasResponse;

/**
 * Callback for {@link HateoasResponse}.
 */
public interface RequestResponseCallback extends Handleable {

        /**
         * Called when a response is received, together with the client.
         */
        void onRequestResponse(ErrorHandlingLinkClient client, HateoasResponse response);
}
