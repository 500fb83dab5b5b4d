package com.sonyericsson.zwooshi.android.app.backend.impl.http.client;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

import android.util.Log;

import com.sonyericsson.zwooshi.android.hateoasclient.AbstractLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.Link;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * A link cache implementation backed by a disk cache.
 */
public final class DiskLinkCache implements LinkCache {
	private HashMap cache;
	private File cacheFile;
	private InMemoryLinkCache linkMap;

	/**
	 * @see DiskLinkCache.
	 * @param baseCacheDir The base directory where the cache will be stored.
	 * @param suffix String to attach to the end of the cache file name (usually session info).
	 * @param defaultLoader an optional {@link Callable} used to load a default cache if one is not already available.
	 */
	public DiskLinkCache(final String baseCacheDir, final String suffix,
			final Callable defaultLoader) {
		cacheFile = new File(baseCacheDir + File.separator + "hateoasCache"
				+ suffix);

		// If there is a cache file on disk, read that cache. If not, create a new one using
		// given default loader.
		HashMap cacheMap = readCacheFile();
		boolean writeCacheFileNeeded = false;
		if (cacheMap == null) {
			if (defaultLoader != null) {
				try {
					cacheMap = (HashMap) defaultLoader.call();
				} catch (Exception e) {
					cacheMap = new HashMap(); //Ignore exception here.
				}
			} else {
				cacheMap = new HashMap();
			}
			writeCacheFileNeeded = true;
		}

		linkMap = new InMemoryLinkCache(cacheMap);
		cache = cacheMap;

		if (writeCacheFileNeeded) {
			writeCacheFile();
		}
	}

	private HashMap readCacheFile() {
		if (cacheFile.exists()) {
			try {
				Object object = SerializationUtils.deserialize(new FileInputStream(cacheFile));
				if (object instanceof HashMap) {
					return (HashMap) object;
				}
			} catch (SerializationException e) {
				Log.w("Hateoas", "Error when deserializing link cache from disk.", e);
			} catch (FileNotFoundException e) {
				Log.w("Hateoas", "Error when deserializing link cache from disk.", e);
			}
		}
		return null;
	}

	private synchronized void writeCacheFile() {
		try {
			SerializationUtils.serialize(cache, new FileOutputStream(cacheFile));
		} catch (SerializationException e) {
			Log.w("Hateoas", "Error when serializing link cache to disk.", e);
		} catch (FileNotFoundException e) {
			Log.w("Hateoas", "Error when serializing link cache to disk.", e);
		}
	}

	/**
	 * @see LinkCache.
	 */
	@Override
	public Link getLink(final AbstractLinkClient client, final String rel) throws LinkNotFoundException {
		final MutableBoolean tracker = new MutableBoolean();
		final Link link = linkMap.getLink(client, rel, tracker);
		if (tracker.isTrue()) {
			writeCacheFile();
		}
		return link;
	}

	/**
	 * @see LinkCache.
	 */
	@Override
	public boolean invalidate(final URI uri) {
		final boolean changed = linkMap.removeLinks(uri);
		if (changed) {
			writeCacheFile();
		}
		return changed;
	}
}
