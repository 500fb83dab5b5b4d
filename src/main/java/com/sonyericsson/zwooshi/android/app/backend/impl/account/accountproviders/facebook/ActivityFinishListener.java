/*
 * Finishes the LoginFacebookActivity it was built with as soon as the dialog it listens to is
 * dismissed, so closing that dialog in any way also closes the activity.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.content.DialogInterface;

/**
 * Will finish a {@link LoginFacebookActivity} when the dialog is dismissed.
 */
final class ActivityFinishListener implements DialogInterface.OnDismissListener {

    private LoginFacebookActivity activity;

    /**
     * Constructor
     * 
     * @param activity
     *            The activity to finish.
     */
    ActivityFinishListener(LoginFacebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
