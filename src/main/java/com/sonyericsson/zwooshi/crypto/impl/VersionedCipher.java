package com.sonyericsson.zwooshi.crypto.impl;

import com.sonyericsson.zwooshi.crypto.SymmetricCipher;

/**
 * 
 * Base class for ciphers that carry a format version.
 */
public abstract class VersionedCipher implements SymmetricCipher {
    /** The version of this cipher. */
    private final short version;

    public VersionedCipher() {
        this.version = (short) 1;
    }
}
