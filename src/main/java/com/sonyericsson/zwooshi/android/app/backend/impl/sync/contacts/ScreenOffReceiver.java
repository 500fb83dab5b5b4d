/*
 * Stops the ContactsEditedService it was built with whenever a broadcast is delivered. The intent
 * is not checked, so which broadcasts trigger the stop depends only on how the receiver is
 * registered.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
    private ContactsEditedService service;

    ScreenOffReceiver(ContactsEditedService contactsEditedService) {
        service = contactsEditedService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String message = ContactsEditedService.class.getSimpleName() + ": Screen off. Will shut down in 30 seconds.";
        service.stopSelf();
    }
}
