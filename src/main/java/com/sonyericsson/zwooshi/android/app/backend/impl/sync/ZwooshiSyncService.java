/*
 * Hosts the ZwooshiSyncAdapter for the system: the adapter is created with the application context
 * in onCreate, which runs before onBind hands out its binder.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ZwooshiSyncService extends Service {
    private ZwooshiSyncAdapter syncAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new ZwooshiSyncAdapter(getApplicationContext());
    }
}
