/*
 * Writes the app name, upper-cased, into the label_title view of a widget. WidgetClassMapFactory
 * passes it to each WidgetRowsUpdater as the header updater.
 */
package com.sonyericsson.androidapp.smart.app.backend.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.ui.widget.RemoteViewsUpdater;

public final class WidgetLabelUpdater implements RemoteViewsUpdater {
    @Override
    public final void update(Context context, RemoteViews drawing) 
    { 
        drawing.setTextViewText(R.id.label_title, context.getString(R.string.app_name).toUpperCase());
    }
}
