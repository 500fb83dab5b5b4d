package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

/**
 * The access token provider interface.
 * Implementors of this interface are classes that are aware of an access token, including information
 * about the logged in user that own it.
 */
public interface SessionProvider {

    /**
     * Get the access token.
     * @return null if there is no access token, otherwise the access token.
     */
    AccessToken getSession();

    /**
     * Check if there exists an access token.
     * @return true if there exists an authentication access token
     */
    boolean isAuthenticated();
}
