/*
 * Builds content URIs under an authority: per-item URIs and a cache-clearing URI.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.net.Uri;

public interface ProviderUris {

	String getAuthority();

	Uri buildUri(String uriPath, long id);

	Uri clearCacheUri();
}
