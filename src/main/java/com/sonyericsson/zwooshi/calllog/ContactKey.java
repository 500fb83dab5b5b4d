/*
 * Lets call-log code ask whether a record's contact is marked favorite.
 */
package com.sonyericsson.zwooshi.calllog;

public interface ContactKey {
	boolean isFavorite();
}
