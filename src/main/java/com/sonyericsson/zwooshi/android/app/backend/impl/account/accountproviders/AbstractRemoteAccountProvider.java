/*
 * Shared behaviour for remote account providers, each named by a key that must pass a check at
 * construction. Per-provider data is kept as user data on the platform account under names made of
 * a fixed prefix plus that key. login serialises an AccessToken to JSON under
 * "zwooshi_server_access_token_<key>". getCredentials and hasLoggedInAccount read that JSON back
 * and parse it. logout builds an invalidation broadcast, lets subclasses adjust it and sends it.
 * Authenticator and account lookups match the configured authenticator type against the system's
 * authenticators.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders;

import org.apache.commons.lang3.StringUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.json.JsonSerializer;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class for RemoteAccountProviders.
 */
public abstract class AbstractRemoteAccountProvider implements AccountProvider {

    private static final String TAG = "ZWOOSHI-LOG";
    /**
     * Supplies the broadcast action that logout sends.
     */
    private final AccountProviderInfo providerInfo;
    /**
     * Account type compared without regard to case against installed authenticators; null means
     * none is looked up.
     */
    private final String authenticatorType;
    /**
     * Suffix of every user data name this provider reads or writes, so providers with different
     * keys never share entries.
     */
    private final String key;
    private final int labelResId;
    /**
     * Returned as the activity class name.
     */
    private final String activityClassName;

    /**
     * Creates a new account provider.
     * @param key A key that uniquely identifies the provider.
     * @param providerInfo The account provider info.
     * @param authenticatorType The account type of the authenticator.
     * @param labelResId The string resource id of the label.
     * @param activityClassName The activity class name.
     *
     */
    public AbstractRemoteAccountProvider(final String key, final AccountProviderInfo providerInfo,
            final String authenticatorType, final int labelResId, final String activityClassName) {
        // Construction fails with IllegalArgumentException whenever StringUtils.isBlank accepts the key.
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("RemoteAccountProvider key must not be blank.");
        }
        this.key = key;
        this.providerInfo = providerInfo;
        this.authenticatorType = authenticatorType;
        this.labelResId = labelResId;
        this.activityClassName = activityClassName;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final String getLabel(final Context context) {
        return context.getString(labelResId);
    }

    @Override
    public final void login(final Context context, final Account account,
            final AccessToken accessToken) {
        AccountManager amgr = AccountManager.get(context);
        // With key "foo" the name is "zwooshi_server_access_token_foo", the same name
        // loadSessionJson reads, so a token stored here is what getCredentials returns.
        String accessTokenKey = "zwooshi_server_access_token_" + key;
        JsonSerializer jsonSerializer = new JsonSerializer();
        JSONObject jsonAccessToken = jsonSerializer.accessDataToJson(accessToken);
        amgr.setUserData(account, accessTokenKey, jsonAccessToken.toString());
    }

    @Override
    public final void logout(final Context context) {

        // Broadcast the invalidation.
        String msg = key + " token invalidated, emitting broadcast.";
        Intent in = new Intent(providerInfo.loginRequiredAction());
        in.putExtra("remote_account_provider", key);
        // The hook runs before sending, so a subclass can add extras that receivers will see.
        onTokenInvalidated(context, in);
        context.sendBroadcast(in);
    }

    /**
     * Does nothing by default; subclasses override it to act on invalidation or change the intent.
     */
    protected void onTokenInvalidated(final Context context, final Intent in) {
    }

    @Override
    public final boolean hasAccessToken(final Context context) {
        // Follows getAccessToken, which subclasses may override because it is not final.
        return getAccessToken(context) != null;
    }

    @Override
    public String getAccessToken(final Context context) {
        String accessToken = null;
        try {
            String accessTokenKey = "remote_account_provider_access_token_" + key;
            AccountHelper accountHelper = new AccountHelper(context);
            // A missing account is swallowed and gives null.
            accessToken = accountHelper.getUserData(accessTokenKey);
        } catch (AccountNotFoundException e) {
            // Ignore missing account.
        }
        return accessToken;
    }

    @Override
    public final Long getAccessTokenExpiry(final Context context) {
        Long userId = null;
        try {
            String expiresKey = "remote_account_provider_access_token_expires_" + key;
            AccountHelper accountHelper = new AccountHelper(context);
            String userIdStr = accountHelper.getUserData(expiresKey);
            // A missing value makes parseLong throw NumberFormatException, which is caught, so the
            // result is null.
            userId = Long.parseLong(userIdStr);
        } catch (AccountNotFoundException e) {
            // Ignore missing account.
        } catch (NumberFormatException e) {
            // Ignore number format exception.
        }
        return userId;
    }

