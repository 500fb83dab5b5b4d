/*
 * Test helper for the sync tests: the app's account as the Facebook sign-in leaves it (the user data that
 * LoginFacebookActivity stores through AccountManager.addAccountExplicitly), not yet registered with the
 * server; the app registers it on its first sync. Also the sync request the platform makes.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public final class SignedInAccount
{
    /** The app's account type. */
    public static final String TYPE = "com.sonyericsson.androidapp.smart.federated.account";

    private SignedInAccount()
    {
    }

    /**
     * Adds the account signed in with Facebook.
     *
     * @param context the app
     * @return the account
     */
    public static Account add(Context context)
    {
        Bundle data = new Bundle();
        data.putString("remote_account_provider_is_active_facebook", "true");
        data.putString("remote_account_provider_access_token_facebook", "facebook-token-of-the-test");
        data.putString("remote_account_provider_access_token_expires_facebook",
            Long.toString(System.currentTimeMillis() + 3600000L));
        data.putString("remote_account_provider_user_email_address_facebook", "sam.tester@example.com");
        data.putString("remote_account_provider_user_id_facebook", "100000000000001");
        data.putString("remote_account_provider_user_name_facebook", "Sam Tester");
        Account account = new Account("sam.tester@example.com", TYPE);
        AccountManager.get(context).addAccountExplicitly(account, "", data);
        return account;
    }

    /**
     * Asks for a sync of the contacts authority, as the platform's sync manager is asked.
     *
     * @param account the account
     * @param extras the extras, key and value pairs
     */
    public static void requestSync(Account account, Object... extras)
    {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2)
        {
            if (extras[i + 1] instanceof Boolean)
            {
                bundle.putBoolean((String) extras[i], (Boolean) extras[i + 1]);
            }
            else
            {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        ContentResolver.requestSync(account, "com.android.contacts", bundle);
    }
}
