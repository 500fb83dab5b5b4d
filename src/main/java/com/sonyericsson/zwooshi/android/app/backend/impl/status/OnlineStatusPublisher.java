/*
 * Works out a three-level online status from the registered account and the given account
 * providers, and publishes it as a sticky broadcast, so receivers that register later still get
 * the last value. onStatusChanged is the entry point and calls getCount. getCount checks the
 * AccountHelper first and only then asks each provider in turn, stopping at the first one that has
 * a logged-in account. The providers collection is kept by reference and read again on every call,
 * so changes its owner makes show up in the next published status.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.status;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.metrics.Countable;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

import java.util.Collection;
import java.util.Iterator;

/**
 * Publisher that broadcasts the online status of the application via a
 * sticky intent.
 */
public final class OnlineStatusPublisher implements Countable, StatusListener {

    /**
     * No account is registered.
     */
    public static final int ONLINE_DISCONNECTED = 1;

    /**
     * An account is registered, but none of the providers has a logged in
     * account.
     */
    public static final int ONLINE_LOGGED_IN = 2;

    /**
     * An account is registered and at least one provider has a logged in
     * account.
     */
    public static final int ONLINE_CONNECTED = 3;

    /**
     * Expected to hold AccountProvider instances only; getCount casts each element, so any other
     * type throws ClassCastException while the status is computed.
     */
    private final Collection mProviders;
    private final Context mContext;
    private final AccountHelper mAccountHelper;

    /**
     * Constructor.
     * @param context {@link Context}
     * @param authority {@link AccountAuthority}
     * @param providers A {@link Collection} of {@link AccountProvider}s.
     */
    public OnlineStatusPublisher(Context context, AccountAuthority authority, Collection providers) {
        mContext = context;
        // Built once here and asked again on every getCount call, so account registration is
        // re-checked each time the status is published.
        mAccountHelper = new AccountHelper(context, authority);
        mProviders = providers;
    }


    /**
     * Broadcasts the current online status value in a sticky broadcast.
     */
    @Override
    public void onStatusChanged() {
        int count = getCount();
        switch (count) {
        case ONLINE_DISCONNECTED:
        case ONLINE_LOGGED_IN:
        case ONLINE_CONNECTED:
            break;
        default: {
            String status = "Online Status: " + count;
            break;
        }
        }
        // The status travels in the "online" int extra; being sticky, this intent stays available
        // to later registrations until the next call replaces it.
        Intent intent = new Intent("com.sonyericsson.zwooshi.intent.status.online");
        intent.putExtra("online", count);
        mContext.sendStickyBroadcast(intent);
    }

    /**
     * Checks whether an account is registered and whether any of the
     * providers has a logged in account.
     * @return The mode of the application as an int of {@link #ONLINE_DISCONNECTED},
     * {@link #ONLINE_LOGGED_IN} or {@link #ONLINE_CONNECTED}.
     */
    @Override
    public int getCount() {
        // Example: with an account and providers A and B where only B has a logged-in account, A
        // is asked first, then B returns true and the result is ONLINE_CONNECTED (3); with no
        // account the providers are never asked and the result is ONLINE_DISCONNECTED (1).
        if (mAccountHelper.hasAccount()) {
            for (Iterator iterator = mProviders.iterator(); iterator.hasNext();) {
                AccountProvider provider = (AccountProvider) iterator.next();
                if (provider.hasLoggedInAccount(mContext)) {
                    return ONLINE_CONNECTED;
                }
            }
            // Reached when the collection is empty or no provider reports a logged-in account.
            return ONLINE_LOGGED_IN;
        }
        return ONLINE_DISCONNECTED;
    }
}
