package com.sonyericsson.zwooshi.android.hateoasclient;

/**
 * Callback interfaces that represent handleable stuff.
 */
public interface Handleable
{
}
