/*
 * Handles the cancel button of the purge dialog.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.DialogInterface;

/**
 * Cancel dialog click listener for PurgeActivity.
 */
final class PurgeDialogCancelListener implements DialogInterface.OnClickListener {
    private PurgeActivity activity;

    /**
     * Constructor.
     * @param activity The activity.
     */
    PurgeDialogCancelListener(final PurgeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Uses cancel rather than dismiss so the dialog's own cancel listener runs, the same as
        // when the back key is pressed.
        dialog.cancel();
    }
}
