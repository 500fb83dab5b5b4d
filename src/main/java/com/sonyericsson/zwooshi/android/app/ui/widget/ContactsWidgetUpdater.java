/*
 * Builds the RemoteViews for a contacts home-screen widget and pushes them to AppWidgetManager
 * when setWidgetId is called. setWidgetId calls buildUpdate. That method queries up to a
 * per-widget number of contacts and picks a layout by widget index and text direction. It then
 * wires a click PendingIntent into each filled button slot and lets the subclass fill the views.
 * Last, it adds the first-run or new-version overlay and hands the result to an optional
 * RemoteViewsUpdater. Subclasses supply getButtonIndexes, which maps a contact's position to a
 * slot, and populateViews, which may use getContactViews and setContactViews for each contact.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.support.ThemeUtils;
import com.sonyericsson.zwooshi.support.cursor.CursorQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the widget index chosen at construction, which selects entries from the widgetLayoutIds,
 * widgetLayoutIdsRTL and widgetNumberOfContacts resource arrays, so it must be a valid index into
 * each of them.
 */
public abstract class ContactsWidgetUpdater implements WidgetTarget{

    /**
     * The image, name and overlay id arrays run in parallel: entry i of each belongs to the same
     * one of the 12 contact slots, and getContactViews reads all three with one slot index.
     */
    private static final int[] imageIds = new int[]{
            R.id.img_contact_1, R.id.img_contact_2, R.id.img_contact_3, R.id.img_contact_4,
            R.id.img_contact_5, R.id.img_contact_6, R.id.img_contact_7, R.id.img_contact_8,
            R.id.img_contact_9, R.id.img_contact_10, R.id.img_contact_11, R.id.img_contact_12
    };

    private static final int[] nameIds = new int[]{
            R.id.name_contact_1, R.id.name_contact_2, R.id.name_contact_3, R.id.name_contact_4,
            R.id.name_contact_5, R.id.name_contact_6, R.id.name_contact_7, R.id.name_contact_8,
            R.id.name_contact_9, R.id.name_contact_10, R.id.name_contact_11, R.id.name_contact_12
    };

    private static final int[] overlayIds = new int[]{
            R.id.overlay_contact_1, R.id.overlay_contact_2, R.id.overlay_contact_3,
            R.id.overlay_contact_4, R.id.overlay_contact_5, R.id.overlay_contact_6,
            R.id.overlay_contact_7, R.id.overlay_contact_8, R.id.overlay_contact_9,
            R.id.overlay_contact_10, R.id.overlay_contact_11, R.id.overlay_contact_12
    };

    /**
     * Used for the photo queries, the notification preferences, AppWidgetManager and the
     * RemoteViewsUpdater callback. The context passed to buildUpdate is used for layout,
     * resources and intents.
     */
    private Context context;
    private Class providerClass;
    private int widgetIndex;
    /**
     * Supplies the broadcast action fired by the settings icon.
     */
    private AccountProviderInfo actionProvider;
    /**
     * The service started when the user taps the notification overlay.
     */
    private Class serviceClass;
    private ContactIntents contactIntents;
    private RemoteViewsUpdater updateListener;

    /**
     * Constructor.
     *
     * @param context
     *            the context
     * @param providerClass
     *            a class extending AppWidgetProvider
     * @param widgetIndex
     *            the index for this widget, should match the index in the array in values...
     * @param updateListener
     *            for customization of remote view before drawing
     */
    public ContactsWidgetUpdater(final Context context,
            final Class providerClass,
            int widgetIndex,
            AccountProviderInfo actionProvider,
            Class serviceClass,
            ContactIntents contactIntents,
            RemoteViewsUpdater updateListener) {
        // These checks run only when assertions are enabled; otherwise a null context or provider
        // class fails later, in setWidgetId or buildUpdate.
        assert context != null;
        assert providerClass != null;
        this.context = context;
        this.widgetIndex = widgetIndex;
        this.providerClass = providerClass;
        this.actionProvider = actionProvider;
        this.serviceClass = serviceClass;
        this.contactIntents = contactIntents;
        this.updateListener = updateListener;
    }

