package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.WidgetHelper;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.contacts.ContactsEditedService;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

/**
 * Represents the common functionality of all the providers for our widgets.
 */
public abstract class ContactsWidgetBase extends AppWidgetProvider
{
    private ContactIntents contactIntents = new ContactIntents();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        final ZwooshiApplication app = ZwooshiApplication.getInstance(context);
        final AccountProviderInfo info = app.getPlatform().getActions();
        if (info.pickContactAction().equals(intent.getAction()))
        {
            String lookupKey =
                intent.getStringExtra("com.sonyericsson.zwooshi.lookupkey");

            ContactsUpdateTask updater = new ContactsUpdateTask(this, context);
            updater.execute(lookupKey);

            Rect bounds = intent.getSourceBounds();
            Uri uri = intent.getData();
            try
            {
                int mode = context.getResources().getInteger(R.integer.quick_contact_mode);
                String message = "Showing quick contact selector with size " + mode + ".";
                ContactsContract.QuickContact.showQuickContact(context, bounds, uri, mode, null);
            }
            catch (Exception e)
            {
                try
                {
                    //For some reason we couldn't show quick contact. Try to launch the regular
                    //detail view.
                    final Intent startWidget = new Intent(Intent.ACTION_VIEW);
                    startWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startWidget.setData(uri);
                    context.startActivity(startWidget);
                }
                catch (Exception e2)
                {
                    Log.e("ZWOOSHI-LOG", "Error showing contact detail.", e2);
                }
            }

            //update widgets (if not removed)
            Intent updateWidgetIntent =
                new Intent("com.sonyericsson.zwooshi.UPDATE_WIDGETS_IF_CONTACT_IS_GONE", uri, context, UpdateWidgetService.class);
            context.startService(updateWidgetIntent);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onDisabled(Context context)
    {
        // if there are no widgets active in our application, shut down the sync service right away
        if (WidgetHelper.hasActiveWidgets(context))
        {
            return;
        }
        String tag = getClass().getSimpleName();
        String message = tag + "onDisabled(): Attempting to stop " + ContactsEditedService.class.getSimpleName();

        Intent stopWatching = new Intent(context, ContactsEditedService.class);
        stopWatching.setAction("action_shutdown");
        context.startService(stopWatching);
    }

    /**
     * @return Our address book widget class for registration of widgets and managing of all widget
     *         classes at once.
     */
    protected abstract Class getWidgetClass();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        String tag = getClass().getSimpleName();
        String message =
            tag + "onUpdate(): Attempting to start " + ContactsEditedService.class.getSimpleName();

        Intent startWatching = new Intent(context, ContactsEditedService.class);
        context.startService(startWatching);

        // if there is no valid array of appWidgetIds for us to consume, get them all.
        if (appWidgetIds == null)
        {
            appWidgetIds =
                appWidgetManager.getAppWidgetIds(new ComponentName(context, getWidgetClass()));
        }

        // now let UpdateWidgetService handle the actual update.
        Intent updateWidgetIntent = new Intent(context, UpdateWidgetService.class);
        updateWidgetIntent.putExtra("widget_ids", appWidgetIds);
        context.startService(updateWidgetIntent);
    }

}
