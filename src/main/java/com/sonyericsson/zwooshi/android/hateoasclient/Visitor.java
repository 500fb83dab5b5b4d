package com.sonyericsson.zwooshi.android.hateoasclient;

/**
 * Visitor interface to run visit logic on.
 */
public interface Visitor
{
    /**
     * Handles this object using the strategy implemented by this visitor.
     *
     * @param self the object to execute visit logic on.
     */
    void handle(Handleable self);
}
