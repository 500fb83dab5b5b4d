/*
 * Keeps a Google account on the device linked to the app's own account as one of the remote
 * account providers. isAccessTokenValid tests the stored token against the Google contacts feed.
 * If the reply is not 2xx, refreshAccessToken looks for the device Google account whose name
 * equals the stored user id, drops the old token, fetches a new "cp" token and writes it into the
 * app account's user data. If that also fails, the tokens are invalidated. onTokenInvalidated puts
 * the account type and email into the re-login intent so that LoginGoogleActivity can go straight
 * back to the same account.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google;

import org.apache.commons.lang3.StringUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.ProviderState;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.AbstractRemoteAccountProvider;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class GoogleAccountProvider extends AbstractRemoteAccountProvider {

    public GoogleAccountProvider(AccountProviderInfo accountProviderInfo) {
        // Passes the base class the provider key "google", the device account type "com.google",
        // the sign-in label resource and LoginGoogleActivity as the login screen.
        super("google", accountProviderInfo, "com.google",
                R.string.account_signin_method_google, LoginGoogleActivity.class.getName());
    }

    /**
     * Returns true only when a device account matches the stored id, yields a new token, and the
     * user data has been rewritten. It returns false when no name matches, when the token result
     * carries no token, or when anything throws; a thrown exception is logged and swallowed.
     */
    private boolean refreshAccessToken(Context context) {
        boolean refreshedToken = false;
        AccountHelper accountHelper = new AccountHelper(context);
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account zwooshiAccount = accountHelper.getAccount();
            String
                    serverGoogleAccountId =
                    accountManager.getUserData(zwooshiAccount,
                            "remote_account_provider_user_id_google");
            Account localGoogleAccounts[] = getAccounts(context);
            int i;
            int k;
            for (i = 0, k = localGoogleAccounts.length; i < k; i++) {
                Account localGoogleAccount = localGoogleAccounts[i];
                // StringUtils.equals is null-safe, so a missing stored id matches only an account
                // whose name is also null, and otherwise the loop simply finds nothing.
                if (!StringUtils.equals(localGoogleAccount.name,
                        serverGoogleAccountId)) {
                    continue;
                }
                // Drop the rejected token first, else getAuthToken hands back the same cached one.
                accountManager.invalidateAuthToken(localGoogleAccount.type, getAccessToken(context));
                // getResult blocks until the authenticator answers, so this path must run off the
                // main thread. Passing true for notifyAuthFailure means that, when the user has to
                // approve access, a notification is posted and the bundle holds no token.
                Bundle authTokenResult =
                        (Bundle) accountManager.getAuthToken(localGoogleAccount, "cp",
                                true, null, null)
                                .getResult();
                // With no token in the result, the search stops instead of trying further
                // accounts, and the method returns false.
                if (!authTokenResult.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    break;
                }
                String accessToken = authTokenResult
                        .getString(AccountManager.KEY_AUTHTOKEN);
                String googleAccountName = authTokenResult
                        .getString(AccountManager.KEY_ACCOUNT_NAME);
                // Writes the same keys and values as LoginGoogleActivity.completeLogin: expiry
                // "0", an empty link, and the account name used as email, id and display name.
                // Storing the name as the id is what lets the next refresh find this account
                // again.
                accountManager.setUserData(zwooshiAccount,
                        "remote_account_provider_is_active_google",
                        "true");
                accountManager.setUserData(zwooshiAccount, "remote_account_provider_access_token_google",
                        accessToken);
                accountManager.setUserData(zwooshiAccount,
                        "remote_account_provider_access_token_expires_google", "0");
                accountManager.setUserData(zwooshiAccount,
                        "remote_account_provider_user_email_address_google", googleAccountName);
                accountManager
                        .setUserData(zwooshiAccount, "remote_account_provider_user_id_google",
                                googleAccountName);
                accountManager.setUserData(zwooshiAccount, "remote_account_provider_user_link_google",
                        "");
                accountManager.setUserData(zwooshiAccount, "remote_account_provider_user_name_google",
                        googleAccountName);
                refreshedToken = true;
                break;
            }

        } catch (Exception ex) {
            Log.w("ZWOOSHI-LOG", "Error when trying to get Google access token.", ex);
        }
        return refreshedToken;
    }

    @Override
    public final Collection cacheContactPictures(
            Collection contacts) {
        // Ignores its argument and returns a new empty list, so no pictures are cached for this
        // provider.
        return new ArrayList();
    }

    @Override
    protected final void onTokenInvalidated(
            Context context, Intent intent) {
        // LoginGoogleActivity.onCreate reads these two extras to pick the device account and
        // request its token without showing the generic login screen.
        intent.putExtra("login_account_type", "com.google");
        intent.putExtra("login_account_name", getUserEmail(context));
    }

    @Override
    public final boolean isLoginAvailable() {
        return false;
    }

    @Override
    public final ProviderState getState() {
        // Supplies the ticker, title and text resources for the "login required" notification of
        // this provider.
        return new ProviderState(R.string.remote_account_notification_login_required_ticker_google,
                R.string.remote_account_notification_login_required_title_google,
                R.string.remote_account_notification_login_required_text_google
        );
    }

    @Override
    public final boolean isAccessTokenValid(Context context) {
        boolean accessTokenValid;
        String tag = (new StringBuilder("Verifying existing access token against "))
                .append(getKey()).toString();

        accessTokenValid = false;
        String accessToken = getAccessToken(context);
        if (accessToken != null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                httpClient.getParams().setBooleanParameter(
                        "http.protocol.handle-redirects", true);
                HttpGet httpGet = new HttpGet(
                        "https://www.google.com/m8/feeds/contacts/default/thin");
                // Sends the stored token in the "GoogleLogin auth=" header form; the feed's status
                // code alone decides validity.
                httpGet.addHeader("Authorization", "GoogleLogin auth=" + accessToken);
                HttpResponse response = httpClient.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                // For example, 200 or 204 gives true, while 401 or 403 gives false and leads to
                // the refresh below.
                accessTokenValid = responseCode >= 200 && responseCode < 300;
                HttpEntity entity = response.getEntity();
                // The body is consumed so the connection is released before the manager is shut
                // down; a failure while reading it is ignored.
                if (entity != null)
                    try {
                        entity.consumeContent();
                    } catch (IOException ioexception) {
                    }
                if (!accessTokenValid) {
                    // A successful refresh counts as valid without testing the new token against
                    // the feed again.
                    accessTokenValid = refreshAccessToken(context);
                    if (!accessTokenValid) {
                        Log.w("ZWOOSHI-LOG",
                                (new StringBuilder("Error when accessing ")).append(
                                        getKey()).append(
                                        ", invalidating account. HTTP status code ")
                                        .append(responseCode).toString()
                        );
                        // Reached only when both the feed check and the refresh failed; the logged
                        // status code is the original feed response.
                        invalidateTokens(context);
                    }
                }
            } catch (IOException exc) {
                // An I/O failure returns false but leaves the tokens in place, so a network outage
                // does not log the user out.
                Log.e("ZWOOSHI-LOG", "IOException while checking Google access token.", exc);
            } finally {
                // Runs on every path once the client exists, closing its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return accessTokenValid;
    }
}
