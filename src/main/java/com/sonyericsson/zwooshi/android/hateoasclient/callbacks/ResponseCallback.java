package com.sonyericsson.zwooshi.android.hateoasclient.callbacks;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Callback for {@link b}.
 */
public interface ResponseCallback extends Handleable {

    /**
     * Called when a response is received.
     */
    void onResponse(MutableObject response);
}
