/*
 * On the online status broadcast, reruns updatePreferences with the current connection state and
 * contactsState, without reloading contacts.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OnlineReceiver extends BroadcastReceiver {

    private AccountSettingsActivity activity;

    OnlineReceiver(final AccountSettingsActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.updatePreferences();
    }

}
