/*
 * Session provider for a single purge run, built from an account id and access token read from
 * preferences. It always reports itself as authenticated and returns the same AccessToken, created
 * once in the constructor, on every call.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

/**
 * An implementation of {@link SessionProvider} built from stored user session
 * credentials.
 */
final class StoredSession implements SessionProvider {

    private PurgeTask task;

    private long accountId;

    private String accessToken;

    private AccessToken session;

    /**
     * Constructor.
     * @param task the task.
     * @param id the account id.
     * @param accessToken the access session token.
     */
    StoredSession(PurgeTask task, long id, String accessToken) {
        this.task = task;
        this.accountId = id;
        this.accessToken = accessToken;
        this.session = new AccessToken(this.accountId, this.accessToken);
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public AccessToken getSession() {
        return session;
    }
}
