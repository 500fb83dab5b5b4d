/*
 * Supplies the prefix that BaseActionIntents joins to each action suffix.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

final class SmartActionIntents extends BaseActionIntents {

	@Override
	protected final String getPackagePrefix() {
		return "com.sonyericsson.androidapp.smart.action";
	}
}
