package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestCallback;

import java.net.URI;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request listener used to register when a request is done that might invalidate the cache.
 */
public final class CacheRequestListener implements RequestCallback {

	private final LinkCache cache;

	/**
	 * Create the request listener with a cache.
	 *
	 * @param cache the cache where the link will be cached.
	 */
	public CacheRequestListener(final LinkCache cache) {
		this.cache = cache;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequest(final HttpUriRequest httpRequest) {
		final URI uri = httpRequest.getURI();
		if (uri != null) {
			cache.invalidate(uri);
		}
	}
}
