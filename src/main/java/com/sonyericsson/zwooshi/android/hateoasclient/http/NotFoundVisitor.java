/*
 * Carries the request, response and holder of a 404 response to the handlers registered under
 * RequestCallback.
 */
package com.sonyericsson.zwooshi.android.hateoasclient.http;

import com.sonyericsson.zwooshi.android.hateoasclient.Handleable;
import com.sonyericsson.zwooshi.android.hateoasclient.Visitor;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.commons.lang3.mutable.MutableObject;

final class NotFoundVisitor implements Visitor
{
    private HttpLinkClient client;
    private HttpUriRequest request;
    private HttpResponse response;
    private MutableObject holder;

    NotFoundVisitor(HttpLinkClient client, HttpUriRequest request, HttpResponse response, MutableObject holder)
    {
        this.client = client;
        this.request = request;
        this.response = response;
        this.holder = holder;
    }

    @Override public final void handle(Handleable self)
    {
        // The cast assumes that visit was called with RequestCallback.class; register accepts any
        // Handleable under any class, so a mismatched handler throws ClassCastException here. Only
        // the request reaches the callback.
        RequestCallback callback = (RequestCallback)self;
        callback.onRequest(request);
    }
}
