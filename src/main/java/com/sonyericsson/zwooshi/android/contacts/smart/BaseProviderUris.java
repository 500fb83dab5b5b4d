package com.sonyericsson.zwooshi.android.contacts.smart;

import android.content.ContentUris;
import android.net.Uri;

import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

abstract class BaseProviderUris implements ProviderUris {

	private Uri contentBaseUri() {
		return Uri.parse("content://" + getAuthority());
	}

	public final Uri clearCacheUri() {
		return Uri.withAppendedPath(contentBaseUri(), "clear_cache");
	}

	public final Uri buildUri(String uriPath, long id) {
		Uri uri = Uri.withAppendedPath(contentBaseUri(), uriPath);
		uri = uri.buildUpon().appendQueryParameter("ts", String.valueOf(System.currentTimeMillis())).build();
		return ContentUris.withAppendedId(uri, id);
	}
}
