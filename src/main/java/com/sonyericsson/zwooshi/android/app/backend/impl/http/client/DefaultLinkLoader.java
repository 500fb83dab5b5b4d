package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.commons.io.IOUtils;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.zwooshi.android.hateoasclient.Link;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Can be used to load a default cache stored in the app, in case we need to have one.
 */
public final class DefaultLinkLoader implements Callable {

	private final Context context;
	private final String baseUri;

	/**
	 * @param context
	 *            The context to use to open the application initial cache.
	 * @param baseUri
	 *            The base URI of the service we are using. It is prepended to every cached href.
	 */
	public DefaultLinkLoader(final Context context, final String baseUri) {
		this.context = context;
		this.baseUri = baseUri;
	}

	private HashMap loadDefaultLinks() {
		HashMap links;
		try {
			links = new HashMap();
			final InputStream inputStream = context.getAssets().open("defaultLinkCache.json");
			try {
				final JSONArray json = new JSONArray(IOUtils.toString(inputStream));
				for (int i = 0; i < json.length(); i++) {
					final JSONObject entry = json.getJSONObject(i);
					final String rel = entry.getString("rel");
					final Link link = new Link(URI.create(baseUri + entry.getString("href")), rel);
					links.put(rel, link);
				}
			} catch (Exception e) {
				Log.w("Hateoas", "Error when reading initial cache stored in applicatin.", e);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		} catch (Exception e) {
			Log.w("Hateoas", "Error when reading initial cache stored in applicatin.", e);
			links = new HashMap();
		}
		return links;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object call() {
		return loadDefaultLinks();
	}
}
