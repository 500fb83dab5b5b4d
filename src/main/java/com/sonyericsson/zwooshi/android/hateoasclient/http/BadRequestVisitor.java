/*
 * Carries the details of a 400 response to the handlers registered under ResponseCallback.
 */
package com.sonyericsson.zwooshi.android.hateoasclient.http;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;
import com.sonyericsson.zwooshi.android.hateoasclient.Visitor;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.ResponseCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.commons.lang3.mutable.MutableObject;

final class BadRequestVisitor implements Visitor
{
    private HttpLinkClient client;
    private HttpUriRequest request;
    private HttpResponse response;
    private MutableObject holder;

    BadRequestVisitor(HttpLinkClient client, HttpUriRequest request, HttpResponse response, MutableObject holder)
    {
        this.client = client;
        this.request = request;
        this.response = response;
        this.holder = holder;
    }

    @Override public final void handle(Handleable self)
    {
        // Handlers get only the holder, which execute built around the parsed body, or null, and
        // from which it takes its result after visit returns; a handler that is not a
        // ResponseCallback throws ClassCastException.
        ResponseCallback callback = (ResponseCallback)self;
        callback.onResponse(holder);
    }
}
