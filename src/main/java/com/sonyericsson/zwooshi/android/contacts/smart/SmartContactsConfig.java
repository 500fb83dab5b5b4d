/*
 * Wires one fixed configuration. The constructor creates a single instance of each part, and every
 * getter call hands out those same instances, so all callers share them.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.contacts.AppDescriptor;
import com.sonyericsson.zwooshi.android.contacts.ContactsProvider;
import com.sonyericsson.zwooshi.android.contacts.ProviderFactory;
import com.sonyericsson.zwooshi.android.contacts.ProviderUris;

public final class SmartContactsConfig implements ProviderFactory {

    private final ProviderUris uris;
    private final ContactsProvider contactsProvider;
    private final AccountAuthority accountAuthority;
    private final AccountProviderInfo actions;
    private final AppDescriptor descriptor;

    public SmartContactsConfig() {
        // The URI builder uses the contact images authority, which differs from the contacts
        // provider's own authority, so getUris and getContactsProvider point at separate
        // providers.
        uris = new ContactImagesProviderUris();
        contactsProvider = new SmartContactsProvider();
        accountAuthority = new SmartAccountAuthority();
        actions = new SmartActionIntents();
        // The descriptor shares the same action-name object that getActions returns; it has no
        // getter of its own.
        descriptor = new WidgetDescriptor("com.sonyericsson.androidapp.smart",
                "com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetOneRow", actions);
    }

    @Override
    public final ContactsProvider getContactsProvider() {
        return contactsProvider;
    }

    @Override
    public final ProviderUris getUris() {
        return uris;
    }

    @Override
    public final AccountAuthority getAccountAuthority() {
        return accountAuthority;
    }

    @Override
    public final AccountProviderInfo getActions() {
        return actions;
    }

}
