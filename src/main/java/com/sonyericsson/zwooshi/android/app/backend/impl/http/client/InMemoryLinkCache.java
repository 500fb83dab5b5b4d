package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.commons.lang3.mutable.MutableBoolean;

import com.sonyericsson.zwooshi.android.hateoasclient.AbstractLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A cache for links, allowing to access them faster rather than requesting a cache using HATEOAS links.
 */
public final class InMemoryLinkCache {

	private final Map links;

	/**
	 * @see InMemoryLinkCache
	 * @param initialMap An initial map with links. Can be used to initialize a persisted map.
	 */
	public InMemoryLinkCache(final Map initialMap) {
		links = initialMap;
	}

	/**
	 * Get a link from cache, if there is a miss use link client to get it.
	 * @param client
	 *            a link client
	 * @param rel
	 *            the relation of the link
	 * @param hasChanged
	 *            tracker for if link cache has changed
	 * @return the corresponding link.
	 * @throws LinkNotFoundException Exception if the link was not found.
	 */
	public Link getLink(final AbstractLinkClient client, final String rel,
						final MutableBoolean hasChanged) throws LinkNotFoundException {
		Link link;
		synchronized (this) {
			link = (Link) links.get(rel);
		}
		if (link == null) {
			link = client.findLink(client.getBookmark(),
					rel);
			if (link != null) {
				synchronized (this) {
					links.put(rel, link);
				}
				hasChanged.setTrue();
			}
		}
		return link;
	}

	/**
	 *
	 * @param uri
	 *            The uri to remove links for
	 * @return
	 *            True if any links were removed, false otherwise.
	 */
	public synchronized boolean removeLinks(final URI uri) {
		final Collection<String> keysToRemove = new ArrayList<String>();
		for (final Iterator it = links.entrySet().iterator(); it.hasNext(); ) {
			final Map.Entry entry = (Map.Entry) it.next();
			if (uri.equals(((Link) entry.getValue()).getUri())) {
				keysToRemove.add((String) entry.getKey());
			}
		}
		boolean removed = false;
		if (!keysToRemove.isEmpty()) {
			removed = true;
			for (final String key : keysToRemove) {
				links.remove(key);
			}
		}
		return removed;
	}
}
