/*
 * Account authenticator that the account system calls through AccountAuthenticatorService. Only
 * addAccount does real work. It refuses with a long toast when an account is already registered or
 * when the application's services are unavailable. Otherwise it returns an intent to
 * AccountLoginActivity that carries the authenticator response, so the system can open the sign-in
 * list. The remaining operations return null or an empty bundle, or report that no feature is
 * supported.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.FeatureAvailability;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.util.Toaster;

/**
 * The Zwooshi account authenticator.
 */
final class ZwooshiAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The service that created this authenticator; addAccount uses its application context and
     * strings for toasts and checks.
     */
    private AccountAuthenticatorService service;

    /**
     * Constructor.
     * @param service The authenticator service.
     * @param context The application context.
     */
    public ZwooshiAuthenticator(AccountAuthenticatorService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account,
            final String[] features) {
        final Bundle bundle = new Bundle();
        // Every feature query is answered false, whatever features are asked for.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
            final String authTokenType, final String[] requiredFeatures, final Bundle options) {

        // Stays empty when adding is refused, so the caller receives a bundle without an intent.
        Bundle bundle = new Bundle();
        Context context = service.getApplicationContext();
        FeatureAvailability availability = ZwooshiApplication.getInstance(context).getAvailability();
        Context applicationContext = service.getApplicationContext();

        AccountHelper accountHelper = new AccountHelper(applicationContext);
        // The already-registered check comes first, so a user who has an account sees that message
        // even where services are unavailable.
        if (accountHelper.hasAccount()) {
            Toaster.show(context, service.getString(R.string.account_signin_failure_already_registered),
                    Toast.LENGTH_LONG);
        } else if (!availability.isAvailable(context)) {
            Toaster.show(context, service.getString(R.string.account_signin_not_available_in_country),
                    Toast.LENGTH_LONG);
        } else { // Only open the login activity if the application services
                 // are available to the user
            Intent intent = new Intent(context, AccountLoginActivity.class);
            // Passing the response lets AccountLoginActivity, an AccountAuthenticatorActivity,
            // report its result back to the account system when it finishes.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return bundle;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account,
            final String authTokenType, final Bundle loginOptions) {
        // An empty bundle, carrying no token, is returned for every request.
        return new Bundle();
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account,
            final String authTokenType, final Bundle loginOptions) {
        return null;
    }
}
