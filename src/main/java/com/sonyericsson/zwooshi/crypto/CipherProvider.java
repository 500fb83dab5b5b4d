package com.sonyericsson.zwooshi.crypto;

/**
 * Provide symmetric ciphers on request.
 * 
 */
public interface CipherProvider {

    /**
     * @param version
     *            The version of the format.
     * 
     * @return A {@link SymmetricCipher}.
     */
    SymmetricCipher getCipher(short version);

}
