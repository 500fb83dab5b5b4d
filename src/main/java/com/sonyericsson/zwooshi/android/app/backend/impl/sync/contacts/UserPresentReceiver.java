/*
 * Broadcast receiver that, only when WidgetHelper reports active widgets, starts
 * ContactsEditedService with ACTION_USER_PRESENT, which makes the service remove its pending -1
 * message; startService also creates the service if it is not running.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;

/**
 * Starts the ContactsEditedService with the user present action when there are active widgets.
 */
public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasActiveWidgets = WidgetHelper.hasActiveWidgets(context);
        if (hasActiveWidgets) {
            Intent sendUserPresentIntent = new Intent(context, ContactsEditedService.class);
            sendUserPresentIntent.setAction(Intent.ACTION_USER_PRESENT);
            context.startService(sendUserPresentIntent);
        }
    }
}
