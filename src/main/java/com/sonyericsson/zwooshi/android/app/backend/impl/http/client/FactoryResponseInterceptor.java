/*
 * Decodes gzip-compressed responses: when a response of a client made by a BaseClientFactory says
 * "Content-Encoding: gzip", its entity is replaced by a GzipResponseEntity that unzips the body
 * as it is read. Other responses are left as they are.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * An interceptor that unzips gzip-compressed responses.
 */
final class FactoryResponseInterceptor implements HttpResponseInterceptor {

	private BaseClientFactory owner;

	/**
	 * Constructor.
	 * @param clientFactory the client factory whose clients the interceptor is added to.
	 */
	/* package */FactoryResponseInterceptor(final BaseClientFactory clientFactory) {
		owner = clientFactory;
	}

	/**
	 * @see HttpResponseInterceptor#process(HttpResponse, HttpContext).
	 */
	public void process(final HttpResponse response, final HttpContext context) {
		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			final Header encoding = entity.getContentEncoding();
			if (encoding != null) {
				for (final HeaderElement element : encoding.getElements()) {
					if ("gzip".equalsIgnoreCase(element.getName())) {
						response.setEntity(new GzipResponseEntity(entity));
						return;
					}
				}
			}
		}
	}
}
