package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simply responds to all Intents that the widgets may have received to be updated, and passes
 * them on to {@link UpdateWidgetService}.
 */
public class UpdateWidgetsReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // forward the extras of the received intent to the service
        final Intent serviceIntent = new Intent(context, UpdateWidgetService.class);
        if (intent != null)
        {
            serviceIntent.replaceExtras(intent.getExtras());
        }
        String name = getClass().getSimpleName();
        final String message = name + ": Sending an intent to " + UpdateWidgetService.class.getSimpleName();
        context.startService(serviceIntent);
    }
}
