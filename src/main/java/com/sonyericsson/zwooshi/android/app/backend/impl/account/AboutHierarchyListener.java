/*
 * Applies right-to-left handling to every view group added to the watched view, so rows the about
 * list creates later get the same treatment as the window.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.zwooshi.support.ThemeUtils;

/**
 * The about hierarchy listener.
 */
final class AboutHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private AboutActivity activity;

    /**
     * Constructor.
     * @param activity The AboutActivity instance.
     */
    AboutHierarchyListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Added children that are not view groups are left as they are.
        if (child instanceof ViewGroup) {
            ThemeUtils.applyRtlRecursive((ViewGroup) child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Do Nothing
    }
}
