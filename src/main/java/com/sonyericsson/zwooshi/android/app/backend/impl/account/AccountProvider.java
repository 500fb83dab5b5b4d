package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccessToken;

import java.util.Collection;

/**
 * Common interface of the online account providers.
 */
public interface AccountProvider {

    /**
     * Retrieves the state of the provider.
     * @return The {@link ProviderState} for this {@link AccountProvider}.
     */
    ProviderState getState();

    /**
     * Checks the provider for a logged in account.
     * @param context The {@link Context}.
     * @return <code>true</code> if a logged in account is found,
     * <code>false</code> otherwise.
     */
    boolean hasLoggedInAccount(Context context);

    /**
     * Caches the provider's pictures of the given contacts.
     * @param contacts The contacts whose pictures should be cached.
     * @return A {@link Collection} holding the ids of the contacts whose pictures were updated.
     */
    Collection cacheContactPictures(Collection contacts);

    /**
     * Checks the stored access token against the provider.
     * @param context The {@link Context}.
     * @return <code>true</code> if the access token is valid, <code>false</code> otherwise.
     */
    boolean isAccessTokenValid(Context context);

    /**
     * Logs the given account in with the specified credentials.
     * @param context The {@link Context}.
     * @param account The {@link Account} to associate.
     * @param credentials The {@link AccessToken} credentials for the
     * linked account.
     */
    void login(Context context, Account account, AccessToken credentials);

    /**
     * Logs the active account out.
     * @param context The {@link Context}.
     */
    void logout(Context context);

    /**
     * Retrieves the session-related credentials.
     * @param context The {@link Context}.
     * @return An {@link AccessToken} object, maybe <code>null</code>.
     */
    AccessToken getCredentials(Context context);

    /**
     * Retrieves the expiry of the access token, if any.
     * @param context The {@link Context}.
     * @return The expiry time in milliseconds since the epoch.
     */
    Long getAccessTokenExpiry(Context context);

    /**
     * Retrieves the Android authenticator description of the account type.
     * @param context The {@link Context}.
     * @return An {@link AuthenticatorDescription}.
     */
    AuthenticatorDescription getAuthenticatorDescription(Context context);

    /**
     * Retrieves the Android accounts available for the provider implementation.
     * @param context The {@link Context}.
     * @return An array of {@link Account}s.
     */
    Account[] getAccounts(Context context);

    /**
     * Retrieves the stored access token of the provider.
     * @param context The {@link Context}.
     * @return The access token, or null.
     */
    String getAccessToken(Context context);

    /**
     * Retrieves the user facing name of the provider.
     * @param context The {@link Context}.
     * @return The name as a {@link String}.
     */
    String getLabel(Context context);

    /**
     * Checks whether the provider has a stored access token.
     * @param context The {@link Context}.
     * @return true if an access token is stored.
     */
    boolean hasAccessToken(Context context);

    /**
     * Specifies whether login for the account type represented by this provider
     * is available.
     * @return True if the login is available, false otherwise.
     */
    boolean isLoginAvailable();

    /**
     * Retrieves the name of the activity class that handles login for the account type.
     * @return The name of the class.
     */
    String getActivityClassName();

    /**
     * Retrieves the unique name of the provider.
     * @return The key as a String.
     */
    String getKey();
}
