/*
 * Starts the purge work when the user confirms the purge dialog.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.DialogInterface;

/**
 * Click listener for confirm dialog in purge activity.
 */
final class PurgeConfirmListener implements DialogInterface.OnClickListener {
    private PurgeActivity activity;

    /**
     * Constructor.
     * @param activity The activity.
     */
    PurgeConfirmListener(final PurgeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A new PurgeTask is made on every click because an AsyncTask instance can run only once.
        // The activity goes both to the constructor and as the single execute parameter.
        new PurgeTask(activity).execute(new PurgeActivity[] {
            activity
        });
    }
}
