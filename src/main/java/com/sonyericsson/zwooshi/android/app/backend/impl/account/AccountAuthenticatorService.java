/*
 * Android service that gives the account system the binder of a ZwooshiAuthenticator created in
 * onCreate, and returns no binder for any other action.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that exposes the {@link ZwooshiAuthenticator} to the account
 * management system.
 */
public class AccountAuthenticatorService extends Service {

    private ZwooshiAuthenticator authenticator;

    /**
     * Inherited method from {@link Service}.
     * @return The binder of the {@link ZwooshiAuthenticator} for authenticator
     * intents, <code>null</code> otherwise.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Intents with any other action get null, so such clients receive no binder.
        if (android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            ret = authenticator.getIBinder();
        }
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, before any bind arrives, and reused for every
        // authenticator bind.
        this.authenticator = new ZwooshiAuthenticator(this, getApplicationContext());
    }
}
