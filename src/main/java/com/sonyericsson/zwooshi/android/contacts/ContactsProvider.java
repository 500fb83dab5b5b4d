/*
 * Exposes a provider's authority and URIs, plus one shared ColumnMap of column names.
 */
package com.sonyericsson.zwooshi.android.contacts;

import android.net.Uri;

import java.util.Map;

public interface ContactsProvider {

	static final Map columns = new ColumnMap();

	String getAuthority();

	Uri getAllUri();

	Uri getClearCacheUri();
}