    /**
     * Reads contact info from content provider and returns a remote view with the current app
     * widget appearance.
     *
     * @param context
     *            is the context
     * @param appWidgetProviderClass
     *            is the class extending AppWidgetProvider
     * @return a remote view with the appearance that is desired for the app widget
     */
    private RemoteViews buildUpdate(Context context, Class appWidgetProviderClass) {
        RemoteViews views = null;

        String message = "buildUpdate() called on "
                + getClass().getSimpleName()
                + " with appWidgetProviderClass = "
                + appWidgetProviderClass.getSimpleName();

        List<Contact> contacts;

        // get data to write into the app widget
        final int maxContacts = this.getContactCount(context);
        // The query asks the provider for maxContacts rows, and the collector stops once that many
        // valid contacts are gathered, so the list never holds more than maxContacts entries.
        contacts = queryDatabase(context, maxContacts);

        // buildAppWidgetLayout
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The settings icon sends the settings action as a broadcast, with request code 0 and no
        // flags.
        views.setOnClickPendingIntent(R.id.settings_icon, PendingIntent.getBroadcast(context, 0,
                new Intent(actionProvider.titleBarClickAction()), 0));

        // The TypedArray is recycled in the finally block, so it is released even when the
        // subclass callbacks throw.
        TypedArray ids = context.getResources().obtainTypedArray(R.array.widgetButtonIds);
        try {
            // Every slot gets its button id through getButtonIndexes, but only slots that have a
            // contact get a click intent. For example, with maxContacts 4 and 2 contacts found,
            // slots 0 and 1 open those contacts and slots 2 and 3 keep whatever the layout
            // defines.
            for (int idIndex = 0; idIndex < maxContacts; idIndex++) {
                int buttonId = ids.getResourceId(getButtonIndexes(context)[idIndex], 0);

                if (contacts.size() > idIndex) {
                    views.setOnClickPendingIntent(
                            buttonId,
                            ContactIntents.createContactIntent(
                                    context, contacts.get(idIndex), appWidgetProviderClass));
                }
            }

            populateViews(views, context, contacts);

            // The overlay runs after populateViews so that it decides the final visibility of
            // overlay_block.
            views = addNotificationOverlay(views, contacts);

            // The listener runs last, so its changes win over everything set above.
            if (updateListener != null) {
                updateListener.update(this.context, views);
            }

        } finally {
            ids.recycle();
        }

        return views;
    }

