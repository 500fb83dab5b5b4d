/*
 * Groups the provider, URI builder, account authority and action names that one configuration
 * supplies.
 */
package com.sonyericsson.zwooshi.android.contacts;

/**
 * A factory for the Contacts Content Provider configuration.
 */
public interface ProviderFactory {

	ContactsProvider getContactsProvider();

	ProviderUris getUris();

	AccountAuthority getAccountAuthority();

	AccountProviderInfo getActions();
}
