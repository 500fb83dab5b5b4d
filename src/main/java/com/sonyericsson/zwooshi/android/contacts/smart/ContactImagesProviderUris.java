/*
 * Gives BaseProviderUris the contact images authority, from which it builds item and
 * cache-clearing URIs.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

final class ContactImagesProviderUris extends BaseProviderUris {

	ContactImagesProviderUris() {
		super();
	}

	@Override
	public String getAuthority() {
		return "com.sonyericsson.androidapp.smart.provider.contactimages";
	}
}
