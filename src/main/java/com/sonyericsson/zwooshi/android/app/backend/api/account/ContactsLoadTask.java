/*
 * Counts contacts from the application's contacts provider on a background thread. It then sets
 * the activity's contactsState to 2 when there is at least one and to 3 otherwise, and refreshes
 * the screen. Any exception while loading counts as no contacts.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import java.util.Collection;

final class ContactsLoadTask extends AsyncTask {

    private Context context;

    private AccountSettingsActivity activity;

    ContactsLoadTask(final AccountSettingsActivity anActivity) {
        activity = anActivity;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // params is the Context array passed to execute; only its first element is used.
        return hasContacts((Context[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean hasContacts = (Boolean) result;
        if (hasContacts != null) {
            super.onPostExecute(hasContacts);
            // Runs on the UI thread, so updatePreferences can change the preferences directly.
            activity.contactsState.set(hasContacts ? 2 : 3);
            activity.updatePreferences();
        }
    }

    private Boolean hasContacts(final Context... contexts) {
        Boolean result = false;
        try {
            context = contexts[0];
            final Collection contacts =
                    ZwooshiApplication.getInstance(context).getContactsProvider().getContacts();
            final String message = "contacts " + contacts.size();
            if (contacts.size() > 0) {
                // has contacts
                result = true;
            }

        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG",
                    "Exception when trying to get contacts!", e);
        }
        return result;
    }
}
