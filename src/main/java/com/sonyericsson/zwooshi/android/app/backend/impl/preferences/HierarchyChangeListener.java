package com.sonyericsson.zwooshi.android.app.backend.impl.preferences;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.zwooshi.support.ThemeUtils;

/**
 * Listener for manage contacts' list layout changes.
 */
final class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

    /** A reference to the activity. */
    private ContactsManagerActivity activity;

    /**
     * Creates a new {@link HierarchyChangeListener} instance.
     * @param activity The manage-contacts activity.
     */
    HierarchyChangeListener(final ContactsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildViewAdded(final View parent, final View child) {
        if (child instanceof ViewGroup) {
            ThemeUtils.applyRtlRecursive((ViewGroup) child);
        }
    }

    @Override
    public void onChildViewRemoved(final View parent, final View child) {
        // Nothing to do here.
    }
}
