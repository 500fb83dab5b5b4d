package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import com.sonyericsson.zwooshi.android.hateoasclient.AbstractLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.net.URI;

/**
 * Interface for a link cache.
 */
public interface LinkCache {
	/**
	 * Get a link from cache, if there is a miss use link client to get it.
	 * @param client
	 *            a link client.
	 * @param rel
	 *            The relation of the link.
	 * @return The corresponding link.
	 * @throws LinkNotFoundException Exception when link with requested relation was not found.
	 */
	Link getLink(AbstractLinkClient client, String rel) throws LinkNotFoundException;

	/**
	 * Request an invalidation of this cache for the given URI.
	 *
	 * @param uri the uri to invalidate.
	 * @return true if the cache has changed.
	 */
	boolean invalidate(URI uri);
}
