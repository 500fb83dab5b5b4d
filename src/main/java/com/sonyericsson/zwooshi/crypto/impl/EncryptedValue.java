package com.sonyericsson.zwooshi.crypto.impl;

import org.apache.commons.lang3.SerializationUtils;
import com.sonyericsson.zwooshi.crypto.CipherProvider;
import com.sonyericsson.zwooshi.crypto.SymmetricCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * {@link EncryptedValue} is an abstract base class for all classes that need to
 * be serialized with encryption.
 */
public abstract class EncryptedValue implements Serializable {
    /** The data. */
    private byte[] data; /* initialized to null */
    /** Lazy decoded value and cached value without unencrypted data. */
    private transient Serializable value;
    /** The version of this {@link EncryptedValue}. */
    private short version;

    /**
     * Create new instance from an actual value.
     * 
     * @param value
     *            The value.
     */
    public EncryptedValue(Serializable value) {
        super();
        this.value = value;
        this.version = 1;
    }

    /**
     * 
     * @return Return the {@link CipherProvider}.
     */
    protected abstract CipherProvider getCipherProvider();

    /**
     * 
     * @return The decoded value, or NULL if there is neither a value nor data.
     */
    @SuppressWarnings("unchecked")
    private Serializable decodeValue() {
        if ((this.value == null) && (this.data != null)) {

            final SymmetricCipher cipher = this.getCipherProvider().getCipher(
                    this.version);
            final byte[] bytes = cipher.decrypt(this.data);
            if (bytes == null) {
                throw new IllegalArgumentException("The byte[] must not be null");
            }
            this.value = (Serializable) SerializationUtils.deserialize(new ByteArrayInputStream(bytes));
            this.data = null; /* Throw out encrypted data */
        }

        return this.value;
    }

    /**
     * Create a byte array containing the serialized class and return it. The
     * bytes are prefixed with the version of this {@link EncryptedValue}.
     * 
     * @return The serialized value
     */
    public final byte[] toBytes() {
        byte[] encryptedData;
        if ((this.value == null) || (this.data != null)) {
            /*
             * Use the stored encrypted data when there is no decoded value or
             * when the encrypted data is still held.
             */
            encryptedData = this.data;
        } else {
            /* Transient decrypted data.. */
            final Serializable value = this.value;

            final ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
            SerializationUtils.serialize(value, stream);
            final byte[] unencryptedData = stream.toByteArray();

            /* Encrypt.. */
            final SymmetricCipher cipher = this.getCipherProvider().getCipher(
                    this.version);
            encryptedData = cipher.encrypt(unencryptedData);
        }

        /* Write to buffer.. */
        final ByteBuffer buffer;
        if (encryptedData != null) {
            buffer = ByteBuffer.allocate(2 + encryptedData.length);
            buffer.putShort(this.version);
            buffer.put(encryptedData);
            buffer.flip();
        } else {
            buffer = ByteBuffer.allocate(2);
            buffer.putShort(this.version);
            buffer.flip();
        }
        return buffer.array();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other) {
        if (other instanceof EncryptedValue) {
            final EncryptedValue encryptedValue = (EncryptedValue) other;
            return (this.decodeValue() != null)
                    && this.decodeValue().equals(encryptedValue.decodeValue());
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return (this.decodeValue() != null) ? this.decodeValue().hashCode() : 0;
    }
}
