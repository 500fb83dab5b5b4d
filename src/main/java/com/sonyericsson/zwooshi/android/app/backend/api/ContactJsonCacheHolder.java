/*
 * Supplies the ContactJsonCache that ZwooshiApplication.getContactJsonCache reads from its holder.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactJsonCache;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Holds the contacts json.
 */
final class ContactJsonCacheHolder extends LazyInitializer {

    private ZwooshiApplication application;

    /**
     * Create the provider.
     *
     * @param application The application instance to store
     */
    ContactJsonCacheHolder(ZwooshiApplication application) {
        this.application = application;
    }

    @Override
    protected final Object initialize() {
        // Each call builds a new cache bound to the application.
        return new ContactJsonCache(application);
    }
}
