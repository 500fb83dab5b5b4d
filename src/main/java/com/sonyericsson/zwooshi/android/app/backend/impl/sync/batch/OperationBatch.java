/*
 * Collects ContentProviderOperation objects in memory and later applies them to the contacts
 * provider in one applyBatch call. Callers add operations, may check size to bound the batch, then
 * call flush. Every non-empty flush empties the list, so the same instance can be reused for the
 * next round. The busy counter is held only for the provider call itself.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync.batch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.BusyCounter;

import java.util.ArrayList;

/**
 * Utility class for accumulating content provider operations and committing them as a unit.
 */
public final class OperationBatch {
    /**
     * The {@link ContentResolver} to operate on.
     */
    private final ContentResolver resolver;

    /**
     * Pending operations in insertion order, handed unchanged to applyBatch and cleared only by
     * flush.
     */
    private ArrayList operations;

    private final BusyCounter busyCounter;

    /**
     * Creates a new {@link OperationBatch} for later flushing.
     *
     * @param handler to operate on
     * @param busyCounter acquired while the batch is applied
     */
    public OperationBatch(ContentResolver handler, BusyCounter busyCounter) {
        resolver = handler;
        operations = new ArrayList();
        this.busyCounter = busyCounter;
    }

    /**
     * Calculates the current size of this batch, in number of operations.
     *
     * @return the size of this batch
     */
    public final int size() {
        return operations.size();
    }

    /**
     * Adds a single operation to this batch.
     *
     * @param operation the change to add
     */
    public final void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Applies the accumulated operations to the contacts provider and clears this batch.
     */
    public final void flush() {
        // An empty batch returns without touching the busy counter or the provider.
        if (operations.size() == 0) {
            return;
        }
        try {
            busyCounter.acquire();
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (OperationApplicationException e) {
            Log.e("ZWOOSHI-LOG", "Error when storing contact data.", e);
        } catch (RemoteException e) {
            Log.e("ZWOOSHI-LOG", "Error when storing contact data.", e);
        } finally {
            // Released in finally so the counter stays balanced whether the apply succeeds or
            // throws.
            busyCounter.release();
        }

        // Cleared even when applyBatch failed, so failed operations are logged and dropped, not
        // retried on the next flush.
        operations.clear();
    }
}
