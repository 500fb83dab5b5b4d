/*
 * Callback run when a request through the link client needs authentication. It walks the
 * providers, logs out each logged-in one whose token is not valid, and tries a RegistrationTask
 * with the first valid one, moving on to the next provider if registration fails. Registering
 * sends requests of its own that could call back here. The per-thread flag makes such a nested
 * call return at once instead of looping. The error response is always cleared.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.analytics.AnalyticsApi;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.hateoasclient.ErrorHandlingLinkClient;
import com.sonyericsson.zwooshi.android.hateoasclient.LinkNotFoundException;
import com.sonyericsson.zwooshi.android.hateoasclient.callbacks.RequestResponseCallback;
import org.apache.commons.lang3.mutable.MutableObject;

import java.util.Collection;

public final class RegistrationAuthenticator implements RequestResponseCallback {

    /**
     * ThreadLocal flag indicating whether the current thread is already trying to register an account.
     */
    private static final ThreadLocal inProgress = new RegistrationFlag();

    private final Context context;

    public RegistrationAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * Returns the result of register. The flag is set for the whole attempt and reset to false in
     * finally, and analytics are dispatched there too, even when register throws.
     */
    private boolean tryRegister(ErrorHandlingLinkClient linkClient, AccountProvider accountProvider)
            throws LinkNotFoundException {
        ZwooshiApplication application = ZwooshiApplication.getInstance(context);
        AnalyticsApi analyticsApi = application.getAnalyticsTracker();

        try {
            RegistrationTask registrationTask;

            inProgress.set(true);

            registrationTask = new RegistrationTask(context, new AccountHelper(context),
                    new RemoteAccountClient(linkClient), accountProvider, analyticsApi);
            return registrationTask.register();
        } finally {
            inProgress.set(false);
            analyticsApi.dispatch();
        }
    }

    @Override
    public final void onRequestResponse(ErrorHandlingLinkClient linkClient, MutableObject errorResponse) {
        // Cleared before any other check, so every exit, including the re-entry abort, leaves the
        // value null.
        errorResponse.setValue(null);

        boolean isInProgress;

        isInProgress = (Boolean) inProgress.get();

        if (isInProgress) {
            Log.e("ZWOOSHI-LOG",
                    "We're already trying to authenticate. Any further requests for authentication will only lead to infinite loops, so we're aborting here.");
            return;
        }

        ZwooshiApplication application = ZwooshiApplication.getInstance(context);

        Collection<AccountProvider> availableProviders =
                application.getAllAccountProviders();
        try {
            for (AccountProvider accountProvider : availableProviders) {
                boolean isLoggedIn = accountProvider.hasLoggedInAccount(context);
                if (!isLoggedIn) {
                    continue;
                }
                // Only logged-in providers reach this check, which may make network calls. For
                // Google it may also refresh or invalidate the stored token.
                boolean tokenValid = accountProvider.isAccessTokenValid(context);
                if (tokenValid) {
                    boolean registered = tryRegister(linkClient, accountProvider);
                    if (!registered) {
                        Log.e("ZWOOSHI-LOG",
                                "Could not register account with " + accountProvider +
                                        ", so not retrying request yet.");
                        continue;
                    }
                    // Stops after the first provider that registers successfully; the remaining
                    // providers are not examined.
                    break;
                } else {
                    // A logged-in provider whose token is not valid is logged out, and the loop
                    // moves on to the next one.
                    accountProvider.logout(context);
                }
            }
        } catch (LinkNotFoundException e) {
            // A missing registration link ends the whole loop, so later providers are not tried.
            Log.e("ZWOOSHI-LOG", "Could not find a link for registration.");
            return;
        }
    }
}
