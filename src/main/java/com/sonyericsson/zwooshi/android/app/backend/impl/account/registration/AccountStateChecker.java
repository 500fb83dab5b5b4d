/*
 * Answers session questions by asking each remote account provider in the map whether it has a
 * logged-in account. The user is authenticated if any provider says yes. The session is the
 * credentials of the first such provider in the map's iteration order, so which provider wins
 * depends on the map passed in.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.SessionProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

import java.util.Collection;
import java.util.Map;

/**
 * Provides information about the authentication state of the user, relying only on the
 * account(s) used by the remote account providers.
 */
public final class AccountStateChecker implements SessionProvider {

    private final Context context;
    /**
     * Only the values are read; each one is cast to AccountProvider during iteration, and the keys
     * are never used.
     */
    private final Map accountProviders;

    public AccountStateChecker(Context context, Map accountProviders) {
        this.context = context;
        this.accountProviders = accountProviders;
    }

    @Override
    public final boolean isAuthenticated() {
        for (AccountProvider provider : (Collection<AccountProvider>) accountProviders.values()) {
            boolean isAuthenticated = provider.hasLoggedInAccount(context);
            if (isAuthenticated) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final AccessToken getSession() {
        // Stays null when the map is empty or no provider reports a logged-in account.
        AccessToken accessToken = null;
        for (AccountProvider provider : (Collection<AccountProvider>) accountProviders.values()) {
            boolean isAuthenticated = provider.hasLoggedInAccount(context);
            if (isAuthenticated) {
                accessToken = provider.getCredentials(context);
                break;
            }
        }
        return accessToken;
    }
}
