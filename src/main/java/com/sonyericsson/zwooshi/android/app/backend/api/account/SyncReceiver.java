/*
 * On every broadcast of the platform sync action, starts a new ContactsLoadTask for the activity,
 * so contactsState and the manage contacts entry are checked again after a sync.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SyncReceiver extends BroadcastReceiver {

    private AccountSettingsActivity activity;

    SyncReceiver(final AccountSettingsActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        new ContactsLoadTask(activity).execute(new Context[] {activity});
    }

}
