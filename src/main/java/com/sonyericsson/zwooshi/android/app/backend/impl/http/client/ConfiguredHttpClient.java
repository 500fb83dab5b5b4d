package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A client with custom defined configurations.
 */
class ConfiguredHttpClient extends DefaultHttpClient {
	/* package */final int maxConnections;

	/**
	 * Creates a new ConfiguredHttpClient.
	 *
	 * @param userAgent user agent string.
	 * @param connectTimeout timeout value in milliseconds for connection attempts.
	 * @param soTimeout socket read time out in milliseconds.
	 * @param maxConnections Maximum number of connections.
	 */
	public ConfiguredHttpClient(final String userAgent,
								final int connectTimeout,
								final int soTimeout,
								final int maxConnections) {
		this.userAgent = userAgent;
		this.connectTimeout = connectTimeout;
		this.socketTimeout = soTimeout;
		this.maxConnections = maxConnections;
	}

	private final int connectTimeout;
	private final String userAgent;
	private final int socketTimeout;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected HttpParams createHttpParams() {
		final HttpParams params = super.createHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		params.setIntParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 2 * 1024);
		params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, maxConnections);

		HttpProtocolParams.setUserAgent(params, userAgent);

		ConnManagerParams.setMaxTotalConnections(params, maxConnections);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnPerRoute(this));

		return params;
	}
}
