/*
 * Fetches a Google auth token on a background thread for the account at a given index in the
 * provider's account list, on behalf of LoginGoogleActivity. If the authenticator needs the user,
 * it launches the returned intent for a result, using the index as the request code so that
 * onActivityResult can retry the same account. If a token arrives, the token and account name go
 * to completeLogin.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

final class GoogleAuthTokenTask extends AsyncTask {

    private LoginGoogleActivity activity;

    /**
     * Position in accountProvider.getAccounts, which assumes that list keeps the order it had when
     * the activity chose the index. It is also used as the activity request code.
     */
    private int accountIndex;

    GoogleAuthTokenTask(LoginGoogleActivity activity, int accountIndex) {
        super();
        this.activity = activity;
        this.accountIndex = accountIndex;
    }

    /**
     * Always returns null. Any failure, including an index past the end of the list, is logged and
     * swallowed. If the bundle holds neither an intent nor a token, nothing happens and the
     * activity stays open.
     */
    private Void fetchAuthToken() {
        AccountManager accountManager = AccountManager.get(activity);
        try {
            Account account = activity.accountProvider.getAccounts(activity)[accountIndex];
            String
                    message =
                    (new StringBuilder("Requesting auth token for "))
                            .append(account.type)
                            .append(" account ").append(account.name).toString();
            Bundle accountManagerFuture =
                    (Bundle) accountManager.getAuthToken(account,
                            "cp", true, null, null)
                            .getResult();
            // The intent case is checked first; it appears when the user must sign in or grant
            // access before a token can be issued.
            if (accountManagerFuture.containsKey(AccountManager.KEY_INTENT)) {
                Intent signupIntent =
                        (Intent) accountManagerFuture.getParcelable(AccountManager.KEY_INTENT);
                // Clear FLAG_ACTIVITY_NEW_TASK so the result is delivered back to the activity.
                signupIntent.setFlags(0xefffffff & signupIntent.getFlags());
                activity.startActivityForResult(signupIntent, accountIndex);
            } else if (accountManagerFuture.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                String accessToken =
                        accountManagerFuture.getString(AccountManager.KEY_AUTHTOKEN);
                String accountName = accountManagerFuture.getString(AccountManager.KEY_ACCOUNT_NAME);
                activity.completeLogin(accessToken, accountName);
            }
        } catch (Exception ex) {
            Log.e("ZWOOSHI-LOG", "Error when getting auth token for Google account.", ex);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // The execute arguments are ignored; all input comes from the constructor.
        return fetchAuthToken();
    }
}
