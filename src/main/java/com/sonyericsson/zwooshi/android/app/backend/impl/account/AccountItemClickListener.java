/*
 * Passes list item clicks on to the login activity, with the position moved down by one before the
 * call.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.view.View;
import android.widget.AdapterView;

/**
 * Adapter view item click listener for login activity.
 */
final class AccountItemClickListener implements AdapterView.OnItemClickListener {
    private AccountLoginActivity activity;

    /**
     * Constructor.
     * @param activity The activity.
     */
    AccountItemClickListener(final AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position,
            final long id) {
        // Position 1 reaches the activity as index 0, and position 0 as -1.
        activity.onItemClick(position - 1);
    }
}
