/*
 * Shows a Toast by sending an explicit broadcast to this same receiver class. show packs the text
 * and duration into extras, and onReceive reads them back.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Displays a Toast on the screen by way of a broadcast.
 *
 */
public class Toaster extends BroadcastReceiver
{
    public @Override void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // The extra keys must match those written in show; the duration int goes straight to
        // Toast.makeText.
        Toast.makeText(context, bundle.getString("toastText"), bundle.getInt("toastDuration")).show();
    }
    
    public static void show(Context context, String text, int duration)
    {
        Intent intent = new Intent(context, Toaster.class);
        intent.putExtra("toastText", text);
        intent.putExtra("toastDuration", duration);
        context.sendBroadcast(intent);
    }
}
