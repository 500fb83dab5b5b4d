/*
 * Applies the device theme to a context and sets right-to-left layout direction on view trees,
 * using reflection for platform members that may be absent. A static initializer looks up a hidden
 * ViewGroup method and a framework boolean resource id once, and every later call relies on those
 * cached results. When a lookup fails, the related feature does nothing: RTL application is
 * skipped, and isRtl returns false.
 */
package com.sonyericsson.zwooshi.support;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utilities for theming and RTL layout direction.
 */
public final class ThemeUtils {
    /**
     * Null when ViewGroup has no public setDirectionality(int), or when a SecurityException comes
     * from either lookup; applyRtlRecursive then does nothing.
     */
    private static Method setDirectionalityMethod;
    /**
     * Zero means unknown: isRtl then returns false without touching resources.
     */
    private static int rtlAlphabetResId;

    static {
        try {
            setDirectionalityMethod = ViewGroup.class.getMethod("setDirectionality", int.class);
            // Runs only if the method lookup above succeeded; if it throws a field or class error,
            // the method stays set and this id stays 0.
            rtlAlphabetResId = Class.forName("com.android.internal.R$bool").getField("alphabet_isRtl").getInt(null);
        } catch (SecurityException | NoSuchMethodException e) {
            setDirectionalityMethod = null;
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
            // Just return and leave rtlAlphabetResId as 0.
        }
    }

    /**
     * Will theme the given context.
     * @param context The context to apply the theme to.
     */
    public static void applyTheme(Context context) {
        try {
            // 34144366 is a theme resource of the device's framework extension
            String pkg = context.getResources().getResourcePackageName(34144366);
            // Only a resource from a package with the expected prefix is used as the theme; a null
            // or other package falls back to the base theme.
            if (pkg != null && pkg.startsWith("com.sonyericsson")) {
                context.setTheme(34144366);
            } else {
                // Use base Android theme as fallback
                context.setTheme(android.R.style.Theme);
            }
        } catch (Exception e) {
            // Ignore exception and use default theme
            context.setTheme(android.R.style.Theme);
        }
    }

    /**
     * Apply RTL layout direction for all child views of a ViewGroup.
     * Reflection is used since setDirectionality may not be available.
     *
     * @param root Apply RTL to all child views of this ViewGroup.
     */
    public static void applyRtlRecursive(ViewGroup root) {
        // The method is applied to the root before its children; views that are not ViewGroups are
        // skipped entirely.
        if (root != null && setDirectionalityMethod != null) {

            // One try wraps the whole loop, so an exception at one level also skips the remaining
            // siblings at that level; deeper calls catch their own.
            try {
                setDirectionalityMethod.invoke(root, View.LAYOUT_DIRECTION_RTL);

                int childCount = root.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View view = root.getChildAt(i);
                    if (view instanceof ViewGroup) {
                        // Recursion depth equals the depth of the view tree.
                        applyRtlRecursive((ViewGroup) view);
                    }
                }
            } catch (RuntimeException |
                     IllegalAccessException |
                     InvocationTargetException e) {
                // Let's ignore these exceptions completely
            }
        }
    }

    /**
     * Apply RTL layout direction to the root decor view of this window.
     *
     * @param window Window whose layout direction will be set.
     */
    public static void applyRtlToWindow(Window window) {
        View decorView = window.getDecorView();
        // A decor view that is not a ViewGroup gets no direction change.
        if (decorView instanceof ViewGroup) {
            applyRtlRecursive((ViewGroup) decorView);
        }
    }

    /**
     * Check if the device's resources indicate an RTL alphabet.
     *
     * @param context the context.
     * @return the boolean value whether an RTL language is used.
     */
    public static boolean isRtl(Context context) {
        boolean rtl = false;
        // With rtlAlphabetResId 0, the lookup is skipped and false is returned.
        if (rtlAlphabetResId != 0) {
            try {
                rtl = context.getResources().getBoolean(rtlAlphabetResId);
            } catch (Resources.NotFoundException e) {
                // Device's resources do not contain the rtl boolean, so return false..
            }
        }
        return rtl;
    }
}
