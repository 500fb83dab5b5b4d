/*
 * Gives the connection manager one per-route limit, read from the owning client, so every route
 * may use as many connections as the whole pool.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

/* package */final class MaxConnPerRoute implements ConnPerRoute {
	/**
	 * Constructor.
	 * @param httpClient a http client.
	 */
	/* package */MaxConnPerRoute(final ConfiguredHttpClient httpClient) {
		client = httpClient;
	}

	private ConfiguredHttpClient client;

	/**
	 * {@inheritDoc}
	 */
	public int getMaxForRoute(final HttpRoute route) {
		return client.maxConnections;
	}
}
