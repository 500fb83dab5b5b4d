/*
 * Answers widget questions for the app: which of its own receivers are app widget providers, and
 * whether any of them has placed instances. It also queries the contacts content so that it
 * refreshes after a change. The receiver list is read once from the package manager and kept in a
 * static field for the life of the process.
 */
package com.sonyericsson.zwooshi.android.app.backend.api;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.impl.contact.ContactsProviderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to provide static convenience methods to the widget.
 */
public final class WidgetHelper {

    /**
     * Filled on first use by getWidgetReceivers and never refreshed. It holds ComponentName
     * entries.
     */
    private static List widgetReceivers;

    /**
     * Find out whether the Zwooshi application has at least one active widget.
     *
     * @param context application context
     *
     * @return boolean true if there is at least one active widget
     *         for the Zwooshi application, false otherwise
     */
    public static boolean hasActiveWidgets(final Context context) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List receivers = getWidgetReceivers(context);
        // Returns at the first receiver that has one or more widget ids. An empty receiver list
        // gives false.
        for (Object o : receivers) {
            ComponentName name = (ComponentName) o;

            final int[] ids = manager.getAppWidgetIds(name);
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies that the contacts have changed.
     *
     * @param context The application context
     */
    public static void notifyContactsChanged(Context context) {
        //trigger update
        context.getContentResolver().query(ZwooshiApplication.getInstance(context).getPlatform().getUris().clearCacheUri(), null, null, null, null);
        // After the contact-image provider's cache is cleared, the contacts provider is cleared
        // through updateContactsProvider as well.
        updateContactsProvider(context);
    }

    /**
     * Updates the contacts provider.
     */
    public static void updateContactsProvider(Context context) {
        ContactsProviderBase.clearCache(context.getContentResolver(),
                ZwooshiApplication.getInstance(context).getPlatform().getContactsProvider());
    }

    /**
     * Get all components that try to present themselves as app widgets using our meta-data value.
     *
     * @param context The application context
     *
     * @return A list of components
     */
    private static List getWidgetReceivers(Context context) {
        if (widgetReceivers == null) {
            final List components = new ArrayList();
            try {
                final PackageManager pm = context.getPackageManager();
                // GET_RECEIVERS fills info.receivers, and GET_META_DATA fills each receiver's
                // metaData. Without the second flag, no receiver would match below.
                final PackageInfo info = pm.getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_RECEIVERS
                                | PackageManager.GET_META_DATA);
                if (info.receivers != null) {
                    for (ActivityInfo act : info.receivers) {
                        // Only receivers that declare the android.appwidget.provider meta-data key
                        // count. Null entries and entries without meta-data are skipped.
                        if (act != null && act.metaData != null
                                && act.metaData.containsKey("android.appwidget.provider")) {
                            components.add(new ComponentName(context, act.name));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ZWOOSHI-LOG", "Error when getting our own package. This should normally never happen.", e);
            }
            // The list is stored even after a lookup failure, so an empty list stays cached and
            // hasActiveWidgets returns false for the rest of the process.
            widgetReceivers = components;
        }
        return widgetReceivers;
    }
}
