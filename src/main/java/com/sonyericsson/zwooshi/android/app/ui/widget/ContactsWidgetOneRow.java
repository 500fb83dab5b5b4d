package com.sonyericsson.zwooshi.android.app.ui.widget;

/**
 * Receives broadcasted messages from Android's AppWidgetManager and forwards
 * them to the updater service.
 */
public class ContactsWidgetOneRow extends ContactsWidgetBase
{
    @Override
    protected final Class getWidgetClass()
    {
        return getClass();
    }
}
