/*
 * Remote account provider for Facebook, registered with the superclass under the key "facebook",
 * the login activity LoginFacebookActivity and a sign-in string. Stored tokens are read through
 * AccountHelper under provider-specific keys; when a key is empty, a one-time, process-wide
 * migration moves values from older user data keys and the old server auth token into those keys.
 * getAccessToken returns the stored access token, which isAccessTokenValid tests with a "me"
 * request; loadSessionJson returns the stored server session. cacheContactPictures passes contacts
 * to the FacebookContactSource to find Facebook pictures and hands the matches to a new
 * FacebookPictureCache.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.ProviderState;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.AbstractRemoteAccountProvider;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

/**
 * Remote account provider for Facebook. Migrates Facebook data stored under old user data keys,
 * verifies the stored access token against Facebook and caches the Facebook pictures of contacts.
 */
public class FacebookAccountProvider extends AbstractRemoteAccountProvider {

    /**
     * Static and guarded by migrationLock, so it is shared by every instance in the process: once
     * set, migrateAndGetUserData does nothing and returns null until the process restarts.
     */
    private static boolean tokenMigrated = false;

    private final static Object migrationLock = new Object();

    private FacebookContactSource pictureResolver;

    private Context context;

    /**
     * Constructor.
     * 
     * @param contactSource The implementation of {@link FacebookContactSource} that will be used
     *            to get source IDs for contacts when trying to look up profile information on
     *            Facebook.
     * @param context The context that is used for caching pictures.
     * @param providerInfo The information about this provider.
     */
    public FacebookAccountProvider(AccountProviderInfo providerInfo,
            final FacebookContactSource contactSource, Context context) {
        super("facebook", providerInfo, "com.facebook.auth.login",
                R.string.account_signin_method_facebook, LoginFacebookActivity.class.getName());
        // Supplies the MatchedContact collection that cacheContactPictures passes on to the
        // picture cache.
        pictureResolver = contactSource;
        this.context = context;
    }

    /**
     * Moves Facebook data stored under the old user data keys of the current Account to the
     * provider specific keys. The migration is only done once.
     * 
     * @param context The Context to use.
     * @param key userdata key.
     * @return the user data for the key after the migration, or <code>null</code> if the migration
     *         has already been done.
     */
    private static String migrateAndGetUserData(Context context, String key) {
        // Synchronized so that the migration is done only once.
        synchronized (migrationLock) {
            String userData = null;
            // Only the first caller gets a value back; later callers, including ones that waited
            // on the lock, see the flag set and receive null, so callers fall back to null when
            // the regular lookup was empty.
            if (!tokenMigrated) {
                try {
                    AccountManager aManager = AccountManager.get(context);
                    AccountHelper helper = new AccountHelper(context);
                    Account account = helper.getAccount();
                    // Only values with associated tokens are migrated.
                    if (aManager.getUserData(account, "access_token") != null) {
                        aManager.setUserData(account,
                                "remote_account_provider_is_active_facebook", "true");
                        moveUserData(aManager, account, "access_token",
                                "remote_account_provider_access_token_facebook");
                        moveUserData(aManager, account, "access_token_expires",
                                "remote_account_provider_access_token_expires_facebook");
                        moveUserData(aManager, account, "facebook_email_address",
                                "remote_account_provider_user_email_address_facebook");
                        moveUserData(aManager, account, "facebook_id",
                                "remote_account_provider_user_id_facebook");
                        moveUserData(aManager, account, "facebook_link",
                                "remote_account_provider_user_link_facebook");
                        moveUserData(aManager, account, "facebook_name",
                                "remote_account_provider_user_name_facebook");
                        // The old server session lived as an auth token; it is copied into user
                        // data first and only then invalidated, since invalidating first would
                        // lose the value being copied.
                        String oldSession = aManager.peekAuthToken(account,
                                "zwooshi_rest_server");
                        aManager.setUserData(account, "zwooshi_server_access_token_facebook",
                                oldSession);
                        aManager.invalidateAuthToken(account.type, oldSession);
                    }
                    // A null key still runs the migration but reads nothing, so the result stays
                    // null.
                    if (key != null) {
                        userData = aManager.getUserData(account, key);
                    }
                    tokenMigrated = true;
                } catch (AccountNotFoundException e) {
                    // With no account there is nothing to migrate, so the flag is set anyway and
                    // the lookup is never retried in this process.
                    tokenMigrated = true;
                }
            }
            return userData;
        }
    }

