/*
 * Hands out symmetric ciphers by version number. The constructor registers a single StaticIvCipher
 * under version 1: AES in CBC mode with PKCS5 padding, with a key and IV fixed in the code.
 * getCipher returns null for any other version.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import com.sonyericsson.zwooshi.crypto.CipherProvider;
import com.sonyericsson.zwooshi.crypto.SymmetricCipher;
import com.sonyericsson.zwooshi.crypto.impl.StaticIvCipher;

final class CipherKeyStore implements CipherProvider {

    private Map keysByVersion = new HashMap();

    /**
     * Passes on the checked encoding and crypto exceptions from building the cipher, so every
     * caller that creates a store must handle them.
     */
    CipherKeyStore()
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        keysByVersion.put(Short.valueOf((short) 1), new StaticIvCipher(
                "YOUR_AES_256_KEY_PLACEHOLDER_32B".getBytes("UTF8"),
                "AES/CBC/PKCS5PADDING", "AES", "YOUR_IV_16_BYTES"));
    }

    @Override
    public final SymmetricCipher getCipher(short version) {
        // The key is boxed to Short to match the stored key type, so getCipher((short) 1) finds
        // the cipher and getCipher((short) 2) returns null.
        return (SymmetricCipher) keysByVersion.get(Short.valueOf(version));
    }
}
