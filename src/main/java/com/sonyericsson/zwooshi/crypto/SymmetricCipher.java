package com.sonyericsson.zwooshi.crypto;

/**
 * Encrypt and decrypt data. Encrypt and decrypt functions must be symmetric.
 * 
 */
public interface SymmetricCipher {
    byte[] encrypt(byte[] plaintext);

    byte[] decrypt(byte[] ciphertext);
}
