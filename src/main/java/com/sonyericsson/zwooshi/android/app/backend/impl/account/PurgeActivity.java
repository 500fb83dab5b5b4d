/*
 * Shows a single question dialog asking whether server data should be deleted or kept; delete,
 * keep and cancel are each handled by a separate listener class. Paused and destroyed flags follow
 * the lifecycle, so that isActive can tell the purge task whether the activity may still be
 * finished and its dialog dismissed. The activity finishes itself as soon as it is paused, so
 * leaving the screen ends it.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The purge activity. Shows a dialog that asks the user whether the data
 * stored on the server should be deleted or kept.
 */
public class PurgeActivity extends Activity {

    /**
     * Set true in onPause and false in onResume.
     */
    private final AtomicBoolean paused = new AtomicBoolean();

    /**
     * Set false in onCreate and true in onDestroy, so a destroyed activity is never reported as
     * active.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();

    /**
     * Default constructor.
     */
    public PurgeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (destroyed != null) {
            destroyed.set(false);
        }
        ThemeUtils.applyRtlToWindow(getWindow());
    }

    /**
     * Method that determines if the activity is ongoing or not.
     * @return True if the activity is neither paused nor destroyed, false otherwise.
     */
    public final boolean isActive() {
        // Example: after onPause but before onDestroy, paused is true and the result is false; a
        // created and resumed activity returns true.
        return !(paused != null && paused.get()) && !(destroyed != null && destroyed.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the question dialog on every start; the framework builds it through
        // onCreateDialog only the first time and reuses it afterwards.
        showDialog(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused != null) {
            paused.set(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (paused != null) {
            paused.set(true);
        }
        // Finishing here means the question never survives the screen being left, for instance
        // when another app comes to the front.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (destroyed != null) {
            destroyed.set(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 0 is the only dialog built here; any other id goes to the default implementation.
            case 0: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setIcon(R.drawable.icon_shared);
                // Cancelable, so Back triggers the cancel listener rather than either button.
                alertDialogBuilder.setMessage(R.string.purge_server_data_question)
                        .setCancelable(true)
                        .setPositiveButton(R.string.purge_server_data_delete, new PurgeConfirmListener(this))
                        .setNegativeButton(R.string.purge_server_data_keep, new PurgeDialogCancelListener(this))
                        .setOnCancelListener(new PurgeQuestionCancelListener(this));
                AlertDialog alertDialog = alertDialogBuilder.create();
                dialog = alertDialog;
                // Shown before being returned, so its window exists when right-to-left handling is
                // applied on the next line.
                alertDialog.show();
                ThemeUtils.applyRtlToWindow(alertDialog.getWindow());

                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
}
