package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;

import java.net.URI;

import org.apache.http.client.HttpClient;

/**
 * Base factory class meant to provide configured APIClients already
 * associated to a given baseUri.
 *
 */
public abstract class ApiClientFactory {

	/**
	 * Get a constructed APIClient associating to the given uri.
	 *
	 * @param baseUri  A uri String representing the target base uri for calls to be done with this client.
	 * @return An APIClient constructed.
	 */
	public final HttpLinkClient createClient(final String baseUri) {
		return createClient(URI.create(baseUri));

	}

	/**
	 * Get a constructed APIClient associating to the given uri.
	 *
	 * @param baseUri  URI representing the target base uri for calls to be done with this client.
	 * @return An APIClient constructed.
	 */
	public HttpLinkClient createClient(final URI baseUri) {
		return new FactoryBackedClient(this, baseUri);
	}

	/**
	 * Create the underlying http client implementation used by this factory.
	 *
	 * @return A HttpClient implementation that will be used.
	 */
	protected abstract HttpClient createHttpClient();
}
