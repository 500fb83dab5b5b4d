/*
 * Declares no members; implementing it only tags a class with this type.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl;

public interface BackendMarker
{
    // Marking interface
}
