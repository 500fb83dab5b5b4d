package com.sonyericsson.zwooshi.android.contacts.smart;

import android.net.Uri;

import com.sonyericsson.zwooshi.android.contacts.ContactsProvider;

abstract class BaseContactsProvider implements ContactsProvider {

	private Uri contentBaseUri() {
		return Uri.parse("content://" + getAuthority());
	}

	public final Uri getAllUri() {
		return Uri.withAppendedPath(contentBaseUri(), "all");
	}

	public final Uri getClearCacheUri() {
		return Uri.withAppendedPath(contentBaseUri(), "clear_cache");
	}
}
