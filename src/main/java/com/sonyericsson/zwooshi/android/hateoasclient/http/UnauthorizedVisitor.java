/*
 * Carries the details of a 401 response to the handlers registered under RequestResponseCallback.
 */
package com.sonyericsson.zwooshi.android.hateoasclient.http;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;
import com.sonyericsson.zwooshi.android.hateoasclient.Visitor;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestResponseCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.commons.lang3.mutable.MutableObject;

final class UnauthorizedVisitor implements Visitor
{
    private HttpLinkClient client;
    private HttpUriRequest request;
    private HttpResponse response;
    private MutableObject holder;

    UnauthorizedVisitor(HttpLinkClient client, HttpUriRequest request, HttpResponse response, MutableObject holder)
    {
        this.client = client;
        this.request = request;
        this.response = response;
        this.holder = holder;
    }

    @Override public final void handle(Handleable self)
    {
        RequestResponseCallback callback = (RequestResponseCallback)self;
        // The callback receives the client as well as the holder, so it may issue further requests
        // on this thread; the attempt counter in execute bounds how deep such nesting goes.
        callback.onRequestResponse(client, holder);
    }
}
