/*
 * Runs contact-change processing on its own looper thread. The constructor builds a
 * ContactsSyncManager over the shared JSON cache, and createHandler attaches a SyncWorkerHandler
 * that reads this worker's changedContacts and context whenever a message arrives.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.zwooshi.support.LooperThread;

import java.util.concurrent.CountDownLatch;

public class ContactsSyncWorker extends LooperThread {
    Context context;
    ContactsSyncManager changedContacts;
    private ContactJsonCache cache;

    public ContactsSyncWorker(Context inContext, CountDownLatch inArrivedBarrier, ContactJsonCache inCache) {
        super(inArrivedBarrier);
        context = inContext;
        cache = inCache;
        changedContacts = new ContactsSyncManager(context, cache);
    }

    @Override
    protected final Handler createHandler() {
        return new SyncWorkerHandler(this);
    }
}
