package com.sonyericsson.zwooshi.android.app.ui.widget;

/**
 * Class containing the view IDs for one contact in a widget.
 */
public final class ContactViewIds {

    /**
     * View ID for an image view.
     */
    public int imageViewId;

    /**
     * View ID for a text view.
     */
    public int nameViewId;

    /**
     * View ID for an overlay view.
     */
    public int overlayViewId;

}
