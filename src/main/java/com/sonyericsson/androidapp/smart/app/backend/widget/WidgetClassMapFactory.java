/*
 * Builds a new map on each call, from the class name of each contacts widget size (one, two and
 * four rows) to a WidgetRowsUpdater set up for that widget. All three updaters share one
 * ContactIntents and one WidgetLabelUpdater. Each updater also gets its own pair of slot-order
 * arrays read from resources, one for left-to-right and one for right-to-left layouts.
 */
package com.sonyericsson.androidapp.smart.app.backend.widget;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ProviderLookup;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactIntents;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetFourRows;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetOneRow;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetTwoRows;
import com.sonyericsson.zwooshi.android.app.ui.widget.RemoteViewsUpdater;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

import java.util.HashMap;
import java.util.Map;

public final class WidgetClassMapFactory implements ProviderLookup {
    /**
     * Passed unchanged to every updater this factory creates.
     */
    private final AccountProviderInfo actionProvider;

    public WidgetClassMapFactory(AccountProviderInfo actionProvider) {
        this.actionProvider = actionProvider;
    }
    
    @Override
    public final Map findProviders(Context context, Class serviceClass) 
    {
        // One instance of each is shared by all three updaters rather than built per widget.
        ContactIntents intents = new ContactIntents();
        RemoteViewsUpdater labelUpdater = new WidgetLabelUpdater();
        
        Map widgetTargets = new HashMap();
        Resources resources = context.getResources();
        // Keys are fully qualified class names, so lookups must use getName() of the widget class.
        // The third argument, 0, 1 or 2, reaches the base class as widgetIndex.
        widgetTargets.put(ContactsWidgetOneRow.class.getName(),
            new WidgetRowsUpdater(context, ContactsWidgetOneRow.class, 0, actionProvider, serviceClass, intents, labelUpdater, 
                resources.getIntArray(R.array.widget_1row_index_lookup), resources.getIntArray(R.array.widget_1row_rtl_index_lookup))); 
        widgetTargets.put(ContactsWidgetTwoRows.class.getName(),
            new WidgetRowsUpdater(context, ContactsWidgetTwoRows.class, 1, actionProvider, serviceClass, intents, labelUpdater,
                resources.getIntArray(R.array.widget_2row_index_lookup), resources.getIntArray(R.array.widget_2row_rtl_index_lookup)));
        widgetTargets.put(ContactsWidgetFourRows.class.getName(),
            new WidgetRowsUpdater(context, ContactsWidgetFourRows.class, 2, actionProvider, serviceClass, intents, labelUpdater,
                resources.getIntArray(R.array.widget_4row_index_lookup), resources.getIntArray(R.array.widget_4row_rtl_index_lookup))); 
        return widgetTargets;
    }
}
