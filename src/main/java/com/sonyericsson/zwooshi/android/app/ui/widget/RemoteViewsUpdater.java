package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Interface for performing an update on a remote view before it is passed to the AppWidgetManager.
 */
public interface RemoteViewsUpdater {

    /**
     * Updates a remote view.
     *
     * @param context
     *            a Context object
     * @param views
     *            the RemoteViews object
     */
    void update(Context context, RemoteViews views);

}
