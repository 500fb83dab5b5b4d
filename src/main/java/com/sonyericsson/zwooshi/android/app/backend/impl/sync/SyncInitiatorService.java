/*
 * Forwards sync requests to the Android sync framework. Each start reads an optional "authorities"
 * string array from the intent, falling back to the contacts provider authority, and requests a
 * sync for every account of the application's account type and every authority, passing along all
 * intent extras. The service stops itself right after the requests, since requestSync only queues
 * the work.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

/**
 * Service to receive intents and ask the Android Sync Manager to synchronize.
 */
public class SyncInitiatorService extends Service {
    /**
     * Default content providers used during sync as required by the Android
     * Sync Manager.
     */
    private static final String[] defaultAuthorities = { ContactsContract.AUTHORITY };

    /**
     * This service is not bindable.
     * 
     * @param intent
     *            The intent to bind.
     * @return This always throws an UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Binding is not supported."); //$NON-NLS-1$
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Bundle extras = intent.getExtras();
        try {
            String[] authorities = null;
            if (extras != null) {
                authorities = extras.getStringArray("authorities");
            }
            // An empty array is treated like a missing one.
            if (authorities == null || authorities.length <= 0) {
                authorities = defaultAuthorities;
            }
            ZwooshiApplication app = ZwooshiApplication.getInstance(this);
            AccountAuthority authority = app.getPlatform().getAccountAuthority();
            AccountManager mng = AccountManager.get(this);
            Account[] accounts = mng.getAccountsByType(authority.getAuthority());
            if (accounts.length > 1) {
                // Shouldn't happen, but it doesn't hurt to check.
                Log.w("ZWOOSHI-LOG", "Found more than one account. This should never happen and indicates that"
                        + " something is wrong.");
            }
            Bundle bundle = new Bundle();
            // Copying the extras lets values such as the cause and force flag set by Booter reach
            // the sync adapter unchanged; with those extras and no authorities, one sync is
            // requested per account for the contacts authority.
            if (extras != null) {
                bundle.putAll(extras);
            }
            // With no account of this type nothing is requested, and the service still stops.
            for (Account acc : accounts) {
                for (String auth : authorities) {
                    String message = "Asking the Sync Manager to schedule a sync for " + acc.name + ".";
                    ContentResolver.requestSync(acc, auth, bundle);
                }
            }
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Error when requesting sync.", e);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
