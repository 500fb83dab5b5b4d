/*
 * Builds the OnlineStatusPublisher that ZwooshiApplication exposes both through getDataFacade and
 * through getStorage.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import com.sonyericsson.zwooshi.android.app.backend.impl.status.OnlineStatusPublisher;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Holds the Backend service.
 */
final class BackendServiceHolder extends LazyInitializer {

    private ZwooshiApplication application;

    /**
     * Create the provider.
     *
     * @param application The application instance to store
     */
    BackendServiceHolder(ZwooshiApplication application) {
        this.application = application;
    }

    @Override
    protected final Object initialize() {
        // Reads every account provider through getAllAccountProviders, so the account provider map
        // is built before the publisher.
        return new OnlineStatusPublisher(application, application.getPlatform().getAccountAuthority(), application.getAllAccountProviders());
    }
}
