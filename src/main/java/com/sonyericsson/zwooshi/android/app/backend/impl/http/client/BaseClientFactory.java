package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Abstract factory for HTTP link clients.
 */
public abstract class BaseClientFactory extends ApiClientFactory {

	private final HttpRequestInterceptor interceptor;
	private boolean useStandardClient;

	/**
	 * Constructor for super.
	 * @param interceptor the interceptor to use
	 * @param useStandardClient true to use the standard client, false to use PermissiveHttpClient
	 *            (which also checks the certificate and host name)
	 */
	public BaseClientFactory(final HttpRequestInterceptor interceptor, final boolean useStandardClient) {
		this.interceptor = interceptor;
		this.useStandardClient = useStandardClient;
	}

	/**
	 * Returns a new instance of DefaultHttpClient with the given configuration,
	 * checking the server's certificate and host name.
	 *
	 * @param userAgent a user agent header value.
	 * @param requestInterceptor an HTTP request interceptor to be added to every request.
	 * @param connectTimeoutMillis timeout value in milliseconds for connection attempts.
	 * @param soTimeoutMillis read timeout value of the underlying socket
	 * @param maxConnections max connections allowed in the HTTP connection pool
	 * @return an initialized instance of DefaultHttpClient
	 */
	public static AbstractHttpClient createDefaultHttpClient(final String userAgent,
			final HttpRequestInterceptor requestInterceptor,
			final int connectTimeoutMillis, final int soTimeoutMillis,
			final int maxConnections) {
		final DefaultHttpClient c = new PermissiveHttpClient(userAgent,
				connectTimeoutMillis, soTimeoutMillis, maxConnections);
		if (requestInterceptor != null) {
			c.addRequestInterceptor(requestInterceptor);
		}

		return c;
	}

	/**
	 * Returns a de-facto client used by this factory. Decorators of this
	 * factory class can override {@link #configureClient} to e.g. add interceptors.
	 *
	 * @return HttpClient instance provided by this factory.
	 */
	@Override
	protected final HttpClient createHttpClient() {
		final DefaultHttpClient clientToReturn = (DefaultHttpClient) configureClient(getUserAgent(), interceptor, 45000, // CONNECTION TIMEOUT (ms)
				45000, // SOCKET TIMEOUT (ms)
				6); // MAX TOTAL CONNECTIONS

		clientToReturn.addRequestInterceptor(new FactoryRequestInterceptor(this));
		clientToReturn.addResponseInterceptor(new FactoryResponseInterceptor(this));
		return clientToReturn;
	}

	/**
	 * Configures the HttpClient instance with the given setup.
	 * This is the client being provided using {@link #createHttpClient()}
	 * Sub classes can override this to enhance the behaviour,
	 * remember to call super.configureClient() first or stuff
	 * might stop working.
	 *
	 * @param userAgent a user agent header value.
	 * @param requestInterceptor an HTTP request interceptor to be added to every request.
	 * @param connectTimeoutMillis timeout value in milliseconds for connection attempts.
	 * @param soTimeoutMillis read timeout value of the underlying socket
	 * @param maxConnections max connections allowed in the HTTP connection pool
	 * @return An HttpClient instance with the desired configuration.
	 */
	protected AbstractHttpClient configureClient(final String userAgent,
												 final HttpRequestInterceptor requestInterceptor,
												 final int connectTimeoutMillis, final int soTimeoutMillis,
												 final int maxConnections) {
		final AbstractHttpClient clientToReturn;
		if (useStandardClient) {
			final ConfiguredHttpClient configuredClient = new ConfiguredHttpClient(userAgent, connectTimeoutMillis,
					soTimeoutMillis, maxConnections);
			clientToReturn = configuredClient;
			if (requestInterceptor != null) {
				configuredClient.addRequestInterceptor(requestInterceptor);
			}
		} else {
			clientToReturn = createDefaultHttpClient(userAgent, requestInterceptor,
					connectTimeoutMillis, soTimeoutMillis, maxConnections);
		}
		return clientToReturn;
	}

	/**
	 * Return an user agent header value.
	 *
	 * @return user agent value as a string.
	 */
	protected abstract String getUserAgent();
}
