package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;
import com.sonyericsson.zwooshi.android.hateoasclient.http.HttpLinkClient;

import java.net.URI;

import org.apache.http.client.HttpClient;

/**
 * Connecting to the Zwooshi backend and providing functionality for
 * finding links matching given relation names.
 */
final class BackendClient extends HttpLinkClient {

	private ZwooshiClientFactory factory;

	/**
	 * Constructor using an URL.
	 * @param clientFactory a client factory that the client is using.
	 * @param baseUri a base uri.
	 */
	/* package */BackendClient(final ZwooshiClientFactory clientFactory, final URI baseUri) {
		super(baseUri);
		factory = clientFactory;
	}

	/**
	 * Method used to get a link corresponding to one of the provided relations.
	 * A single relation is looked up through the factory's link cache.
	 * @param rels A set of relations of which the corresponding link will be extracted from current bookmark.
	 * @return A link that matches given relations predicates.
	 * @throws LinkNotFoundException If no matching link is found according to the given relations predicates.
	 */
	@Override
	public Link findLink(final String... rels) throws LinkNotFoundException {
		Link link;
		if (rels.length == 1) {
			link = factory.linkCache.getLink(this, rels[0]);
		} else {
			link = super.findLink(rels);
		}
		return link;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected HttpClient createHttpClient() {
		return factory.createHttpClient();
	}

}
