package com.sonyericsson.zwooshi.crypto.impl;

import com.sonyericsson.zwooshi.crypto.CipherProvider;

import java.io.Serializable;

/**
 * 
 * {@link ProvidedValue} implements the necessary abstract methods in
 * {@link EncryptedValue} to provide a functional class that doesn't need any
 * specific internal encryption implementation.
 */
@SuppressWarnings("serial")
public final class ProvidedValue extends EncryptedValue {
    /** The {@link CipherProvider}. */
    private CipherProvider provider;

    /**
     * @param value
     *            The value.
     * @param provider
     *            The provider. Must be non-NULL.
     */
    public ProvidedValue(Serializable value, CipherProvider provider) {
        super(value);
        this.provider = provider;
    }

    @Override
    protected final CipherProvider getCipherProvider() {
        return this.provider;
    }
}
