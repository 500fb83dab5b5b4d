/*
 * Stand-in for the Facebook SDK's sign-in listener (DialogListener) under its obfuscated name.
 * The sign-in stand-in e reports the end of an authorization through these four methods.
 */
package com.a.a;

import android.os.Bundle;

/**
 * Receives the outcome of an authorization started with e.a(Activity, String[], g).
 */
public interface g {
    /**
     * The authorization succeeded (onComplete).
     *
     * @param values holds "access_token" and "expires_in" (seconds, as a string)
     */
    void a(Bundle values);

    /**
     * The service reported an error (onFacebookError).
     *
     * @param error the error
     */
    void a(d error);

    /**
     * The sign-in dialog failed (onError).
     *
     * @param error the error
     */
    void a(b error);

    /**
     * The user cancelled the sign-in (onCancel).
     */
    void a();
}
