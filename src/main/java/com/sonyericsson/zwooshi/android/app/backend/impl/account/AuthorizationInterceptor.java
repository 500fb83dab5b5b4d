/*
 * Signs outgoing HTTP requests by adding an Authorization header built from the current session of
 * a SessionProvider. The header value is "pid:", the principal id, a colon, then the access token.
 * A null provider or no session leaves the request unchanged.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

/**
 * Interceptor that adds an Authorization header to requests if the session provider
 * has an access token.
 */
public final class AuthorizationInterceptor implements HttpRequestInterceptor {

    /**
     * May be null; process checks it before each use.
     */
    private final SessionProvider sessionProvider;

    /**
     * Default constructor. Takes a source that can provide access tokens.
     * @param sessionProvider The provider for access tokens.
     */
    public AuthorizationInterceptor(final SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void process(final HttpRequest request, final HttpContext context) {
        if (sessionProvider != null) {
            // Asked on every request, so a newer or cleared session applies to the very next
            // request.
            AccessToken session = sessionProvider.getSession();
            if (session != null) {
                request.addHeader(getAuthorizationHeader(session));
            }
        }
    }

    /**
     * Create an Authorization header for the specified token.
     * @param token The token.
     * @return A BasicHeader that contains the principal id and the token.
     */
    private BasicHeader getAuthorizationHeader(final AccessToken token) {
        BasicHeader header = null;
        if (token != null) {
            StringBuilder val = new StringBuilder();
            // With principal id 42 and token "abc", the value becomes "pid:42:abc".
            val.append("pid:");
            val.append(Long.toString(token.getPrincipalId()));
            val.append(":");
            val.append(token.getAccessToken());
            header = new BasicHeader("Authorization", val.toString());
        }
        return header;
    }

}
