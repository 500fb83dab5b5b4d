/*
 * Asks the server for gzip-compressed responses: adds "Accept-Encoding: gzip" to every request
 * of a client made by a BaseClientFactory, unless the request already names an encoding.
 * FactoryResponseInterceptor decodes such responses.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * An interceptor that asks for gzip-compressed responses.
 */
final class FactoryRequestInterceptor implements HttpRequestInterceptor {

	private BaseClientFactory owner;

	/**
	 * Constructor.
	 * @param clientFactory the client factory whose clients the interceptor is added to.
	 */
	/* package */FactoryRequestInterceptor(final BaseClientFactory clientFactory) {
		owner = clientFactory;
	}

	/**
	 * @see HttpRequestInterceptor#process(HttpRequest, HttpContext).
	 */
	public void process(final HttpRequest request, final HttpContext context) {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
