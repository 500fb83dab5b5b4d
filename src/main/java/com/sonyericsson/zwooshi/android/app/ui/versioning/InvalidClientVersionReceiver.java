package com.sonyericsson.zwooshi.android.app.ui.versioning;

import org.apache.commons.lang3.StringUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.androidapp.smart.R;

/**
 * Receiver responsible for handling the case when the in-use client app is no longer valid, i.e.
 * when the client is too old to be used. It shows a notification to the user.
 */
public class InvalidClientVersionReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Don't let runtime errors escape.
        try
        {
            //We'll show a simple notification. If the client supplied a uri, the notification
            //opens it; otherwise no intent is given.
            String clientUri = intent.getStringExtra("com.sonyericsson.zwooshi.client_uri");

            //use any strings supplied by the client, if possible, otherwise, try to use
            //the generic, built-in ones.
            String tickerText =
                intent.getExtras().getString("com.sonyericsson.zwooshi.user_message_ticker");
            String contentTitle =
                intent.getExtras().getString("com.sonyericsson.zwooshi.user_message_title");
            String contentText =
                intent.getExtras().getString("com.sonyericsson.zwooshi.user_message_text");

            //these may be null, in this case we will use the generic ones.
            if (tickerText == null)
            {
                tickerText = context.getString(R.string.notification_client_outdated_ticker);
            }
            if (contentTitle == null)
            {
                contentTitle = context.getString(R.string.notification_client_outdated_title);
            }
            if (contentText == null)
            {
                contentText = context.getString(R.string.notification_client_outdated_description);
            }

            Notification notification = new Notification(R.drawable.icon_shared, tickerText, System.currentTimeMillis());
            Intent launchIntent = null;
            if (!StringUtils.isEmpty(clientUri))
            {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientUri));
            }
            PendingIntent pendingIntent = launchIntent != null ? PendingIntent.getActivity(context, 0, launchIntent, 0) : null;
            notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                notificationManager.notify(2, notification);
            }
        }
        catch (RuntimeException re)
        {
            Log.w("UpdateClient", "Error when creating notification for invalid client.", re);
        }
    }
}
