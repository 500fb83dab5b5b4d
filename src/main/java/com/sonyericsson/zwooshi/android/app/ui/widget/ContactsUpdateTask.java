/*
 * Refreshes the user status for one name on a background thread, through ZwooshiApplication's user
 * status. It must be executed with at least one argument, because only names[0] is read.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;

final class ContactsUpdateTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private ContactsWidgetBase widget;

    ContactsUpdateTask(ContactsWidgetBase widget, Context context) {
        super();
        this.widget = widget;
        this.context = context;
    }

    @Override
    protected final Void doInBackground(String... names) {
        ZwooshiApplication.getInstance(context).getUserStatus().add(names[0]);
        return null;
    }
}
