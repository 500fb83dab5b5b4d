/*
 * Contacts provider with a fixed authority; BaseContactsProvider builds its all and clear_cache
 * URIs from it.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

final class SmartContactsProvider extends BaseContactsProvider {

    public SmartContactsProvider() {
        super();
    }

    @Override
    public String getAuthority() {
        return "com.sonyericsson.androidapp.smart.provider.contacts";
    }

}
