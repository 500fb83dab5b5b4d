/*
 * Two states, each carrying the lowercase string returned by getValue, such as "active" for
 * ACTIVE.
 */
package com.sonyericsson.zwooshi.android.contacts;

public enum ContextState {

	ACTIVE("active"),
	INACTIVE("inactive");

	private String value;

	private ContextState(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
