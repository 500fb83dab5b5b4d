/*
 * Immutable pair of the principal id and access token string that registration stores in
 * preferences after a successful login.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

public final class AccessToken {
    private final long principalId;
    private final String accessToken;

    public AccessToken(final long principalId, final String accessToken) {
        super();
        this.principalId = principalId;
        this.accessToken = accessToken;
    }

    public long getPrincipalId() {
        return this.principalId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}
