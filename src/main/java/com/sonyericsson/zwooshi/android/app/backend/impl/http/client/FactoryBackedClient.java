package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;

import java.net.URI;

import org.apache.http.client.HttpClient;

/**
 * A link client whose underlying HttpClient is created by an ApiClientFactory.
 */
final class FactoryBackedClient extends HttpLinkClient {

	private ApiClientFactory factory;

	/**
	 * Constructor using an URL.
	 * @param clientFactory a client factory that the client is using.
	 * @param baseUri a base uri.
	 */
	/* package */FactoryBackedClient(final ApiClientFactory clientFactory, final URI baseUri) {
		super(baseUri);
		factory = clientFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected HttpClient createHttpClient() {
		return factory.createHttpClient();
	}

}
