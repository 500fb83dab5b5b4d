/*
 * Lets the application's holder build the account provider map by calling createAccountProviders,
 * so a subclass override decides what the map contains.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import org.apache.commons.lang3.concurrent.LazyInitializer;
/**
 * Holds the account providers.
 */
final class AccountProvidersHolder extends LazyInitializer {

    private ZwooshiApplication application;

    /**
     * Create the provider.
     *
     * @param application The application instance to store
     */
    AccountProvidersHolder(ZwooshiApplication application) {
        this.application = application;
    }

    @Override
    protected final Object initialize() {
        return application.createAccountProviders();
    }
}
