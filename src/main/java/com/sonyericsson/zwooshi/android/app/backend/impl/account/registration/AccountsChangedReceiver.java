/*
 * Handles account-change broadcasts. If the app account exists and is still unregistered, it
 * starts AccountRegistrationService. If the account is gone and the "has_account" preference was
 * set, it clears that flag, sends the platform's go-offline action to this app's service and opens
 * PurgeActivity. Because the flag is cleared first, a later broadcast for the same removal finds
 * it false and does not purge again.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountNotFoundException;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.PurgeActivity;

public class AccountsChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountHelper accountHelper = new AccountHelper(context);
        // The account can disappear between this check and isUnhandled; that case throws, is
        // caught and is only logged.
        if (new AccountHelper(context).hasAccount()) {
            try {
                if (accountHelper.isUnhandled()) {
                    Intent i = new Intent(context, AccountRegistrationService.class);
                    context.startService(i);
                }
            } catch (AccountNotFoundException e) {
                Log.w("ZWOOSHI-LOG", "Could not find account. This might be a race condition, but it's not critical.");
            }
        } else {
            Context appContext = context;

            boolean hasAccount =
                    PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(
                            "has_account", false);
            if (hasAccount) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                editor.putBoolean("has_account", false);
                editor.commit();
                hasAccount = true;
            }
            if (hasAccount) {
                Intent stopSyncIntent = new Intent(
                        ZwooshiApplication.getInstance(appContext).getPlatform().getActions()
                                .goOfflineAction()).setPackage(appContext.getPackageName());
                appContext.startService(stopSyncIntent);
                Intent purgeIntent = new Intent(appContext, PurgeActivity.class);
                // The receiver's context is not an activity, so the activity can only be started
                // in a new task.
                purgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(purgeIntent);
            }
        }
    }
}
