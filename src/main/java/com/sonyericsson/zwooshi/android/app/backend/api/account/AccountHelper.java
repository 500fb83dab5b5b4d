/*
 * Reads and writes the app's account through AccountManager, finding accounts by the authority
 * string of an AccountAuthority. Every lookup queries the system again and takes the first match.
 * It throws AccountNotFoundException when there is none, so the user-data methods and the
 * registration flag all fail the same way when no account exists.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

/**
 * Utility for AccountManager-specific support.
 *
 */
public final class AccountHelper {

    private final Context context;

    private final AccountAuthority config;

    /**
     * @param context The context
     */
    public AccountHelper(final Context context) {
        this.context = context;
        // Without an explicit config, the authority comes from the application's platform.
        this.config = ZwooshiApplication.getInstance(context).getPlatform().getAccountAuthority();
    }

    /**
     * Creates an account helper.
     * @param context the context
     * @param config the account config
     */
    public AccountHelper(final Context context, final AccountAuthority config) {
        this.context = context;
        this.config = config;
    }

    /**
     * @param key
     *            The Key for whats to be extracted from the user data
     * @return String : The user data
     * @throws AccountNotFoundException
     *             if account is missing
     */
    public String getUserData(final String key) throws AccountNotFoundException {
        // Both user-data methods look the account up again on every call.
        return AccountManager.get(context).getUserData(getAccount(), key);

    }

    /**
     * @param key
     *            The Key for whats to be stored in the user data
     * @param value
     *            The Value for whats to be stored with the given key in the user data
     * @throws AccountNotFoundException
     *             if account is missing
     */
    public void setUserData(final String key, final String value) throws AccountNotFoundException {
        AccountManager.get(context).setUserData(getAccount(), key, value);

    }

    /**
     * Check synchronously, if the account exists.
     * @return true if the account exists, false otherwise
     */
    public boolean hasAccount() {
        final Account[] accounts =
                AccountManager.get(context).getAccountsByType(config.getAuthority());
        // Runs the same query as getAccount but reports a missing account as false instead of
        // throwing.
        return accounts != null && accounts.length > 0;
    }

     /**
     * @return : An Account-object (if account exists)
     * @throws AccountNotFoundException
     *             if account is missing
     */
    public Account getAccount() throws AccountNotFoundException {
        final Account[] accounts =
                AccountManager.get(context).getAccountsByType(config.getAuthority());
        if (accounts != null && accounts.length > 0) {
            // With several accounts of this type, the first one returned is used.
            return accounts[0];
        } else {
            throw new AccountNotFoundException();
        }
    }

    /**
     * @return true if the account is newly created (and therefore unhandled)
     * @throws AccountNotFoundException
     *             if account is missing
     */
    public boolean isUnhandled() throws AccountNotFoundException {
        final String unhandledStr = getUserData("com.sonyericsson.zwooshi.unhandled");
        // Returns true when the flag is missing or is anything other than "true" ignoring case,
        // such as null or "false". A stored "true" gives false.
        return unhandledStr == null || !Boolean.parseBoolean(unhandledStr);
    }

    /**
     * Sets flags to "handled".
     * @throws AccountNotFoundException if account is missing
     */
    public void markRegistered() throws AccountNotFoundException {
        // Set unhandled flag
        setUserData("com.sonyericsson.zwooshi.unhandled", Boolean.TRUE.toString());

        // Set account flag
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // After markRegistered runs, isUnhandled returns false. The has_account preference is
        // written synchronously with commit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_account", true);
        editor.commit();
    }

    public AccountAuthority getConfig() {
        return config;
    }
}
