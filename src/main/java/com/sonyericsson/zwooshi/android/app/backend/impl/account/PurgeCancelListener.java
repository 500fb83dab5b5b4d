/*
 * Turns cancelling the purge progress dialog into a cancel request on the task without
 * interrupting it, so an attempt already running completes first.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.DialogInterface;

/**
 * The cancel listener.
 */
final class PurgeCancelListener implements DialogInterface.OnCancelListener {
    private PurgeTask task;

    PurgeCancelListener(final PurgeTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        task.cancel(false);
    }
}
