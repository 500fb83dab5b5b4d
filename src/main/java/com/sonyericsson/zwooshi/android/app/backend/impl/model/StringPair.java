/*
 * Immutable holder for two strings, returned as given by getFirst and getSecond; either may be
 * null, since the constructor does not check them.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

public final class StringPair {
    private final String first;
    private final String second;

    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
