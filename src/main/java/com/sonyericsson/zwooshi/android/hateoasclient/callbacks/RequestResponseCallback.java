package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.ErrorHandlingLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Callback for {@link b}.
 */
public interface RequestResponseCallback extends Handleable {

        /**
         * Called when a response is received, together with the client.
         */
        void onRequestResponse(ErrorHandlingLinkClient client, MutableObject response);
}
