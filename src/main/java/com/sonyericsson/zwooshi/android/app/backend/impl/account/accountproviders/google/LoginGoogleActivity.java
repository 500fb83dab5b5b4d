/*
 * Google sign-in screen that does its work without a layout of its own. onCreate looks up the
 * device account named in the intent and starts GoogleAuthTokenTask for its index; if nothing
 * matches, it forwards to AccountLoginActivity and closes. The task either delivers a token to
 * completeLogin, which stores it and finishes, or opens a consent screen whose result comes back
 * through onActivityResult.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.google;

import org.apache.commons.lang3.StringUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.util.Toaster;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountLoginActivity;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.LoginActivityBase;
import com.sonyericsson.zwooshi.support.ThemeUtils;

public class LoginGoogleActivity extends LoginActivityBase {

    /**
     * Set in onCreate before any token request. GoogleAuthTokenTask reads it directly to list
     * accounts, and the toasts use its label.
     */
    AccountProvider accountProvider;

    /**
     * Each call starts a fresh task, since an AsyncTask instance can be executed only once.
     */
    private void requestAuthToken(int accountIndex) {
        (new GoogleAuthTokenTask(this, accountIndex)).execute(new Void[0]);
    }

    // Stores the received Google auth token on the account and closes the login screen.
    void completeLogin(String accessToken, String accountName) {
        // Same keys and values as GoogleAccountProvider.refreshAccessToken: the account name
        // serves as email, id and display name, the expiry is "0" and the link is empty.
        Bundle userData = new Bundle();
        userData.putString("remote_account_provider_is_active_google", "true");
        userData.putString("remote_account_provider_access_token_google", accessToken);
        userData.putString("remote_account_provider_access_token_expires_google", "0");
        userData.putString("remote_account_provider_user_email_address_google", accountName);
        userData.putString("remote_account_provider_user_id_google", accountName);
        userData.putString("remote_account_provider_user_link_google", "");
        userData.putString("remote_account_provider_user_name_google", accountName);
        addOrUpdateAccount(AccountManager.get(this), userData, "google", accountName);
        Toaster.show(this, getString(R.string.account_signin_success, accountProvider.getLabel(this)),
                Toast.LENGTH_LONG);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is the account index set by GoogleAuthTokenTask, so a successful
        // consent retries that same account. A cancel or any other result shows the failure toast
        // and closes the screen.
        if (requestCode >= 0 && resultCode == RESULT_OK) {
            requestAuthToken(requestCode);
        } else {
            Toaster
                    .show(this, getString(R.string.account_signin_failure_general,
                            accountProvider.getLabel(this)), Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountProvider =
                ZwooshiApplication.getInstance(this).getAccountProvider("google");
        ThemeUtils.applyRtlToWindow(getWindow());
        Intent intent = getIntent();
        String accountName = intent.getStringExtra("login_account_name");
        String accountType = intent.getStringExtra("login_account_type");
        boolean accountExists = false;

        // A missing or blank name skips the search and falls through to the generic login screen.
        if (StringUtils.isNotBlank(accountName)) {
            Account[] accounts = accountProvider.getAccounts(this);
            int i = 0;
            for (int length = accounts.length; i < length; i++) {
                Account account = accounts[i];
                // Both name and type must match, and the index of the first match is the one
                // passed to the task.
                if (accountName.equals(account.name) && accountType.equals(account.type)) {
                    requestAuthToken(i);
                    accountExists = true;
                    break;
                }
            }
        }

        // Also taken when the name was given but no device account matched it.
        if (!accountExists) {
            startActivity(new Intent(this, AccountLoginActivity.class));
            finish();
        }
    }
}
