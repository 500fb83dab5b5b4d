package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.common.collect.Lists;
import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactsProviderBase;
import com.sonyericsson.zwooshi.android.app.backend.impl.contact.cursor.ContentValuesCursor;
import com.sonyericsson.zwooshi.support.ThemedProgressDialog;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the manage contacts preference.
 */
public class ContactsManagerActivity extends ListActivity {

    /** The contact list. */
    List contacts;

    /** The listview adapter for contacts. */
    ContactsCursorAdapter adapter;

    /** The progress dialog window during load. */
    ProgressDialog progressDialog;

    /** Query handler helper for async contact lookup. */
    ContactImageQueryHandler queryHandler;

    /** A cache of images (LRU policy). */
    final Map imageCache = new RecentImageMap(this);

    /** Set to true when activity dies/pauses, to learn if it dies while querying. */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /** Set to true when the activity is destroyed. */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Shows the loaded contacts in the list.
     * @param activity The activity.
     * @param loadedContacts The loaded contacts.
     */
    static void onContactsLoaded(final ContactsManagerActivity activity,
            final Collection loadedContacts) {
        activity.progressDialog.dismiss();
        activity.queryHandler = new ContactImageQueryHandler(activity);
        activity.contacts = Lists.newArrayList(loadedContacts);
        ContentValuesCursor cursor = new ContentValuesCursor(
                ContactsProviderBase.getAllKeys(), activity.contacts);
        if (activity.adapter == null) {
            activity.adapter = new ContactsCursorAdapter(activity, activity, cursor);
            activity.setListAdapter(activity.adapter);
        } else {
            activity.adapter.changeCursor(cursor);
        }
        ThemeUtils.applyRtlToWindow(activity.getWindow());
    }

    /**
     * Checks if the activity is currently running.
     * @return <code>true</code> if it is, <code>false</code> otherwise.
     */
    public final boolean isActive() {
        return ((this.paused == null || !this.paused.get())
                && (this.destroyed == null || !this.destroyed.get()));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        getListView().setOnHierarchyChangeListener(new HierarchyChangeListener(this));

        try {

            if (this.destroyed != null) {
                this.destroyed.set(false);
            }
            this.progressDialog = new ThemedProgressDialog(this);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setMessage(getString(R.string.account_signin_progress_loading));
            this.progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
            this.progressDialog.show();

            ContactsLoadTask task = new ContactsLoadTask(this);
            task.execute(new Context[] {this});
        } catch (Exception e) {
            Log.e("ZWOOSHI-LOG", "Problem creating activity", e);
        }

        ThemeUtils.applyRtlToWindow(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.destroyed != null) {
            this.destroyed.set(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.progressDialog.dismiss();
        if (this.paused != null) {
            this.paused.set(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.paused != null) {
            // A load that ended while paused was dropped by ContactsLoadTask, so it starts again.
            if (this.paused.getAndSet(false) && this.contacts == null) {
                this.progressDialog.show();
                new ContactsLoadTask(this).execute(new Context[] {this});
            }
        }
    }
}
