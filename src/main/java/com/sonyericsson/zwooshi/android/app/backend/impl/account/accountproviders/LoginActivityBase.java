/*
 * Gives login activities one way to save a login into the platform's account type. It either
 * merges new user data into the first existing account of that type or creates a new account
 * holding the data. On success it sets RESULT_OK with the account type and provider key, so the
 * caller's result handler learns which provider logged in.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.registration.AccountRegistrationService;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

/**
 * Base class for login activities.
 */
public class LoginActivityBase extends Activity {

    /**
     * Shared log tag used for warnings in this class.
     */
    private static final String TAG = "ZWOOSHI-LOG";

    /**
     * Add account, or update the existing account of this type.
     * @param accountManager The account manager.
     * @param userData The user data.
     * @param key The unique remote account provider key.
     * @param username The username.
     * @return True if successful.
     */
    public final boolean addOrUpdateAccount(final AccountManager accountManager,
            Bundle userData, final String key, final String username) {
        Account account = null;
        Bundle result = null;
        Intent returnIntent = null;
        AccountAuthority authority = ZwooshiApplication.getInstance(this).getPlatform().getAccountAuthority();
        Account[] accounts = accountManager
                .getAccountsByType(authority.getAuthority());
        // Only the first account of the type is updated, so the device holds a single account for
        // all providers.
        if (accounts.length > 0) {
            // Add userdata to the existing account.
            account = accounts[0];
            for (String ud : userData.keySet()) {
                // Each key is copied through Bundle.getString, so a value stored under a key as a
                // non-String comes back null.
                accountManager.setUserData(account, ud, userData.getString(ud));
            }
            // Registration is started only when an existing account is updated; a newly created
            // account does not start it here.
            startService(new Intent(this, AccountRegistrationService.class));

        } else {
            // Add new account.
            account = new Account(username, authority.getAuthority());

            // Empty password; the user data bundle is stored with the new account. On failure no
            // result is set and false is returned.
            if (!accountManager.addAccountExplicitly(account, "", userData)) {
                Log.w(TAG, "Could not add account.");
                return false;
            }

        }

        // Reached on both paths, so the caller gets the same result extras whether the account was
        // new or updated.
        result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString("remote_account_provider", key);

        returnIntent = new Intent();
        returnIntent.putExtras(result);
        setResult(RESULT_OK, returnIntent);
        return true;
    }
}
