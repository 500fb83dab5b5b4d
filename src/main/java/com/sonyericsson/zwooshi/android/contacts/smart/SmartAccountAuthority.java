/*
 * Returns a constant account authority string, so every call yields the same value.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

final class SmartAccountAuthority implements AccountAuthority {

	public final String getAuthority() {
		return "com.sonyericsson.androidapp.smart.federated.account";
	}
}
