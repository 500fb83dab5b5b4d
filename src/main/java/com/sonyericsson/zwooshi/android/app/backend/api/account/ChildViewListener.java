/*
 * Applies ThemeUtils RTL handling to each ViewGroup added as a row of the settings list, walking
 * down into its children. Plain View rows and removals are ignored.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.account;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.zwooshi.support.ThemeUtils;

/**
 * Listener to be attached to the listview.
 */
final class ChildViewListener implements ViewGroup.OnHierarchyChangeListener {

    private AccountSettingsActivity activity;

    ChildViewListener(final AccountSettingsActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onChildViewAdded(final View parent, final View child) {
        if (child instanceof ViewGroup) {
            ThemeUtils.applyRtlRecursive((ViewGroup) child);
        }
    }

    @Override
    public void onChildViewRemoved(final View parent, final View child) {
    }

}
