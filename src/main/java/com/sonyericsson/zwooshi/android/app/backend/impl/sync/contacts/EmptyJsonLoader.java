/*
 * Returns the JSON text "{}" for every key, so ContactJsonCache misses resolve to an empty object.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import com.google.common.base.Function;
final class EmptyJsonLoader implements Function {
	@Override
	public final Object apply(Object key) {
		return "{}";
	}
}
