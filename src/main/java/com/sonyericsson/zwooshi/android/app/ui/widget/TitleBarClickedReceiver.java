/*
 * Handles a click on a widget title bar by opening one of three screens. Account settings open
 * when app.getDataFacade().getCount() is 2 or 3. Otherwise the about screen opens when the
 * application is not available, and an AddAccountTask runs when it is.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.account.AccountSettingsActivity;
import com.sonyericsson.zwooshi.android.app.backend.api.util.Toaster;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AboutActivity;

/**
 * Our handler for when the user clicks on a title bar item. Take appropriate action when the user
 * clicks on the title bar of a widget.
 */
public class TitleBarClickedReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ZwooshiApplication app = ZwooshiApplication.getInstance(context);

        // Counts 2 and 3 share the settings branch; every other value falls through to the
        // availability check below.
        switch (app.getDataFacade().getCount())
        {
            case 2:
            case 3:
            {
                //Launch the account settings.
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(context, AccountSettingsActivity.class);
                // NEW_TASK is needed because a receiver's context has no activity task to start
                // into.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the settings screen cannot start, a toast is shown and the method returns,
                // without trying the about screen or the add-account task.
                try
                {
                    context.startActivity(settingsIntent);
                    return;
                }
                catch (Exception e)
                {
                    Log.w("ZWOOSHI-LOG", "Could not launch ACCOUNT_SYNC_SETTINGS, because no Activity could handle it.");
                    Toaster.show(context,
                        context.getText(R.string.account_settings_sync_settings_not_found).toString(),
                        Toast.LENGTH_LONG);
                    return;
                }
            }
            default:
                break;
        }

        // Reached only for counts other than 2 and 3.
        if (!app.getAvailability().isAvailable(context))
        {
            Intent aboutIntent = new Intent(context, AboutActivity.class);
            aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(aboutIntent);
        }
        else
        {
            // The task is started here and not awaited.
            new AddAccountTask(context).execute();
        }
    }
}
