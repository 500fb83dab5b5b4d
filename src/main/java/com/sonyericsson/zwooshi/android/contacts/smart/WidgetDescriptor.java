/*
 * Bundles a widget's package name, entry class name and action-name source into an AppDescriptor,
 * all fixed at construction.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.contacts.AppDescriptor;

final class WidgetDescriptor implements AppDescriptor {

	private final String packageName;
	private final AccountProviderInfo actions;
	private final String className;

	WidgetDescriptor(String packageName, String className, AccountProviderInfo actions) {
		this.packageName = packageName;
		this.className = className;
		this.actions = actions;
	}
}
