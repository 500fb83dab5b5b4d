/*
 * Supplies the concrete parts that ZwooshiApplication asks its subclass for: a SmartContactsConfig
 * as the platform, a widget class map built from that platform's actions as the provider lookup, a
 * traffic stats source for analytics, a SIM operator check as feature availability, and the
 * account provider map. The first three factories run while the base class is being constructed,
 * and the account map is built later, when the application first reads it. Every override is
 * final, so this class fixes the whole configuration.
 */
package com.sonyericsson.zwooshi.android.app.backend;

import com.sonyericsson.androidapp.smart.app.backend.widget.SimOperatorCheck;
import com.sonyericsson.androidapp.smart.app.backend.widget.WidgetClassMapFactory;
import com.sonyericsson.androidapp.smart.app.backend.traffic.TrafficStatsProvider;
import com.sonyericsson.zwooshi.android.app.backend.api.FeatureAvailability;
import com.sonyericsson.zwooshi.android.app.backend.api.ProviderLookup;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.TrafficSource;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.ContactsPhotoResolver;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.InstalledFacebookAccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google.GoogleAccountProvider;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.android.contacts.ProviderFactory;
import com.sonyericsson.zwooshi.android.contacts.smart.SmartContactsConfig;

import java.util.LinkedHashMap;

/**
 * SEMCApplication that wraps all disjunct definitions and settings for the Smart Contacts application,
 * from how accounts are handled to what features and providers are available.
 */
public class SEMCApplication extends ZwooshiApplication {

    @Override
    protected final ProviderFactory createPlatform() {
        return new SmartContactsConfig();
    }

    @Override
    protected final ProviderLookup createProviders() {
        // Called from the base class's field initializers during construction. getPlatform()
        // already has a value here only because platformInfo is declared, and so initialized,
        // before providers in ZwooshiApplication.
        return new WidgetClassMapFactory(getPlatform().getActions());
    }

    @Override
    public final TrafficSource createTrafficSource() {
        // Called by ZwooshiApplication.getAnalyticsTracker when it builds the tracker, which
        // happens once per application instance.
        return new TrafficStatsProvider(this);
    }

    @Override
    protected final FeatureAvailability createAvailability() {
        return new SimOperatorCheck();
    }

    @Override
    protected final LinkedHashMap createAccountProviders() {
        // A LinkedHashMap keeps insertion order, so getAllAccountProviders yields Facebook before
        // Google. A provider with an equal key would replace the earlier entry.
        LinkedHashMap<String, AccountProvider> providers = new LinkedHashMap<String, AccountProvider>();
        AccountProviderInfo actions = getPlatform().getActions();

        // This version uses the installed-app Facebook provider with a ContactsPhotoResolver
        // instead of the base class's contact fetcher, and always registers it.
        final AccountProvider facebook = new InstalledFacebookAccountProvider(
                actions, new ContactsPhotoResolver(this), this);
        providers.put(facebook.getKey(), facebook);

        final AccountProvider google = new GoogleAccountProvider(actions);
        // Google is registered only when getAuthenticatorDescription returns non-null for this
        // context.
        if (google.getAuthenticatorDescription(this) != null) {
            providers.put(google.getKey(), google);
        }
        return providers;
    }

}
