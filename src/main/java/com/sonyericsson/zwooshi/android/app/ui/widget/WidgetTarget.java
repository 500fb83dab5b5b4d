package com.sonyericsson.zwooshi.android.app.ui.widget;

/**
 * A target whose app widgets can be updated.
 */
public interface WidgetTarget
{
    /**
     * Set the ID of the widget.
     * 
     * @param id - The id to set
     */
    public void setWidgetId(int id);

    /**
     * @return Class - The widget's base class
     */
    public Class getWidgetClass();

}
