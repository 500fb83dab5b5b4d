/*
 * Writes a contact's hidden flag off the UI thread: the task is executed with a context, a contact
 * ID and a hidden flag, unpacks them in the background, builds a ContactsSync from the
 * application's platform settings and hands the ID and flag to setContactVisibility. Nothing is
 * returned, and failures only reach the log.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsSync;

/**
 * Task used to save the hidden status of a contact without
 * blocking the main thread of the UI.
 */
final class ContactHiddenInfoSaveTask extends AsyncTask {
    @Override
    protected Object doInBackground(final Object[] parameters) {
        return saveContactHiddenInfo(parameters);
    }

    /**
     * Saves the hidden state of a contact.
     *
     * All parameters are provided by the parameters array in this same order:
     *
     * <ol>
     *    <li>(Context) context</li>
     *    <li>(Long) contactId</li>
     *    <li>(Boolean) isHidden info</li>
     * </ol>
     *
     * @param data The parameters.
     *
     * @return Always returns null, this has no feedback.
     */
    private static Void saveContactHiddenInfo(final Object[] data) {
        try {
            // First of all, we get all the extra data
            Context context = (Context)data[0];
            long contactId = (Long)data[1];
            // Unboxing a null ID or flag throws here, and like a wrong type or a too-short array
            // it ends in the catch below.
            boolean isHidden = (Boolean)data[2];

            ZwooshiApplication application = ZwooshiApplication.getInstance(context);
            ContactsSync syncManager = new ContactsSync(
                    context, application.getPlatform().getAccountAuthority(), application.getBusyCounter(),
                            application.getPlatform().getUris());
            // Call SyncManager to actually save this.
            syncManager.setContactVisibility(contactId, isHidden);
        } catch (Exception e) {
            // Every failure is swallowed after logging, so the caller never learns that the save
            // did not happen, and an in-memory change it made before executing the task stays as
            // it is.
            Log.e("ZWOOSHI-LOG", "Exception when trying to save contact hidden info!", e);
        }

        // The task has no result.
        return null;
    }
}
