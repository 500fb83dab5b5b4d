/*
 * Handles commands for ContactsSyncWorker on the looper it was built on, using the worker's
 * ContactsSyncManager and context. Code -1 quits the looper, code 0 checks for changed contacts
 * and code 1 caches starred contacts; any other code is ignored.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import java.util.Collection;

final class SyncWorkerHandler extends Handler {
    private ContactsSyncWorker syncWorker;

    SyncWorkerHandler(ContactsSyncWorker inSyncWorker) {
        super();
        syncWorker = inSyncWorker;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                // Queued duplicates of the same code are removed before acting, so a burst of
                // requests collapses into the one being handled. Quitting also drops any messages
                // still pending.
                removeMessages(-1);
                Looper.myLooper().quit();
                break;
            case 0:
                // Clearing other pending 0 messages means a single scan covers all changes
                // reported so far.
                removeMessages(0);
                long timeStart = System.currentTimeMillis();
                Collection updated = syncWorker.changedContacts.updateUnsyncedContacts();
                // An empty result only builds a log string. Widget notification, sync service
                // start and the update broadcast run only when at least one changed contact is
                // reported.
                if (updated.isEmpty()) {
                    String logstring = "- No changed contacts managed by the app found (" + (System.currentTimeMillis() - timeStart) + " ms).";
                } else {
                    String logstring = "- Found " + updated.size() + " changed contacts managed" + " by the app; requesting refresh of all widgets (" + (System.currentTimeMillis() - timeStart) + " ms).";
                    String str2 = "Contacts not in sync: " + updated;
                    WidgetHelper.notifyContactsChanged(syncWorker.context);
                    ZwooshiApplication.getInstance(syncWorker.context).startSyncService();
                    ZwooshiApplication.getInstance(syncWorker.context).broadcastUpdate();
                }
                break;
            case 1:
                if (syncWorker.changedContacts != null) {
                    syncWorker.changedContacts.cacheStarredContacts();
                }
                removeMessages(1);
                break;
            default:
                break;
        }
    }
}
