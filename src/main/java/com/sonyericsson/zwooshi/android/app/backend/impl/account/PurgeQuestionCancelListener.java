/*
 * Closes PurgeActivity when its dialog is cancelled.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.DialogInterface;

/**
 * On cancel dialog listener for PurgeActivity.
 */
final class PurgeQuestionCancelListener implements DialogInterface.OnCancelListener {
    private PurgeActivity activity;

    /**
     * Constructor.
     * @param activity The activity.
     */
    PurgeQuestionCancelListener(final PurgeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling by back key or by dialog.cancel() both end the whole activity, not just the
        // dialog.
        activity.finish();
    }
}
