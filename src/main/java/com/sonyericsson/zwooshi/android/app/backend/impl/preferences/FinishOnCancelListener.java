package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.DialogInterface;

/**
 * Listener that closes the contact manager when a dialog is canceled.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    /** A reference to the activity. */
    private ContactsManagerActivity activity;

    /**
     * Creates a new {@link FinishOnCancelListener} instance.
     * @param activity The activity.
     */
    FinishOnCancelListener(final ContactsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activity.finish();
    }
}
