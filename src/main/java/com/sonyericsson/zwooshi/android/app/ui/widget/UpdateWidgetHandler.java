/*
 * Handles the messages posted to the widget worker's looper. Negative what codes are commands: -1
 * tries to stop the service, -6 quits the looper, -4 resets preferences, cleans caches and starts
 * a sync, -3 checks whether a contact still exists, and -5 updates the contacts provider. Any
 * other what value is an app widget id to redraw through the matching WidgetTarget. A nonzero arg1
 * records the service start id. Every message except -1 and -6 ends by rescheduling the -1 stop
 * attempt 60 seconds later, so the service stays alive while messages keep arriving.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FacebookContactFetcher;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook.FacebookPictureCache;

final class UpdateWidgetHandler extends Handler {

    private UpdateWidgetWorker worker;

    UpdateWidgetHandler(UpdateWidgetWorker worker) {
        super();
        this.worker = worker;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // arg1 of 0 leaves the stored start id unchanged.
        if (msg.arg1 != 0) {
            worker.startId = msg.arg1;
        }

        // -1: try to stop the service
        if (msg.what == -1) {
            // stopSelfResult fails when the service has received a newer start request than
            // worker.startId. In that case the pending stop messages are cleared and a new attempt
            // is queued in 60 seconds.
            if (!worker.service.stopSelfResult(worker.startId)) {
                // Stopping failed, check again later.
                removeMessages(-1);
                worker.getHandler().sendEmptyMessageDelayed(-1, 60000L);
            }
            return;
        } else if (msg.what == -6) {
            // -6: quit the looper
            getLooper().quit();
            return;
        } else if (msg.what == -4) {
            // Resets show_contact_name to true only if the key is already stored, then notifies of
            // contact changes, clears the Facebook caches and storage, and starts a sync.
            final UpdateWidgetService service = worker.service;
            final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(service);

            // Reset "show_contact_name" to true if it has been stored
            if (preferences.contains("show_contact_name")) {
                preferences.edit()
                        .putBoolean("show_contact_name", true)
                        .commit();
            }

            WidgetHelper.notifyContactsChanged(service);

            // Clean up resources.
            FacebookPictureCache.deleteOldPictures(service);
            FacebookContactFetcher.deleteCache(service);
            ZwooshiApplication.getInstance(service).getStorage().onStatusChanged();

            // Start a sync
            ZwooshiApplication.getInstance(service).startSyncService();

        } else if (msg.what == -3) {
            // -3: update widgets if the contact behind the given lookup uri is gone
            String contactLookupUri =
                    msg.getData().getString(
                            "contact_lookup_uri");

            if (contactLookupUri != null) {
                Uri uri = Uri.parse(contactLookupUri);
                if (uri != null) {
                    ContentResolver contentResolver = worker.service.getContentResolver();

                    // Takes the trailing id of the given URI and checks whether a contact with
                    // that id still resolves. For example, a URI ending in /42 is checked as
                    // Contacts/42/data.
                    long contactId = ContentUris.parseId(uri);
                    Uri validateLookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    validateLookupUri = Uri.withAppendedPath(validateLookupUri,
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                    Uri result = null;
                    try {
                        // If the lookup throws, the provider is refreshed and all widgets redrawn
                        // here. Because result then stays null, the check below redraws them
                        // again.
                        result = ContactsContract.Contacts.lookupContact(contentResolver, validateLookupUri);
                    } catch (Exception e) {
                        WidgetHelper.updateContactsProvider(worker.service);
                        worker.service.updateWidgets(
                                worker.service.collectWidgetIds());
                    }
                    // A null result means the contact could not be found, so listeners are
                    // notified and every widget is redrawn.
                    boolean contactGone = result == null;

                    if (contactGone) {
                        WidgetHelper.notifyContactsChanged(worker.service);
                        // Update widgets
                        worker.service.updateWidgets(
                                worker.service.collectWidgetIds());
                    }
                }
            }
        } else if (msg.what == -5) {
            WidgetHelper.updateContactsProvider(worker.service);
        } else {
            // Any other what value is treated as an app widget id.
            final int appWidgetId = msg.what;

            // Drops queued updates for the same widget id, since this pass already redraws it.
            removeMessages(appWidgetId);

            final AppWidgetProviderInfo info =
                    AppWidgetManager.getInstance(worker.service).getAppWidgetInfo(appWidgetId);

            if (info != null) {
                final String name = info.provider.getClassName();
                // The provider class name picks the WidgetTarget from the service's
                // widgetProviders. A widget whose provider is not registered is only logged.
                if (worker.service.widgetProviders.containsKey(name)) {
                    final WidgetTarget updater = (WidgetTarget) worker.service.widgetProviders.get(name);
                    final long time = System.currentTimeMillis();
                    updater.setWidgetId(appWidgetId);
                    final long delta = System.currentTimeMillis() - time;
                    String message = "- Updated widget with id " + appWidgetId + ". (" + delta
                            + " ms)";
                } else {
                    Log.w("ZWOOSHI-LOG", "Could not find updator for class name'" + name
                            + "\'");
                }
            }
        }

        // Delayed shutdown to speed up service creation if things happen in intervals and
        // service might not have been shut down.
        removeMessages(-1);
        worker.getHandler().sendEmptyMessageDelayed(-1, 60000L);
    }
}
