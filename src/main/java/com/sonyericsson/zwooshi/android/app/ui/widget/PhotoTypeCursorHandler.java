package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.database.Cursor;

import com.sonyericsson.zwooshi.support.cursor.CursorHandler;

/**
 * Handler for finding contact photo data.
 */
final class PhotoTypeCursorHandler extends CursorHandler
{
    private ContactsWidgetUpdater delegate;

    /**
     * Constructor.
     * 
     * @param delegate The widget delegate.
     * @param initialResult The result before any row is read.
     */
    PhotoTypeCursorHandler(ContactsWidgetUpdater delegate, Boolean initialResult)
    {
        super(initialResult);
        this.delegate = delegate;
    }

    @Override
    protected final void onRow(Cursor c)
    {
        // The result is whether the photo type of the first row is 1; then stop.
        setResult(c.getInt(c.getColumnIndex("photo_type")) == 1);
        stop();
    }
}
