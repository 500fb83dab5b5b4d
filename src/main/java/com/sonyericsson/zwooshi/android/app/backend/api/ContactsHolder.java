/*
 * Builds the ContactsSelector that ZwooshiApplication.getContactsProvider returns, from the
 * platform URIs, the backend service and the account authority.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactsSelector;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Holds the global contacts provider.
 */
final class ContactsHolder extends LazyInitializer {

    private ZwooshiApplication application;

    /**
     * Create the provider.
     *
     * @param application The application instance to store
     */
    ContactsHolder(ZwooshiApplication application) {
        this.application = application;
    }

    @Override
    protected final Object initialize() {
        // getDataFacade reads the backend holder, so building this selector also builds the
        // backend service and, through it, the account provider map.
        return new ContactsSelector(application, application.getPlatform().getUris(),
                application.getDataFacade(),
                application.getPlatform().getAccountAuthority());
    }
}
