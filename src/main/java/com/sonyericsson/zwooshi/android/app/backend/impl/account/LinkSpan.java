/*
 * Clickable text span that forwards every tap to its LinkClickListener and ignores taps when that
 * listener is null.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Special {@link ClickableSpan} that listens to click events.
 */
public final class LinkSpan extends ClickableSpan {

    private LinkClickListener link;

    /**
     * Creates a {@link LinkSpan}.
     * @param link The link.
     */
    public LinkSpan(final LinkClickListener link) {
        super();
        this.link = link;
    }

    @Override
    public void onClick(final View widget) {
        if (link != null) {
            link.onLinkClicked();
        }
    }

}