    /**
     * Moves user data from one key to another.
     * 
     * @param aManager The account manager that is used to access the accounts.
     * @param account The account that may or may not have data already in it at the from key.
     * @param aFromKey The key that contains the data.
     * @param aToKey The key that will be set.
     */
    private static void moveUserData(AccountManager aManager, Account account, String aFromKey,
            String aToKey) {
        // Copies first and then clears the old key; if the old key was empty, the new key is also
        // set to null.
        aManager.setUserData(account, aToKey, aManager.getUserData(account, aFromKey));
        aManager.setUserData(account, aFromKey, null);
    }

    /**
     * Looks up the Facebook pictures of the given contacts and caches them.
     * 
     * @param contacts The contacts whose Facebook pictures should be cached.
     * @return The IDs of the contacts whose cached pictures were updated.
     */
    @Override
    public final Collection cacheContactPictures(Collection contacts) {
        // A new cache object on each call; it shares no state between calls except the files in
        // the cache directory. The returned collection holds contact IDs, not the accounts passed
        // in.
        FacebookPictureCache pictureCache = new FacebookPictureCache(context);
        return pictureCache.cacheContactPictures(pictureResolver.getContacts(contacts, this));
    }

    /**
     * @return <code>true</code>, login is always available.
     */
    @Override
    public boolean isLoginAvailable() {
        return true;
    }

    /**
     * @see AbstractRemoteAccountProvider#getState()
     */
    @Override
    public final ProviderState getState() {
        return new ProviderState(
                R.string.remote_account_notification_login_required_ticker_facebook,
                R.string.remote_account_notification_login_required_title_facebook,
                R.string.remote_account_notification_login_required_text_facebook);
    }

    /**
     * Retrieves the stored Facebook access token.
     * 
     * @param context The content of the call.
     * @return The access token or <code>null</code>.
     */
    @Override
    public final String getAccessToken(Context context) {
        String token;
        // Built from getKey(); when that key is "facebook" this matches the key the migration
        // writes the old access_token value to.
        String accessTokenKey = "remote_account_provider_access_token_" + getKey();

        try {
            AccountHelper accountHelper = new AccountHelper(context);
            token = accountHelper.getUserData(accessTokenKey);
            // Only an empty regular lookup triggers the migration, so a stored value always wins
            // over migrated data.
            if (token == null) {
                token = migrateAndGetUserData(context, accessTokenKey);
            }
        } catch (AccountNotFoundException e) {
            token = null;
        }

        return token;
    }

    /**
     * Verifies the stored access token against Facebook. The tokens are invalidated if Facebook
     * reports an error.
     * 
     * @param context The context of the call.
     * @return <code>true</code> if the access token could be used to access Facebook.
     */
    @Override
    public final boolean isAccessTokenValid(Context context) {
        boolean result = false;
        String message = "Verifying existing access token against " + getKey();
        String aToken = getAccessToken(context);
        // The token is tested only when StringUtils.isBlank rejects it; otherwise result stays false without any
        // request being made.
        if (!StringUtils.isBlank(aToken)) {
            Facebook facebook =
                    new Facebook(context.getString(R.string.facebook_app_id));

            facebook.setAccessToken(aToken);

            try {
                Util.parseJson(facebook.request("me"));
                // Reached only when the "me" request and the parse of its result return without
                // throwing.
                result = true;
            } catch (FacebookError e) {
                Log.w("ZWOOSHI-LOG", "Error when accessing " + getKey() + ", invalidating account.",
                        e);
                // Only the FacebookError exception clears the stored tokens; the catch below lets
                // every other exception, such as a network failure, keep them and just return
                // false.
                invalidateTokens(context);
            } catch (Exception e) {
                // Other errors leave the tokens as they are.
            }
        }

        return result;
    }

    /**
     * @see com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.AbstractRemoteAccountProvider#loadSessionJson(android.content.Context)
     */
    @Override
    protected final String loadSessionJson(Context context) {
        String sessionJson;
        // When getKey() is "facebook" this matches the key the migration fills from the old
        // "zwooshi_server_access_token" auth token.
        String accessToken = "zwooshi_server_access_token_" + getKey();

        try {
            AccountHelper accountHelper = new AccountHelper(context);
            sessionJson = accountHelper.getUserData(accessToken);
            if (sessionJson == null) {
                sessionJson = migrateAndGetUserData(context, accessToken);
            }
        } catch (AccountNotFoundException e) {
            sessionJson = null;
        }

        return sessionJson;
    }
}