    @Override
    public final String getActivityClassName() {
        return activityClassName;
    }

    @Override
    public final AccessToken getCredentials(final Context context) {
        String accessTokenJson = loadSessionJson(context);
        // Parsing runs only when StringUtils.isEmpty rejects the stored text; otherwise null is returned.
        if (!StringUtils.isEmpty(accessTokenJson)) {
            try {
                JSONObject jsonToken = new JSONObject(accessTokenJson);
                JsonSerializer jsonSerializer = new JsonSerializer();
                AccessToken accessTokenObj =
                        jsonSerializer.parseAccessData(jsonToken);
                // A null parse result also falls through to null, the same as bad JSON.
                if (accessTokenObj != null) {
                    return accessTokenObj;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error when getting stored zwooshi server access token.");

            }
        }
        return null;
    }

    @Override
    public final boolean hasLoggedInAccount(final Context context) {
        // True for any stored token that parses; no expiry is checked here.
        return getCredentials(context) != null;
    }

    /**
     * Get authenticator description for this provider.
     * @param context The context.
     * @return Authenticator description, or null if there is no authenticator in this system.
     */
    @Override
    public final AuthenticatorDescription getAuthenticatorDescription(final Context context) {
        AuthenticatorDescription authenticatorDescription = null;
        // The first authenticator whose type matches ignoring case wins; with no type set, null is
        // returned without asking AccountManager.
        if (authenticatorType != null) {
            String authenticator = authenticatorType;
            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription[] authenticatorDescriptions =
                    am.getAuthenticatorTypes();
            for (AuthenticatorDescription ad : authenticatorDescriptions) {
                if (authenticator.equalsIgnoreCase(ad.type)) {
                    authenticatorDescription = ad;
                    break;
                }
            }
        }
        return authenticatorDescription;
    }

    /**
     * Get account array.
     * @param context The context.
     * @return Account array, or an empty array of type Account is no accounts were found.
     */
    @Override
    public final Account[] getAccounts(final Context context) {
        AuthenticatorDescription authenticatorDescription = getAuthenticatorDescription(context);
        Account[] accounts;
        // Never returns null, so callers can iterate the result directly.
        if (authenticatorDescription == null) {
            accounts = new Account[0];
        } else {
            String type = authenticatorDescription.type;
            // A matched authenticator whose type StringUtils.isBlank accepts also gives an empty array.
            if (StringUtils.isBlank(type)) {
                accounts = new Account[0];
            } else {
                accounts = AccountManager.get(context).getAccountsByType(type);
            }
        }
        return accounts;
    }

    /**
     * Returns the current accounts JSON client session.
     * @param context The context.
     * @return Session JSON, or null if not found
     */
    protected String loadSessionJson(final Context context) {
        String session = null;
        try {
            String accessTokenKey = "zwooshi_server_access_token_" + key;
            AccountHelper accountHelper = new AccountHelper(context);
            session = accountHelper.getUserData(accessTokenKey);
        } catch (AccountNotFoundException e) {
            // A missing account is logged as a warning with its stack trace and null is returned.
            Log.w(TAG, "No account found.", e);
        }
        return session;
    }

    /**
     * Clear access tokens in the account from this RemoteAccountProvider.
     * @param context The context.
     */
    public final void invalidateTokens(final Context context) {
        try {
            AccountHelper accountHelper = new AccountHelper(context);
            String remoteProviderKey = getKey();

            String msg = "Invalidating " + remoteProviderKey + " access tokens.";

            // Clears only the token and expiry entries; the "zwooshi_server_access_token_" entry
            // is left alone, so hasLoggedInAccount is not changed by this call.
            String tokenKey = "remote_account_provider_access_token_" + remoteProviderKey;
            accountHelper.setUserData(tokenKey, null);
            String tokenExpiresKey =
                    "remote_account_provider_access_token_expires_" + remoteProviderKey;
            accountHelper.setUserData(tokenExpiresKey, null);
        } catch (AccountNotFoundException e) {
            Log.w(TAG, "Not invalidating tokens because Account was not found.");
        }
    }

    /**
     * @param context The context.
     *
     * @return The email address for the user.
     */
    public final String getUserEmail(final Context context) {
        String email = null;
        try {
            // With key "foo" this reads "remote_account_provider_user_email_address_foo"; a
            // missing account gives null.
            String userEmailKey = "remote_account_provider_user_email_address_" + key;
            AccountHelper accountHelper = new AccountHelper(context);
            email = accountHelper.getUserData(userEmailKey);
        } catch (AccountNotFoundException e) {
            // Ignore account not found exception.
        }
        return email;
    }
}
