/*
 * Keeps the snapshot of the last sync payload in a file of the app's private files directory, so
 * that every instance (the application's preference listener, the interaction sync and the
 * contact upload each make their own) reads what another one wrote. The file is written whole on
 * each payload and read on each getLastSnapshot; before the first payload there is no file and
 * getLastSnapshot returns null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores the orderings of the last sync payload.
 */
public final class SyncResultStore implements SyncCallback {

    /**
     * Serializes file access of all instances in the process.
     */
    private static final Object LOCK = new Object();

    private final File file;

    /**
     * @param context any context of the app
     */
    public SyncResultStore(Context context) {
        file = new File(context.getFilesDir(), "sync_snapshot");
    }

    /**
     * Writes the snapshot of the payload, replacing the previous one. A write failure is logged.
     *
     * @param payload the payload the server returned
     */
    @Override
    public void onSyncResult(SyncPayload payload) {
        synchronized (LOCK) {
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                try {
                    out.writeObject(new SyncSnapshot(payload));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.w("ZWOOSHI-LOG", "Could not store the sync result.", e);
                file.delete();
            }
        }
    }

    /**
     * @return the snapshot of the last payload, or null before any sync or when it cannot be read
     */
    @Override
    public SyncSnapshot getLastSnapshot() {
        synchronized (LOCK) {
            if (!file.exists()) {
                return null;
            }
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    return (SyncSnapshot) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.w("ZWOOSHI-LOG", "Could not read the stored sync result.", e);
                return null;
            }
        }
    }

}
