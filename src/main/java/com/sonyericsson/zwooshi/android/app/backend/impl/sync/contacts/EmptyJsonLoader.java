/*
 * Returns the JSON text "{}" for every key, so ContactJsonCache misses resolve to an empty object.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

final class EmptyJsonLoader implements com.google.a.c.h {
	@Override
	public final Object b(Object key) {
		return "{}";
	}
}
