package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * An interceptor to add the Language (ISO 639, given by Locale) to the
 * requests.
 */
final class LanguageInterceptor implements HttpRequestInterceptor {

	private ZwooshiClientFactory owner;

	/**
	 * Constructor.
	 * @param clientFactory a client factory that the interceptor is depended on.
	 */
	/* package */LanguageInterceptor(final ZwooshiClientFactory clientFactory) {
		owner = clientFactory;
	}

	/**
	 * @see HttpRequestInterceptor#process(HttpRequest, HttpContext).
	 */
	public void process(final HttpRequest request, final HttpContext context) {
		request.setHeader("Accept-Language", Locale.getDefault().getLanguage());
	}
}
