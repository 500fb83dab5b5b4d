/*
 * Two sync origins, each carrying the lowercase string getValue returns, such as "server" for
 * SERVER.
 */
package com.sonyericsson.zwooshi.android.contacts;

public enum SyncSource {

	SERVER("server"),
	LOCAL("local");

	private String value;

	private SyncSource(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
