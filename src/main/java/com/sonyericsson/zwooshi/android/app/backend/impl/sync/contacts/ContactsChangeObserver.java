/*
 * ContentObserver that, on any contacts change notification, sends an empty message with code 2 to
 * its handler, but only while the BusyCounter reports not busy, so changes made while busy trigger
 * nothing.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;

final class ContactsChangeObserver extends ContentObserver {
    private Handler handler;
    private BusyCounter settings;

    public ContactsChangeObserver(Handler handler, BusyCounter busymonitor) {
        super(handler);
        this.handler = handler;
        this.settings = busymonitor;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (!settings.isBusy())
            handler.sendEmptyMessage(2);
    }
}
