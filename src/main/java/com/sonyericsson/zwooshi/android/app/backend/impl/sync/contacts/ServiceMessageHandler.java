/*
 * Runs on the looper of the thread that created it. A message whose what is 2 calls
 * ContactsEditedService.runScheduledSync for the owning service, and every other code is ignored.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.os.Handler;
import android.os.Message;

final class ServiceMessageHandler extends Handler {
    private ContactsEditedService service;

    ServiceMessageHandler(ContactsEditedService contactsEditedService) {
        super();
        service = contactsEditedService;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                ContactsEditedService.runScheduledSync(service);
            default:
        }
    }
}