    /**
     * Chooses the overlay from the stored last_notified_version_code, where 0 means nothing was
     * ever stored. With no contacts it stores the current new_notification_version_code and shows
     * the no-data message. As a result, a later update that finds contacts sees the codes equal
     * and hides the overlay. For example, if the list is empty and the resource code is 5, 5 is
     * stored; once contacts appear, 5 > 5 is false, so no notice is shown.
     */
    private RemoteViews addNotificationOverlay(RemoteViews views, List<Contact> contacts) {
        try {
            CharSequence showNotification = null;
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            int lastVersion =
                    preferences.getInt("last_notified_version_code", 0);

            String tag = "addNotificationOverlay " + contacts.size();
            if (contacts.isEmpty()) {
                try {
                    String rawNewVersionCode = context.getString(R.string.new_notification_version_code);
                    int newVersionCode = Integer.parseInt(rawNewVersionCode);
                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putInt("last_notified_version_code", newVersionCode)
                            .commit()) {
                        Log.w("ZWOOSHI-LOG",
                                "Could not write last notified version code setting to shared preferences.");
                    }
                } catch (NumberFormatException e) {
                    Log.w("ZWOOSHI-LOG", "Error when getting version code.", e);
                }

                views.setTextViewText(R.id.overlay_message,
                        context.getText(R.string.widget_overlay_info_no_data));
                views.setViewVisibility(R.id.overlay_block, View.VISIBLE);

            } else {
                views.setViewVisibility(R.id.overlay_block, View.GONE);

                // A stored 0 means no version was ever recorded, so the first-time notice is
                // shown. Otherwise the notice appears only when the resource code is higher, for
                // example stored 3 and resource 4.
                if (lastVersion == 0) {
                    showNotification =
                            context.getText(R.string.widget_overlay_info_first_time);

                } else if (Integer
                        .parseInt(context.getString(R.string.new_notification_version_code)) > lastVersion) {
                    showNotification = context.getText(R.string.widget_overlay_info_new_version);
                }

                // Tapping the overlay starts serviceClass with the notification_read extra set.
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
                // request code 0.
                if ((showNotification != null) && (showNotification.length() > 0)) {
                    Intent intent = new Intent(context, serviceClass);
                    intent.putExtra("com.sonyericsson.zwooshi.notification_read", true);
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    views.setTextViewText(R.id.overlay_message, showNotification);
                    views.setOnClickPendingIntent(R.id.overlay_block, pendingIntent);
                    views.setViewVisibility(R.id.overlay_block, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.overlay_block, View.GONE);
                }
            }
        } catch (Exception e) {
            Log.w("ZWOOSHI-LOG", "Error when getting last notified version.", e);
            views.setViewVisibility(R.id.overlay_block, View.GONE);
        }
        return views;
    }

    /**
     * Uses the same widgetIndex for both arrays, so the RTL and LTR arrays must line up entry for
     * entry. It returns 0 when the entry is not a resource.
     */
    private int getLayoutId(Context context) {
        TypedArray values = null;
        int index = widgetIndex;
        try {
            if (ThemeUtils.isRtl(context)) {
                values = context.getResources().obtainTypedArray(R.array.widgetLayoutIdsRTL);
            } else {
                values = context.getResources().obtainTypedArray(R.array.widgetLayoutIds);
            }
            return values.getResourceId(index, 0);
        } finally {
            if (values != null) {
                values.recycle();
            }
        }
    }

    /**
     * Reads the slot count straight from the resource array, so a widgetIndex outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    protected final int getContactCount(Context context) {
        int index = widgetIndex;
        return context.getResources().getIntArray(R.array.widgetNumberOfContacts)[index];
    }

    /**
     * Returns null when contactIndex is 12 or more. Otherwise it maps contactIndex through
     * getButtonIndexes and takes the image, name and overlay ids of that slot.
     */
    protected final ContactViewIds getContactViews(Context context, int contactIndex) {
        ContactViewIds viewIds = null;

        if (contactIndex < imageIds.length
                && contactIndex < nameIds.length
                && contactIndex < overlayIds.length) {
            int index = getButtonIndexes(context)[contactIndex];
            viewIds = new ContactViewIds();
            viewIds.imageViewId = imageIds[index];
            viewIds.nameViewId = nameIds[index];
            viewIds.overlayViewId = overlayIds[index];
        }

        return viewIds;
    }

    /**
     * The limit goes to the provider as the "max" query parameter. The ContactsCursorCollector
     * also stops at contactCount, because rows without an id or an accepted name are skipped and
     * don't count.
     */
    private List<Contact> queryDatabase(Context context, int contactCount) {
        List<Contact> contacts = new ArrayList<Contact>();
        String limit = String.valueOf(contactCount);

        // Query contacts using the given context's ContentResolver
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                ZwooshiApplication.getInstance(context).getPlatform().getContactsProvider().getAllUri()
                        .buildUpon().appendQueryParameter("max", limit).build(),
                null,
                null,
                null,
                null);

        CursorQuery.query(cursor, new ContactsCursorCollector(contactIntents, contacts, contactCount));
        return contacts;
    }

    @Override
    public final Class getWidgetClass() {
        return providerClass;
    }

    /**
     * Builds and sends the full widget view for one widget id. When AppWidgetManager has no info
     * for the id, it only logs and does not build or push anything.
     */
    @Override
    public final void setWidgetId(final int appWidgetId) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);

        if (info == null) {
            Log.w("ZWOOSHI-LOG", "AppWidgetProviderInfo is null for appWidgetId '" + appWidgetId + "\u0344'.");
        } else {
            final String name = info.provider.getClassName();
            // The view is always built with the providerClass from the constructor. The provider
            // name read from info is used only in the log message.
            RemoteViews views = buildUpdate(context, providerClass);

            if (views != null) {
                manager.updateAppWidget(appWidgetId, views);
                String message = "Update sent to app widget with id " + appWidgetId + ".";
            } else {
                Log.w("ZWOOSHI-LOG", "No remote view for widget '" + name + "'");
            }
        }
    }

    /**
     * Must return, for each contact position, a slot index below 12. That index is used both for
     * widgetButtonIds and for the image, name and overlay id arrays.
     */
    protected abstract int[] getButtonIndexes(Context context);

    protected abstract void populateViews(RemoteViews views, Context context, List contacts);

    /**
     * Shows the contact's photo in the image view, or the default image together with the given
     * text in the text view when no photo can be displayed.
     *
     * @param contact
     *            the Contact object of desired contact
     * @param nameId
     *            resource ID for text view
     * @param imageId
     *            resource ID for image view
     * @param views
     *            the remote views to update
     * @param actionProviderName
     *            text shown when no photo is displayed
     */
    protected final void setContactViews(final Contact contact,
                                         final int nameId,
                                         final int imageId,
                                         final RemoteViews views,
                                         final String actionProviderName) {
        // With no photo URI the default image is shown. Otherwise the photo URI is queried, and
        // PhotoTypeCursorHandler decides from the cursor whether the photo is shown, starting from
        // false.
        boolean shouldDisplayPhoto = false;
        Uri contactPhotoUri = contact.getPhotoUri();

        // No photo uri for this contact
        if (contactPhotoUri == null) {
            shouldDisplayPhoto = false;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            final Cursor c = contentResolver.query(contactPhotoUri, null, null, null, null);
            shouldDisplayPhoto = (Boolean) CursorQuery.query(c, new PhotoTypeCursorHandler(
                    this, false));
        }

        // Update with image or name
        if (shouldDisplayPhoto) {
            views.setImageViewUri(imageId, contact.getPhotoUri());
        } else {
            views.setImageViewResource(imageId, R.drawable.defaultcontact_shared);
        }
        views.setViewVisibility(imageId, View.VISIBLE);

        // The text appears only together with the default image. In every other case the name view
        // is INVISIBLE, which hides it but keeps its space in the layout.
        if (actionProviderName != null && !shouldDisplayPhoto) {
            views.setTextViewText(nameId, actionProviderName);
            views.setViewVisibility(nameId, View.VISIBLE);
        } else {
            views.setViewVisibility(nameId, View.INVISIBLE);
        }
    }
}
