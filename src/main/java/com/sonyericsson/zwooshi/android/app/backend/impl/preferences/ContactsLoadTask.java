/*
 * Loads all contacts from the application's contacts provider in the background and passes them to
 * ContactsManagerActivity on the UI thread. The context given to execute is kept in a field
 * because onPostExecute casts it to check isActive, so it must be a ContactsManagerActivity. A
 * failed load logs the exception and yields null, which leaves the screen untouched.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

import java.util.Collection;

final class ContactsLoadTask extends AsyncTask {
    /**
     * The context to be used in this task.
     */
    private Context context;

    /**
     * Variable to hold the caller ContactsManagerActivity, when the method is finished,
     * this activity will be alerted to show all the contacts.
     */
    private ContactsManagerActivity activity;

    /**
     * Main constructor for the ContactsLoadTask class.
     *
     * @param activity Activity to hold and alert about the finished task filling the UI of the
     * contacts.
     */
    ContactsLoadTask(final ContactsManagerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object[] parameters) {
        return loadContacts((Context[]) parameters);
    }

    /**
     * Loads all contacts in background.
     *
     * <ol>
     *    <li>(Context) context</li>
     * </ol>
     *
     * @param params The parameters (in this order) for this task.
     * @return The loaded contacts, or null if loading failed.
     */
    private Collection loadContacts(final Context[] params) {
        Collection result = null;
        try {
            // Set on the background thread and read later in onPostExecute, which runs only after
            // doInBackground has returned.
            this.context = params[0];
            result = ZwooshiApplication
                    .getInstance(context)
                    .getContactsProvider()
                    .getContacts();
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Exception when trying to get contacts!", e);                //$NON-NLS-1$
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object result) {
        Collection asyncResult = (Collection) result;
        // Contacts are shown only when loading succeeded and the activity still reports itself
        // active, so a result arriving after the screen went away is dropped.
        if (asyncResult != null &&
                ((ContactsManagerActivity)context).isActive()) {
            super.onPostExecute(asyncResult);
            ContactsManagerActivity.onContactsLoaded(activity, asyncResult);
        }
    }
}
