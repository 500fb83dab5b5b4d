package com.sonyericsson.zwooshi.android.contacts;

/**
 * Marker interface describing a client widget application.
 */
public interface AppDescriptor {
}
