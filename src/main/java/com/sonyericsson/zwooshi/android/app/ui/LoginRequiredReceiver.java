/*
 * Relays a broadcast that names an account provider by key, either by posting a notification or by
 * opening that provider's activity. When the action equals the platform's login-required action,
 * it posts a notification whose tap sends an explicit broadcast back to this receiver. That
 * broadcast has no action, so it takes the else branch and starts the provider's activity with the
 * same extras. Broadcasts with a blank key or an unknown provider are logged and dropped.
 */
package com.sonyericsson.zwooshi.android.app.ui;

import org.apache.commons.lang3.StringUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.AccountProvider;
import com.sonyericsson.zwooshi.android.app.backend.impl.account.ProviderState;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

/**
 * Simple receiver that relays login-required broadcasts to the {@link AccountProvider} named in
 * the intent, either by showing a notification or by starting the provider's activity.
 */
public class LoginRequiredReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String providerKey = intent.getStringExtra("remote_account_provider");
        // isBlank rejects null, empty and whitespace-only keys alike.
        if (StringUtils.isBlank(providerKey))
        {
            Log.w("ZWOOSHI-LOG", "Ignoring LoginRequiredReceiver broadcast because of missing EXTRA_REMOTE_ACCOUNT_PROVIDER_KEY.");
            return;
        }

        final ZwooshiApplication app = ZwooshiApplication.getInstance(context);
        final AccountProviderInfo info =  app.getPlatform().getActions();

        final AccountProvider provider = app.getAccountProvider(providerKey);

        // An unrecognised key is dropped rather than falling back to any default provider.
        if (provider == null)
        {
            Log.w("ZWOOSHI-LOG", "Ignoring LoginRequiredReceiver broadcast because we couldn't find provider with key '" + providerKey + "'.");
            return;
        }
        // show a notification that broadcasts the event further to this receiver when clicked
        if (info.loginRequiredAction().equals(intent.getAction()))
        {
            // Ticker, title and message all come from string resource ids held by the provider's
            // current state.
            ProviderState providerState = provider.getState();

            String tickerText = context.getString(providerState.tickerTextId);
            CharSequence titleText = context.getString(providerState.titleTextId);
            CharSequence messageText = context.getString(providerState.messageTextId);

            Notification notification = new Notification(R.drawable.icon_shared, tickerText, System.currentTimeMillis());
            // Explicit component and no action, so the click's broadcast reaches the else branch
            // below.
            Intent launchIntent = new Intent(context, LoginRequiredReceiver.class);
            launchIntent.putExtra("remote_account_provider", provider.getKey());
            // The incoming extras are copied after the key, and they already contain the same key.
            // getExtras is non-null here because the key extra was present.
            launchIntent.putExtras(intent.getExtras());
            // With request code 0 and FLAG_UPDATE_CURRENT, a later notification replaces the
            // extras of the existing pending intent, so a click delivers the most recent provider
            // key.
            notification.setLatestEventInfo(context, titleText, messageText, PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Auto-cancel removes the notification once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // The fixed id 128 means a new login-required notification replaces the earlier
                // one, even when it is for another provider.
                notificationManager.notify(128, notification);
            }
        }

        // otherwise launch the provider's activity
        else
        {
            final Intent activityIntent = new Intent();
            activityIntent.setClassName(context, provider.getActivityClassName());
            activityIntent.putExtras(intent.getExtras());
            // NEW_TASK is required because the activity is started from a receiver's context, not
            // from an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }

    }
}
