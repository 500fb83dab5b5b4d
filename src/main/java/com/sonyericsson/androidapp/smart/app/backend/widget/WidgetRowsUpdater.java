/*
 * Fills the contact slots of a contacts widget, with the base class supplying the slot count, the
 * view ids and the contact binding. For each slot it either binds the contact at the same list
 * index and shows that slot's overlay, or hides the overlay and shows an empty-frame image. The
 * empty frame for a slot is found through a slot-order array, chosen by text direction, that
 * indexes the widgetEmptyFramesIds resource array.
 */
package com.sonyericsson.androidapp.smart.app.backend.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.contact.Contact;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactIntents;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactViewIds;
import com.sonyericsson.zwooshi.android.app.ui.widget.ContactsWidgetUpdater;
import com.sonyericsson.zwooshi.android.app.ui.widget.RemoteViewsUpdater;
import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.List;

public final class WidgetRowsUpdater extends ContactsWidgetUpdater {
    private final int[] indexLookup;
    private final int[] rtlIndexLookup;
    
    public WidgetRowsUpdater(Context context, Class providerClass, int widgetIndex, AccountProviderInfo actionProvider,
            Class serviceClass, ContactIntents contactIntents, RemoteViewsUpdater updateListener, int[] buttonOrder, 
            int[] rtlButtonOrder) 
    {
        super(context, providerClass, widgetIndex, actionProvider, serviceClass, contactIntents, updateListener);
        // Cloned so that later changes to the caller's arrays do not alter the slot order.
        this.indexLookup = buttonOrder.clone();
        this.rtlIndexLookup = rtlButtonOrder.clone();
    }


    @Override
    protected final void populateViews(RemoteViews views, Context context, List contacts) {
        int[] buttonOrder = getButtonIndexes(context);
        
        // The TypedArray must be recycled after use; the finally block does so even if a binding
        // call throws.
        TypedArray emptyFrames = context.getResources().obtainTypedArray(R.array.widgetEmptyFramesIds);
        try {
            for (int contactViewNr = 0; contactViewNr < getContactCount(context); contactViewNr++) 
            {    
                // A null result means no views exist for this slot; it is logged with a 1-based
                // slot number and skipped.
                ContactViewIds buttonWidgetIds = getContactViews(context, contactViewNr);
                if (buttonWidgetIds == null) 
                {
                    Log.e("ZWOOSHI-LOG", "Potential error in code! Button does not exist: " + (contactViewNr + 1));
                } else {
                    int imgViewId = buttonWidgetIds.imageViewId;
                    int nameViewId = buttonWidgetIds.nameViewId;
                    int overlayId = buttonWidgetIds.overlayViewId;
                    // The order array must hold at least getContactCount entries, or this throws.
                    // Example: with order {2,0,1}, slot 0 uses the frame at index 2; the result is
                    // 0 if that entry has no resource.
                    int emptyImageId = emptyFrames.getResourceId(buttonOrder[contactViewNr], 0);
                     
                    // Three contacts on four slots fill slots 0 to 2, and slot 3 shows its empty
                    // frame.
                    if (contacts.size() > contactViewNr) 
                    {
                        Contact contact = (Contact) contacts.get(contactViewNr);
                        setContactViews(contact, nameViewId, imgViewId, views, contact.getName().getDisplayName());
                        views.setViewVisibility(emptyImageId, View.GONE);
                        views.setViewVisibility(overlayId, View.VISIBLE);
                    } else {
                        views.setViewVisibility(overlayId, View.GONE);
                        views.setViewVisibility(emptyImageId, View.VISIBLE);
                    }                 
                }
            }
        } finally {
            emptyFrames.recycle();
        }
    }
    
    @Override
    protected final int[] getButtonIndexes(Context context) {
        boolean isRtl = ThemeUtils.isRtl(context);
        return isRtl ? rtlIndexLookup: indexLookup;
    }
}
