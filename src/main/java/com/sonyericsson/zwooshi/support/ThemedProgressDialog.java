/*
 * Progress dialog that, once attached to its window, sets right-to-left direction on the window's
 * view tree through ThemeUtils.
 */
package com.sonyericsson.zwooshi.support;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A {@link ProgressDialog} that will apply RTL layout direction to its window.
 *
 */
public final class ThemedProgressDialog extends ProgressDialog {

    public ThemedProgressDialog(Context context) {
        super(context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the superclass has attached, so the decor view exists.
        ThemeUtils.applyRtlToWindow(getWindow());
    }
}
